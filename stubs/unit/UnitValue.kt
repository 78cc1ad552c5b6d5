// Stand-in for the Kotlin standard library's Unit.
package unit

object UnitValue
