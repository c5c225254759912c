/*
 * A dialog that lets the user review and edit share text, see the sharing account's profile and an
 * attached image or video, and then send through a ShareDialogCallback. show() loads the user info
 * through the callback behind a loading dialog, then adds the fragment under FRAGMENT_TAG.
 * onCreateDialog inflates the binding, restores saved state and fills the views from params and
 * userInfo. Send runs shareAsync, dismisses and reports through onFinish, while close or cancel
 * reports USER_CANCELLED. Edited text, params and user info go into the saved bundle, but the
 * callback does not, so restoreCallback must reattach it after recreation.
 */
package com.ixtefen.sdk.android.share.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.exts.withCauseMessage
import com.ixtefen.sdk.android.lifecycle.getLifecycleScope
import com.ixtefen.sdk.android.model.CommonError
import com.ixtefen.sdk.android.share.core.databinding.LayoutShareDialogBinding
import com.ixtefen.sdk.android.share.model.ShareDialogParams
import com.ixtefen.sdk.android.share.model.ShareError
import com.ixtefen.sdk.android.share.model.ShareTextContent
import com.ixtefen.sdk.android.share.model.ShareUserInfo
import com.ixtefen.sdk.android.share.utils.ShareUtils
import com.ixtefen.sdk.android.utils.ImageLoader
import com.ixtefen.sdk.android.widget.LoadingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * A DialogFragment to provide functionality of editing the status text
 * to share to the target connection.
 */
internal class ShareDialog : DialogFragment() {

    /**
     * FRAGMENT_TAG is used both when show() adds the fragment and when restoreCallback looks it
     * up; the other keys name the saved-state bundle entries.
     */
    companion object {
        private const val FRAGMENT_TAG = "SHARE_DIALOG"
        private const val EXTRA_PARAMS_KEY = "ShareLink"
        private const val EXTRA_TEXT_KEY = "ShareText"
        private const val EXTRA_USER_INFO_KEY = "ShareImages"

        /**
         * Restore the dialog callback when this share dialog is reconstructed with Activity #onCreate().
         */
        fun restoreCallback(activity: Activity, callback: ShareDialogCallback?) {
            (activity as? FragmentActivity)?.let {
                // A fragment is found only if an earlier show() committed it under FRAGMENT_TAG;
                // for an activity that is not a FragmentActivity nothing happens.
                val fragment = it.supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
                if (fragment is ShareDialog) {
                    fragment.setShareDialogCallback(callback)
                }
            }
        }
    }

    private var _binding: LayoutShareDialogBinding? = null
    /**
     * Throws if read before onCreateDialog inflates the layout or after onDestroyView clears it.
     */
    private val binding get() = _binding!!

    /**
     * Set by show() from loadUserInfoAsync, and null when there is no callback.
     */
    var userInfo: ShareUserInfo? = null // also restore in onRestoreInstanceState()
    private var params: ShareDialogParams? = null // try to restore in onRestoreInstanceState()
    /**
     * Not saved in the bundle, so after recreation it stays null until restoreCallback sets it.
     */
    var dialogCallback: ShareDialogCallback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        _binding = LayoutShareDialogBinding.inflate(LayoutInflater.from(context))
        // Restoring must come before the init steps below, because they all read params and
        // userInfo.
        savedInstanceState?.run(::onRestoreInstanceState)
        binding.closeButton.setOnClickListener {
            onCancel()
            dismissAllowingStateLoss()
        }
        params?.let {
            binding.logo.setImageResource(it.logoRes)
        }

        initSendButton(context)
        initMaxCharCount()
        initUserInfo()
        initTextContent(context)
        // Runs after initTextContent so the edited text replaces the text built from params.
        // Without it, the restored content, which already holds the link and hashtags, would get
        // them appended again.
        savedInstanceState?.getString(EXTRA_TEXT_KEY)?.let { binding.shareContent.setText(it) }
        initMediaContent()
        return Dialog(context).apply {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            this.setContentView(binding.root)
            // Width is 358dp in pixels, e.g. 716px at density 2.0; height wraps the content.
            this.window?.setLayout(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    358f,
                    MSDK.application.resources.displayMetrics
                ).roundToInt(),
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            // Outside touches do not close the dialog, but back press still cancels it through
            // onCancel(dialog).
            this.setCanceledOnTouchOutside(false)
        }
    }

    private fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // API 33 and above use the typed getParcelable; older versions use the untyped one and
        // cast.
        params = (if (Build.VERSION.SDK_INT >= 33) {
            savedInstanceState.getParcelable(EXTRA_PARAMS_KEY, ShareDialogParams::class.java)
        } else {
            savedInstanceState.getParcelable<ShareDialogParams>(EXTRA_PARAMS_KEY) as? ShareDialogParams
        })?.run {
            // The edited text replaces the saved content. The link and hashtags are kept, and
            // no text is built if params had no text.
            val content = savedInstanceState.getString(EXTRA_TEXT_KEY).orEmpty()
            copy(
                text = text?.let { ShareTextContent.Builder()
                    .content(content)
                    .link(text?.link.orEmpty())
                    .hashtags(*(text?.hashtags ?: emptyArray()))
                    .build() }
            )
        }
        userInfo = if (Build.VERSION.SDK_INT >= 33) {
            savedInstanceState.getParcelable(EXTRA_USER_INFO_KEY, ShareUserInfo::class.java)
        } else {
            savedInstanceState.getParcelable<ShareUserInfo>(EXTRA_USER_INFO_KEY) as? ShareUserInfo
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This text is what onCreateDialog puts back and what onRestoreInstanceState uses as the
        // new content.
        binding.shareContent.text.toString().run { outState.putString(EXTRA_TEXT_KEY, this) }
        outState.putParcelable(EXTRA_PARAMS_KEY, params)
        outState.putParcelable(EXTRA_USER_INFO_KEY, userInfo)
    }

    private fun initSendButton(context: Context) {
        val sendButton = binding.sendButton
        params?.let {
            ViewCompat.setBackgroundTintList(
                sendButton,
                ColorStateList.valueOf(ContextCompat.getColor(context, it.sendButtonColorRes))
            )
        }
        sendButton.setOnClickListener { send() }
        params?.let {
            sendButton.setText(it.sendButtonStringRes)
        }
    }

    private fun initMaxCharCount() {
        // Missing params or a value of 0 or less hides the counter and sets no length limit.
        val maxCharCount = params?.maxCharCount ?: 0
        val isMaxCharCountInitialized = maxCharCount > 0
        binding.remainingCharCount.visibility = if (isMaxCharCountInitialized) View.VISIBLE else View.GONE

        if (isMaxCharCountInitialized) {
            val shareContent = binding.shareContent
            // Input is capped at maxCharCount characters, e.g. with 280 any typing past 280
            // characters is rejected.
            shareContent.filters = arrayOf(InputFilter.LengthFilter(maxCharCount))
            // The keyboard action sends directly, but only when a limit is set.
            shareContent.setOnEditorActionListener { _, _, _ ->
                send()
                true
            }
            shareContent.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val content = s?.toString().orEmpty()
                    // The callback computes the remaining count; with no callback the counter
                    // shows Int.MAX_VALUE, 2147483647. Because initMaxCharCount runs before
                    // initTextContent, the first setText already fires this watcher.
                    binding.remainingCharCount.text = (dialogCallback?.getRemainingCharCount(content, maxCharCount)
                        ?: Int.MAX_VALUE).toString()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Nothing to do
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Nothing to do
                }
            })
        }
    }

    private fun initUserInfo() {
        val userInfo = userInfo
        if (userInfo != null) {
            val avatar = binding.avatar
            ImageLoader.load(userInfo.avatarUrl).isCircular(true).into(avatar)
            binding.displayName.text = userInfo.displayName
            // The handle is shown with an "@" prefix.
            binding.userName.text = "@${userInfo.name}"
        } else {
            // Without user info, the avatar and both name fields are hidden.
            binding.avatar.setVisibility(View.GONE)
            binding.displayName.setVisibility(View.GONE)
            binding.userName.setVisibility(View.GONE)
        }
    }

    private fun initTextContent(context: Context) {
        // Without text content, the edit box is hidden and nothing else is set.
        val text = params?.text ?: run {
            binding.shareContent.visibility = View.GONE
            return
        }
        // A null enableEditText leaves the text editable.
        binding.shareContent.isEnabled = params?.enableEditText ?: true
        // A tag is kept only as "#" followed by one or more ASCII letters, digits or underscores,
        // e.g. "#news_1" passes but "#" or "#a-b" is dropped.
        val regex = Regex("^#[A-Za-z0-9_]+$")

        // Concat all content
        val sequence = text.hashtags.asSequence()
            .map {
                ShareUtils.formatHashtag(it)
            }
            .filter { tag ->
                tag.matches(regex)
            }
            .map { tag ->
                tag.highlight(context)
            }
        // The parts are joined in the order content, link, hashtags. Empty parts are skipped and
        // each part is followed by a space, e.g. content "Hi", empty link and tag "#a" give "Hi #a
        // " before trimming.
        val builder = SpannableStringBuilder()
        mutableListOf(
            SpannableString(text.content),
            text.link.highlight(context)
        ).apply {
            this.addAll(sequence)
        }.asSequence()
            .filter {
                it.isNotEmpty()
            }.forEach {
                builder.append(it).append(" ")
            }

        val charSequence = builder.trim()
        binding.shareContent.setText(charSequence)
    }

    /**
     * @return The whole string colored with the send button color, if params are set.
     */
    private fun String.highlight(context: Context): SpannableString {
        // The span covers the whole string in the send button color; without params the string
        // stays plain.
        return SpannableString(this).apply {
            params?.let {
                this.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, it.sendButtonColorRes)),
                    0,
                    this@highlight.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    private fun initMediaContent() {
        val imageUri = params?.imageUri
        val videoUri = params?.videoUri

        // With no image and no video, both media views keep their layout visibility.
        if (imageUri == null && videoUri == null) {
            return
        }

        // When both are set, only the image is shown, with a 6dp corner radius converted to
        // pixels.
        if (imageUri != null) {
            val shareImage = binding.shareImage
            shareImage.visibility = View.VISIBLE
            ImageLoader.load(imageUri).cornerRadius(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6f,
                    MSDK.application.resources.displayMetrics
                )
            ).into(shareImage)
        } else {
            val shareVideoLayout = binding.shareVideoLayout
            shareVideoLayout.visibility = View.VISIBLE
            // The video view follows this fragment's lifecycle.
            shareVideoLayout.videoView.setLifecycle(lifecycle)
            shareVideoLayout.videoView.setVideoURI(videoUri)
            shareVideoLayout.videoView.start()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding; any later binding access throws.
        _binding = null
    }

    /**
     * System cancels such as back press report USER_CANCELLED. The close button calls onCancel()
     * itself and then dismisses, which does not go through this method.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancel()
    }

    private fun onCancel() {
        dialogCallback?.onFinish(Result.Failure(CommonError.USER_CANCELLED))
    }

    private fun send() {
        val context = requireContext()
        // The loading dialog is shown before the coroutine starts and is dismissed in its finally
        // block.
        val progressDialog = LoadingDialog(context).disableDimBackground().showSafely()
        // The text is read now, before the coroutine suspends.
        val content = binding.shareContent.text.toString()
        // Main.immediate starts the block at once on the main thread, without waiting for a
        // dispatch.
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            val result = try {
                // If params is missing or there is no callback to return a result, the result is
                // SHARE_FAILED.
                params?.let { params ->
                    dialogCallback?.shareAsync(content, params)
                } ?: Result.Failure(ShareError.SHARE_FAILED)
            } finally {
                // Dismiss the shared dialog after sharing status, also when the fragment is
                // destroyed while sharing, so that its window does not leak.
                progressDialog.dismiss()
            }
            // The dialog closes before the callback hears the result.
            dismissAllowingStateLoss()
            // Send result to the ShareDialogCallback.
            dialogCallback?.onFinish(result)
        }
    }

    /**
     * Must be called before the dialog is created, since onCreateDialog reads params.
     */
    fun setParams(params: ShareDialogParams): ShareDialog {
        this.params = params
        return this
    }

    fun setShareDialogCallback(callback: ShareDialogCallback?): ShareDialog {
        dialogCallback = callback
        return this
    }

    /**
     * Success is returned at once, before the user info loads and the fragment is added. The only
     * failure is an activity that is not a FragmentActivity, and a fragment that is already added
     * is not added again.
     */
    fun show(activity: Activity): Result<String> {
        val forkedActivity = activity as? FragmentActivity
            ?: return Result.Failure(
                CommonError.UNSUPPORTED_OPERATION.withCauseMessage(
                    "The activity ${activity::class.qualifiedName} must be inherited from " +
                        "${FragmentActivity::class.qualifiedName}"
                )
            )
        if (!this@ShareDialog.isAdded) {
            activity.getLifecycleScope().launch(Dispatchers.Main.immediate) {
                val progressDialog = LoadingDialog(forkedActivity).showSafely()
                // Without a callback, userInfo becomes null and the profile views are hidden.
                userInfo = try {
                    dialogCallback?.loadUserInfoAsync()
                } finally {
                    // Also when the activity is destroyed while loading, so no window leaks.
                    progressDialog.dismiss()
                }
                // commitAllowingStateLoss lets the add go ahead even after the activity has saved
                // its state.
                forkedActivity.supportFragmentManager.beginTransaction()
                    .add(this@ShareDialog, FRAGMENT_TAG)
                    .commitAllowingStateLoss()
            }
        }
        return Result.SUCCESS
    }
}
