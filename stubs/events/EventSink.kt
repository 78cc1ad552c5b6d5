// Stand-in for the plugin host's event sink.
package events

interface EventSink {
    fun send(event: Any?)
}
