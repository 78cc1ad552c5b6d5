package helpers

import channels.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object ResultHelpers {
    /** Runs the task on the scope and replies its value, or the error that it throws. */
    @JvmStatic
    fun launch(scope: CoroutineScope, result: Result, task: suspend () -> Any?) {
        scope.launch {
            try {
                result.success(task())
            } catch (e: Exception) {
                replyError(result, e)
            }
        }
    }

    @JvmStatic
    fun replyError(result: Result, e: Exception) = result.error(e.javaClass.simpleName, e.message, null)
}
