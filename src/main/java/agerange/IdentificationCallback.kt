package agerange

import app.callback.Result2

/** An identification request's events: the form shown, its result, closed, and the age range. */
interface IdentificationCallback {
    fun onAgeRangeResult(result: Result2<*>)

    fun onFormShown()

    fun onFormClosed()

    fun onFormResult(result: Result2<*>)
}
