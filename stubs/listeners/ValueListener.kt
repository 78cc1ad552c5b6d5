// Stand-in for a listener interface that takes one value.
package listeners

interface ValueListener {
    fun onValue(value: Any?)
}
