package app.results

import app.callback.Result2
import app.callback.TaskResult

/** Results of purchase steps. */
internal object ActionResults {
    /** A step that has nothing to do succeeds at once. */
    fun noop(): TaskResult<Unit> = Result2.Success(Unit)
}
