// Stand-in for the media player library's analytics: event times and the metrics it gathers.
package analytics

import media.PlaybackException

class EventTime

class MetricsListener {
    @JvmField var droppedFrames = 0
    @JvmField var playedFrames = 0
    @JvmField var pendingPlayerError: PlaybackException? = null
    @JvmField var ioErrorType = 0
}
