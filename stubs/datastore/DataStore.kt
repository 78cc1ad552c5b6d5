// Stand-in for the data store library: one value kept in memory, with a version.
package datastore

class DataStore(private var value: Any?, private var corrupt: Boolean) {
    private var version = 0

    /** What a read saw: the value, its hash code, and the version. */
    class State(val value: Any?, val valueHash: Int, private val version: Int) {
        fun version() = version
    }

    fun readData(): Any? {
        if (corrupt) throw CorruptionException()
        return value
    }

    fun currentState() = State(value, value.hashCode(), version)

    fun writeData(value: Any?, updateCache: Boolean): Int {
        this.value = value
        corrupt = false
        return ++version
    }

    companion object {
        @JvmStatic fun readState(store: DataStore, requireLock: Boolean) = store.currentState()
    }
}

/** The store's data is corrupt. */
class CorruptionException : RuntimeException("The stored data is corrupt")
