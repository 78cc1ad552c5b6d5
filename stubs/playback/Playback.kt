// Stand-in for the player's custom renderer and its provider.
package playback

import android.content.Context
import player.Renderer

class CustomRenderersProvider(@JvmField val context: Context?)

class CustomRenderer(val provider: CustomRenderersProvider) : Renderer
