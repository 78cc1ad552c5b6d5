// Stand-in for the media player library's stream metadata and seek conversion.
package extractor

interface SeekTimestampConverter {
    fun timeUsToTargetTime(timeUs: Long): Long
}

class StreamMetadata(@JvmField val sampleRate: Int, @JvmField val totalSamples: Long)
