// Stand-in for the media player library's cue encoder: the duration and each cue's text, a line each, in UTF-8.
package encoding

object CueEncoder {
    @JvmStatic fun encode(cues: List<*>, durationUs: Long) = (listOf(durationUs) + cues).joinToString("\n").toByteArray()
}
