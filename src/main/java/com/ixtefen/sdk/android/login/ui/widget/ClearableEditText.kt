/*
 * Text field that shows a clear icon at its end while it has focus and holds text, and empties
 * itself when that icon is tapped. The focus listener, the text watcher and the editor-action
 * listener all toggle the icon through setClearDrawableVisible. onTouchEvent checks whether a
 * finger lift lands inside the icon. Setup is skipped in the layout editor, so the field has no
 * icon there.
 */
package com.ixtefen.sdk.android.login.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.ixtefen.sdk.android.login.ui.R

class ClearableEditText : AppCompatEditText {
    companion object {
        /**
         * Shows the icon only when focus arrives on a non-empty field; losing focus always hides
         * it.
         */
        private fun onFocusChange(text: ClearableEditText, view: View, hasFocus: Boolean) {
            val shouldShowClear = hasFocus && !text.text.isNullOrEmpty()
            text.setClearDrawableVisible(shouldShowClear)
        }

        /**
         * An editor action such as Done hides the icon. Returning false leaves the action to the
         * default handling.
         */
        private fun onEditorAction(text: ClearableEditText, view: TextView, actionId: Int, event: KeyEvent?): Boolean {
            text.setClearDrawableVisible(false)
            return false
        }
    }

    private var clearDrawable: Drawable? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, androidx.appcompat.R.attr.editTextStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (!isInEditMode()) {
            initClearButton()
        }
    }

    private fun initClearButton() {
        val tempClearDrawable: Drawable? = ContextCompat.getDrawable(getContext(), R.drawable.garena_sdk_login_input_clear)
        // Bounds must be set because setCompoundDrawablesRelative draws with the drawable's own
        // bounds. A missing resource leaves clearDrawable null, so no icon ever shows.
        tempClearDrawable?.setBounds(0, 0, tempClearDrawable.getIntrinsicWidth(), tempClearDrawable.getIntrinsicHeight());
        clearDrawable = tempClearDrawable
        setOnFocusChangeListener { view, hasFocus -> onFocusChange(this, view, hasFocus) }
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                val showClear: Boolean = (hasFocus() && !getText().isNullOrEmpty())
                setClearDrawableVisible(showClear)
            }
        })
        setOnEditorActionListener { view, actionId, event -> onEditorAction(this, view, actionId, event) }
        setClearDrawableVisible(false)
    }

    private fun setClearDrawableVisible(visible: Boolean) {
        // Replacing all four compound drawables also removes any start, top or bottom drawable
        // that was set elsewhere.
        setCompoundDrawablesRelative(null, null, if (visible) clearDrawable else null, null)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 is the end slot. A null end drawable means the icon is hidden, so the tap
            // falls through to normal handling.
            val rightDrawable: Drawable? = this.compoundDrawablesRelative.get(2 /* end */)
            if (rightDrawable != null) {
                val xPoint = event.getX()
                // The hit zone is measured from the left edge. Example (left-to-right): width 300,
                // paddingEnd 16, icon 24 means a tap with x from 260 to 284 clears.
                val isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                // In right-to-left layouts the end drawable sits on the left, so the hit zone runs
                // from paddingEnd to paddingEnd plus the icon width.
                val clipLeft: Float = (if (isRtl) getPaddingEnd() else getWidth() - getPaddingEnd() - rightDrawable.bounds.width()).toFloat()
                val clipRight: Float = (if (isRtl) getPaddingEnd() + rightDrawable.bounds.width() else getWidth() - getPaddingEnd()).toFloat()
                if (clipLeft <= xPoint && xPoint <= clipRight) {
                    val emptyText: String = ""
                    setText(emptyText)
                    setClearDrawableVisible(false)
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }
}
