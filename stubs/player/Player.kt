// Stand-in for the media player library's player, renderers and decoder counters.
package player

import android.content.Context
import android.os.Handler
import media.MediaMetadata

interface Renderer

interface RenderersFactory {
    fun createRenderers(handler: Handler?, videoListener: ComponentListener, audioListener: ComponentListener, textOutput: ComponentListener, metadataOutput: ComponentListener): Array<Renderer>
}

/** Makes the player's default renderers, one for each listener, in the listeners' order. */
class DefaultRenderersFactory(context: Context?) {
    fun createRenderers(handler: Handler?, vararg listeners: ComponentListener): Array<Renderer> =
        Array(listeners.size) { object : Renderer {} }
}

class PlayerComponent(@JvmField val mediaMetadata: MediaMetadata?)

class ComponentListener(@JvmField val player: PlayerComponent)

class DecoderCounters(@JvmField val droppedBufferCount: Int, @JvmField val renderedOutputBufferCount: Int)
