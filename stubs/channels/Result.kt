// Stand-in for the plugin host's reply to a method call.
package channels

interface Result {
    fun success(value: Any?)
    fun error(code: String, message: String?, details: Any?)
    fun notImplemented()
}
