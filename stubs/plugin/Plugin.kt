// Stand-in for the plugin host's method channel (the engine that runs the app's Dart code).
package plugin

import channels.Result

class MethodCall(@JvmField val method: String?, private val arguments: Map<*, *>?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = arguments?.get(key) as T?
}

interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: Result)
}

interface MessageReply {
    fun reply(reply: Any?)
}
