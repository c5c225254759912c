package app.callback

/** The result of one purchase step: a Result2 (a step that yields nothing succeeds with Unit). */
typealias TaskResult<T> = Result2<T>
