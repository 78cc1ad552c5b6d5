// Stand-in for the plugin host's key-event response handler.
package keyevents

interface ResponseHandler {
    fun onFrameworkResponse(handled: Boolean)
}
