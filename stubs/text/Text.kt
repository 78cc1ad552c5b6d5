// Stand-in for the media player library's subtitle extractor and its samples.
package text

class CuesWithTiming(@JvmField val cues: List<*>, @JvmField val startTimeUs: Long, @JvmField val durationUs: Long)

class Sample(val timeUs: Long, val data: ByteArray)

class SubtitleExtractor {
    @JvmField val samples = ArrayList<Sample>()
    @JvmField var seekTimeUs = -9223372036854775807L
    val output = ArrayList<Sample>()

    fun writeToOutput(sample: Sample) {
        output.add(sample)
    }
}
