package app.task

import okhttp3.internal.concurrent.TaskQueue

/**
 * A TaskQueue task with a name and a block to run
 */
abstract class Task2(
    val name: String,
    initiallyEnabledVal: Boolean = true
) {
    val isEnabled: Boolean = initiallyEnabledVal

    var timestamp: Long = -1

    var queue: TaskQueue? = null
        private set

    /**
     * Attaches this task to [queue]; a task may belong to only one queue.
     */
    fun assignQueue(queue: TaskQueue) {
        // Re-assigning the same queue is a no-op. Any different queue throws, so a task is never
        // shared.
        if (this.queue === queue) return
        if (this.queue != null) {
            throw IllegalStateException("task is in multiple queues")
        }
        this.queue = queue
    }

    abstract fun computeNextRun(): Long

    override fun toString(): String = name
}
