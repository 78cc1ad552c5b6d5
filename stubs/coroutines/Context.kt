// Stand-in for the Kotlin standard library's coroutine context: a set of elements by key.
package coroutines

interface Context {
    fun get(key: Any): Element?
    fun minusKey(key: Any): Context
}

interface Element : Context {
    fun getKey(): Any
    override fun get(key: Any): Element? = if (getKey() === key) this else null
    override fun minusKey(key: Any): Context = if (getKey() === key) EmptyContext else this
}

object EmptyContext : Context {
    override fun get(key: Any): Element? = null
    override fun minusKey(key: Any) = this
}

object InterceptorKey

interface Interceptor : Element {
    override fun getKey(): Any = InterceptorKey
}

class JoinedContext(val element: Element, private val left: Context) : Context {
    override fun get(key: Any) = element.get(key) ?: left.get(key)

    override fun minusKey(key: Any): Context {
        if (element.get(key) != null) return left
        val rest = left.minusKey(key)
        return if (rest === left) this else if (rest === EmptyContext) element else JoinedContext(element, rest)
    }
}
