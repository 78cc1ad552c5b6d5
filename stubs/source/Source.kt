// Stand-in for the media player library's load events.
package source

class LoadEventInfo

class MediaLoadData(@JvmField val dataType: Int)
