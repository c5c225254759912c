/*
 * Writes task log lines at fine level, giving the queue name, a padded status message and the task
 * name. It also formats nanosecond durations, rounded to the nearest µs, ms or s, in a fixed-width
 * field.
 */
package app.task

fun logTask(task: Task2, queue: TaskQueue, message: String?) {
    log(task, queue, message)
}

fun formatDuration(ns: Long): String {
    val str = when {
        // Integer division truncates toward zero, so negative values subtract half a unit to round
        // away from zero. Example: -1_500_000 ns gives (-1_500_000 - 500_000) / 1_000_000 = -2 ms.
        ns <= -999500000L -> ((ns - 500000000) / 1000000000).toString() + " s "
        ns <= -999500L -> ((ns - 500000) / 1000000).toString() + " ms"
        ns <= 0L -> ((ns - 500) / 1000).toString() + " \u00b5s"
        // Exactly 999_500 ns falls to the next branch and prints as 1 ms, giving (999_500 +
        // 500_000) / 1_000_000 = 1.
        ns < 999500L -> ((ns + 500) / 1000).toString() + " \u00b5s"
        ns < 999500000L -> ((ns + 500000) / 1000000).toString() + " ms"
        else -> ((ns + 500000000) / 1000000000).toString() + " s "
    }
    // The text is right-aligned to six characters, so "2 ms" becomes "  2 ms". The trailing space
    // after "s" keeps seconds the same width as "ms" and "µs".
    return String.format("%6s", str)
}

private fun log(task: Task2, queue: TaskQueue, message: String?) {
    val logger = GooglePaymentProvider.logger
    val queueName = queue.name
    // Ensure the message is padded for clean alignment
    val paddedTag = String.format("%-22s", message) // Aligns the status message
    logger.fine("$queueName $paddedTag: ${task.name}")
}
