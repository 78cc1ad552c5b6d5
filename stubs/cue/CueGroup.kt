// Stand-in for the media player library's group of cues.
package cue

class CueGroup
