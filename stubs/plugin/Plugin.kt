// Stand-in for the plugin host's method channel (the engine that runs the app's Dart code).
package plugin

import android.content.Context
import android.os.Handler
import channels.Result
import player.ComponentListener
import player.Renderer

class MethodCall(@JvmField val method: String?, private val arguments: Map<*, *>?) {
    constructor(context: Context?) : this(null, null)

    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = arguments?.get(key) as T?

    /** The player's default renderers, one for each listener, in the listeners' order. */
    fun createRenderers(handler: Handler?, vararg listeners: ComponentListener): Array<Renderer> =
        Array(listeners.size) { object : Renderer {} }
}

interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: Result)
}

interface MessageReply {
    fun onDelivery(reply: Any?)
}
