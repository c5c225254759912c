/*
 * Shows a username and password dialog that switches between login and registration, with the mode
 * held in a view model scoped to the activity, so a new dialog on the same activity starts in
 * whatever mode the last one left. onCreate wires the buttons and observes the mode to relabel the
 * title and confirm button. submit checks the input, shows a loading dialog and calls AuthApi on
 * the IO dispatcher. Results return to the main thread through launchLogin or launchRegister,
 * which close the dialog and notify the Listener, return to login mode, or show an error toast.
 */
package login.dialog

import android.os.Bundle
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import app.auth.AuthErrorCodes
import app.callback.Result2 as Result
import com.ixtefen.sdk.android.executor.MSDKDispatchers as IoDispatchers
import app.databinding.LoginDialogBinding
import app.dialog.LifecycleDialog
import com.ixtefen.sdk.android.widget.LoadingDialog
import app.mapper.AuthErrorMapper
import auth.AuthApi
import com.ixtefen.sdk.android.login.ui.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LoginDialog(private val activity: ComponentActivity) : LifecycleDialog(activity) {

    /**
     * Scoped to the activity rather than the dialog, so the mode outlives this dialog instance.
     */
    private val viewModel: LoginViewModel by lazy { ViewModelProvider(activity)[LoginViewModel::class.java] }

    private lateinit var binding: LoginDialogBinding

    private var listener: Listener? = null

    /**
     * Counts as shown when the input type is the visible-password variant or the transformation is
     * anything other than password masking; setPasswordShown flips whichever of these two
     * mechanisms the field uses.
     */
    private val isPasswordShown: Boolean
        get() = binding.passwordInput.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            || binding.passwordInput.transformationMethod !is PasswordTransformationMethod


    init {
        // A stray tap outside cannot end the dialog and trigger Listener.onCancel.
        setCanceledOnTouchOutside(false)
    }

    /**
     * Add [Listener] for callbacks.
     */
    fun withListener(listener: Listener): LoginDialog {
        // A later call replaces the earlier listener; returning this lets the call chain onto
        // construction.
        this.listener = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = LoginDialogBinding.inflate(layoutInflater)
            .also { setContentView(it.root, it.root.layoutParams) }

        // Fires for every cancel, including handleBack in login mode, but not for dismiss.
        setOnCancelListener { listener?.onCancel() }

        binding.backButton.setOnClickListener { viewModel.handleBack(this) }
        binding.togglePasswordButton.setOnClickListener {
            // Read before toggling so the icon matches the new state: a hidden password becomes
            // shown and gets the show icon.
            val isShown = isPasswordShown
            setPasswordShown(!isShown)
            binding.togglePasswordIcon.setImageResource(
                if (!isShown) R.drawable.garena_sdk_login_password_show
                else R.drawable.garena_sdk_login_password_hidden
            )
        }
        binding.confirmButton.setOnClickListener { submit() }
        binding.register.setOnClickListener { viewModel.setState(Mode.REGISTER) }

        // The observer is tied to this dialog's lifecycle; LiveData delivers the current mode once
        // active, so the labels are set on first start as well as on each setState.
        viewModel.observeState(this) { mode ->
            when (mode) {
                Mode.LOGIN -> {
                    binding.register.visibility = View.VISIBLE
                    binding.titleText.setText(R.string.garena_sdk_login_title)
                    binding.confirmButton.setText(R.string.garena_sdk_login_confirm)
                }
                Mode.REGISTER -> {
                    binding.register.visibility = View.GONE
                    binding.titleText.setText(R.string.garena_sdk_register_title)
                    binding.confirmButton.setText(R.string.garena_sdk_register_confirm)
                }
            }
        }
    }

    private fun setPasswordShown(value: Boolean) {
        val editText = binding.passwordInput
        // The cursor end is saved because changing the input type or transformation can reset the
        // selection; it is clamped to the text length before being restored.
        val selection = editText.selectionEnd
        val length = editText.text?.length ?: 0

        editText.inputType.let { type ->
            when (type) {
                // Fields declared as text passwords are toggled by swapping input types; any other
                // field keeps its type and switches the transformation method instead.
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD -> {
                    editText.inputType =
                        if (!value) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                }
                else -> {
                    editText.transformationMethod =
                        if (value) HideReturnsTransformationMethod.getInstance()
                        else PasswordTransformationMethod.getInstance()
                }
            }
        }

        editText.setSelection(Math.min(selection, length))
    }

    private fun submit() {
        with(binding) {
            val username = usernameInput.text?.toString().orEmpty()
            val password = passwordInput.text?.toString().orEmpty()

            // The blank checks run before any network call, username first, so at most one tip
            // shows.
            if (username.isBlank()) {
                Toast.makeText(context, R.string.garena_sdk_login_input_username_tip, Toast.LENGTH_SHORT).show()
                return
            }
            if (password.isBlank()) {
                Toast.makeText(context, R.string.garena_sdk_login_input_password_tip, Toast.LENGTH_SHORT).show()
                return
            }

            // Main.immediate shows the loading dialog without an extra dispatch; the finally block
            // dismisses it even if the API call throws or the scope is cancelled.
            lifecycleScope.launch(Dispatchers.Main.immediate) {
                val loadingDialog = LoadingDialog(activity).showSafely()

                try {
                withContext(IoDispatchers.IO) {
                    // The mode is read when the request starts, so switching mode while waiting
                    // does not change which API was called.
                    when (viewModel.state) {
                        Mode.LOGIN -> {
                            val result = AuthApi.login(username, password)
                            // A success goes through AuthErrorMapper with the default login code
                            // before reaching launchLogin; a failure passes through unchanged.
                            val authResult = when (result) {
                                is Result.Success -> AuthErrorMapper.map(result.data, 17, AuthErrorCodes.DEFAULT_LOGIN)
                                is Result.Failure -> result
                            }
                            // launchLogin and launchRegister switch to Main themselves because
                            // they are called from the IO context.
                            launchLogin(authResult)
                        }
                        Mode.REGISTER -> {
                            val result = AuthApi.register(username, password)
                            launchRegister(result)
                        }
                        else -> {}
                    }
                }
                } finally {
                    loadingDialog.dismiss()
                }
            }
        }
    }

    private fun launchLogin(result: Result<*>) {
        lifecycleScope.launch(Dispatchers.Main) {
            when (result) {
                is Result.Success -> {
                    // Dismissed rather than cancelled, so only onResult fires and onCancel does
                    // not.
                    dismiss()
                    listener?.onResult(result)
                }
                is Result.Failure -> {
                    // The error's localized message fills the placeholder in the failure string.
                    val text = context.getString(R.string.garena_sdk_login_failed).format(result.error.localizedMessage)
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun launchRegister(result: Result<*>) {
        lifecycleScope.launch(Dispatchers.Main) {
            when (result) {
                is Result.Success -> {
                    Toast.makeText(context, R.string.garena_sdk_register_success, Toast.LENGTH_SHORT).show()
                    // Returns to login mode; the typed username and password stay in the fields
                    // for the next submit.
                    viewModel.setState(Mode.LOGIN)
                }
                is Result.Failure -> {
                    val text = context.getString(R.string.garena_sdk_register_failed).format(result.error.localizedMessage)
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    companion object {}

    enum class Mode {
        LOGIN,
        REGISTER
    }

    interface Listener {

        fun onResult(result: Result<*>)

        fun onCancel()
    }

    class LoginViewModel : ViewModel() {
        /**
         * Starts in LOGIN; handleBack still accepts a null value.
         */
        private val stateHolder = MutableLiveData(Mode.LOGIN)

        fun setState(state: Mode) {
            stateHolder.value = state
        }

        val state get() = stateHolder.value

        fun observeState(lifecycleOwner: LifecycleOwner, observer: Observer<Mode>) {
            stateHolder.observe(lifecycleOwner, observer)
        }

        /**
         * Back first steps from register to login, and only cancels the dialog when already in
         * login mode.
         */
        fun handleBack(dialog: LoginDialog) {
            when (stateHolder.value) {
                Mode.LOGIN -> dialog.cancel()
                Mode.REGISTER -> setState(Mode.LOGIN)
                null -> {}
            }
        }
    }
}
