/*
 * Shows a consent dialog whose description links to four policy documents and records the user's
 * choice through the privacy settings object. show() displays the AlertDialog, applies window
 * settings, swaps in the inflated layout and then binds the buttons and links. applyLink attaches
 * each link by finding a title inside the formatted description. Clicking a link opens its URL in
 * a WebViewDialog.
 */
package privacy

import android.app.Activity
import android.app.AlertDialog
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import privacy.PrivacyPolicy as SdkConfig
import app.device.BuildInfo
import app.dialog.showDialogSafely
import com.ixtefen.sdk.android.privacy.policy.R
import privacy.ui.PrivacyPolicyDialogBinding
import privacy.window.WindowHelper

internal class PrivacyPolicyDialog(private val activity: Activity) {

    private val dialog: AlertDialog = AlertDialog.Builder(activity).create()

    fun dismiss() {
        dialog.dismiss()
    }

    /**
     * The content view is set after the dialog is shown, because AlertDialog installs its own
     * layout when it is first created during show and would otherwise replace this one.
     */
    fun show() {
        showDialogSafely(dialog)
        WindowHelper.apply(dialog, activity)
        val binding = PrivacyPolicyDialogBinding.inflate(activity.layoutInflater)
        dialog.window?.setContentView(binding.root)
        bindContent(binding)
    }


    private fun bindContent(binding: PrivacyPolicyDialogBinding) {
        binding.agreeButton.setOnClickListener { onAgreeClick() }
        binding.rejectButton.setOnClickListener { onDeclineClick() }
        val userAgreement = activity.getString(R.string.user_agreement)
        val privacyPolicy = activity.getString(R.string.privacy_policy)
        val childrenPrivacyPolicy = activity.getString(R.string.children_privacy_policy)
        val thirdPartyDisclosure = activity.getString(R.string.third_party_sdk_disclosure)
        val description = activity.getString(
            R.string.privacy_policy_desc,
            userAgreement,
            privacyPolicy,
            childrenPrivacyPolicy,
            thirdPartyDisclosure,
        )
        val spannable = SpannableStringBuilder(description)
        // Every call searches afresh with indexOf, so the two characters inserted by an earlier
        // call do not throw off later positions.
        applyLink(spannable, userAgreement, url = BuildInfo.getUserAgreementUrl())
        applyLink(spannable, privacyPolicy, url = BuildInfo.getPrivacyPolicyUrl())
        applyLink(spannable, childrenPrivacyPolicy, url = BuildInfo.getChildrenPolicyUrl())
        applyLink(spannable, thirdPartyDisclosure, url = BuildInfo.getThirdPartySdkUrl())
        binding.descriptionView.movementMethod = LinkMovementMethod.getInstance()
        binding.descriptionView.text = spannable
    }

    /**
     * Agree stores status 1 and decline stores 2, and each then closes the dialog.
     */
    private fun onAgreeClick() {
        SdkConfig.setStatus(1)
        dismiss()
    }

    private fun onDeclineClick() {
        SdkConfig.setStatus(2)
        dismiss()
    }

    private fun applyLink(spannable: SpannableStringBuilder, text: String, url: String) {
        // The linked text is wrapped in zero-width spaces before the spans are applied.
        val encodedText = "\u200B$text\u200B"
        // Only the first occurrence is linked, and a title missing from the description stays
        // plain. For example, a 7-character title found at 10 becomes 9 characters long, so both
        // spans cover positions 10 to 19, zero-width spaces included.
        val start = spannable.indexOf(text)
        if (start < 0) return
        spannable.replace(start, start + text.length, encodedText)
        val end = start + encodedText.length
        spannable.setSpan(
            PolicyLinkSpan(url, this, text),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(activity, R.color.privacy_policy_btn_orange)),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
    }

    private class PolicyLinkSpan(
        private val url: String,
        private val container: PrivacyPolicyDialog,
        private val text: String,
    ) : ClickableSpan() {
        /**
         * A blank URL makes the link do nothing; otherwise the unwrapped title becomes the
         * WebViewDialog title.
         */
        override fun onClick(widget: View) {
            if (url.isNotBlank()) {
                WebViewDialog(container.activity, text, url).showSafely()
            }
        }
    }
}
