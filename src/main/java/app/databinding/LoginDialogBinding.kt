/*
 * Inflates the login dialog's layout and looks up each view once, when the binding is built.
 * Callers then reach the views through the fields and add root to their own dialog. The
 * constructor is private, so inflate is the only way to get a binding.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.ixtefen.sdk.android.login.ui.R

/**
 * The views of the username/password login dialog's layout (garena_sdk_layout_username_pwd_login).
 */
class LoginDialogBinding private constructor(val root: View) {
    /**
     * requireViewById throws if the layout lacks the id, so a renamed or removed view fails when
     * the binding is inflated rather than when it is first used.
     */
    val backButton: View = ViewCompat.requireViewById<View>(root, R.id.back)
    val titleText: TextView = ViewCompat.requireViewById<TextView>(root, R.id.title)
    val usernameInput: EditText = ViewCompat.requireViewById<EditText>(root, R.id.username)
    val passwordInput: EditText = ViewCompat.requireViewById<EditText>(root, R.id.password)
    val togglePasswordButton: View = ViewCompat.requireViewById<View>(root, R.id.password_switch)
    val togglePasswordIcon: ImageView = ViewCompat.requireViewById<ImageView>(root, R.id.password_switch_img)
    val confirmButton: Button = ViewCompat.requireViewById<Button>(root, R.id.confirm)
    val register: TextView = ViewCompat.requireViewById<TextView>(root, R.id.register)

    companion object {
        /** Inflated against a parent, so that the root keeps the layout's size as its layout params. */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LoginDialogBinding =
            LoginDialogBinding(inflater.inflate(R.layout.garena_sdk_layout_username_pwd_login, FrameLayout(inflater.context), false))
    }
}
