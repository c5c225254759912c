package agerange

import app.callback.Result2

/** The play-time (anti-addiction) answer, and the notice that the play window has closed. */
interface AgeRangeCallback {
    fun onResult(result: Result2<*>)

    fun onTimeLimitReached()
}
