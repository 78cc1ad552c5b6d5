// Stand-in for the Kotlin standard library's function interface, and a supplier of a handler.
package base

interface Function {
    fun apply(value: Any?): Any?
}

interface Supplier {
    fun getHandler(): Any?
}
