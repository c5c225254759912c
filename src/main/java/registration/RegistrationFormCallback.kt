package registration

import app.callback.Result2
import identity.RegistrationFormInfo

/**
 * What the registration form dialog reports: shown, closed, and the form's outcome. The bridge
 * implements it; the manager and the dialog take it as their RegistrationCallback.
 */
interface RegistrationFormCallback {
    fun onDialogShown()

    fun onDialogClosed()

    fun onResult(result: Result2<RegistrationFormInfo>)
}
