// Stand-in for the data store library: one value kept in memory, with a version.
package W

class C_2(private var value: Any?, private var corrupt: Boolean) {
    private var version = 0

    /** What a read saw: the value, its hash code, and the version. */
    class State(val b: Any?, val c: Int, private val version: Int) {
        fun a() = version
    }

    fun h(): Any? {
        if (corrupt) throw b_2()
        return value
    }

    fun f() = State(value, value.hashCode(), version)

    fun i(value: Any?, b: Boolean): Int {
        this.value = value
        corrupt = false
        return ++version
    }

    companion object {
        @JvmStatic fun e(store: C_2, b: Boolean) = store.f()
    }
}

/** The store's data is corrupt. */
class b_2 : RuntimeException("The stored data is corrupt")
