// Stand-in for the media player library's subtitle track output.
package output

import text.CuesWithTiming

interface SubtitleTrackOutput {
    fun outputSample(cues: CuesWithTiming)
}
