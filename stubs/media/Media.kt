// Stand-in for the media player library's formats, values and player listener.
package media

import cue.CueGroup

class Format(@JvmField val sampleMimeType: String?, @JvmField val width: Int, @JvmField val height: Int)

class PlaybackException : Exception()

class DeviceInfo

class MediaMetadata

class VideoSize

interface PlayerListener {
    fun onMediaMetadataChanged(mediaMetadata: MediaMetadata?)
    fun onDeviceInfoChanged(deviceInfo: DeviceInfo)
    fun onCueGroup(cueGroup: CueGroup)
    fun onVideoSizeChanged(videoSize: VideoSize)
    fun onCues(cues: List<*>)
}
