// Stand-in for the media player library's consumer and listener event interfaces, and a clamp of values.
package util

interface Consumer {
    fun accept(value: Any?)
}

interface ListenerEvent {
    fun invoke(listener: Any?)
}

object Util {
    @JvmStatic fun constrainValue(value: Long, min: Long, max: Long) = maxOf(min, minOf(value, max))
}
