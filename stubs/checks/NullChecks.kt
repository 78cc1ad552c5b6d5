// Stand-in for the Kotlin standard library's parameter null checks, handing on to them.
package checks

object NullChecks {
    @JvmStatic fun requireParameter(value: Any?, name: String) = kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, name)
}
