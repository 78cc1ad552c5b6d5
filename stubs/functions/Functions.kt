// Stand-in for the Kotlin standard library's function types, handing on to them.
package functions

interface Function1 : (Any?) -> Any?

interface Function2 : (Any?, Any?) -> Any?
