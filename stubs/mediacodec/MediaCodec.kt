// Stand-in for the media player library's codec selection.
package mediacodec

import media.Format

class CodecInfo(@JvmField val mimeType: String, private val maxWidth: Int, private val maxHeight: Int) {
    /**
     * Size only, b ignored; library also checks profiles.
     */
    fun supportsFormat(format: Format, b: Boolean) = format.width <= maxWidth && format.height <= maxHeight
}

object CodecUtil {
    @JvmStatic fun alternativeMimeType(format: Format) = if (format.sampleMimeType == "video/dolby-vision") "video/hevc" else null
}

interface ScoreProvider {
    fun getScore(codecInfo: Any?): Int
}
