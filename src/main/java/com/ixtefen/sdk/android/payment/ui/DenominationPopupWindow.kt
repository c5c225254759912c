/*
 * Builds a full-width picker popup from an inflated layout holding a header, a list of
 * denomination rows, a placeholder and a progress or retry area. A tap on a row is reported
 * through the Callback held at the moment of the tap, so setCallback may be called before or after
 * the rows are added.
 */
package com.ixtefen.sdk.android.payment.ui

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import app.payment.billing.PaymentItem as Denomination
import com.ixtefen.sdk.android.payment.ui.databinding.MsdkPickerViewBinding

class DenominationPopupWindow(rootView: ViewGroup, activity: Activity) : PopupWindow(activity) {

    private val layoutInflater = activity.layoutInflater
    /**
     * Inflated against rootView only for its layout parameters and left unattached; init makes it
     * the popup content.
     */
    private val binding = MsdkPickerViewBinding.inflate(layoutInflater, rootView, false)

    var closedByCode: Boolean = false

    private var callback: Callback? = null

    init {
        contentView = binding.root
        width = LinearLayout.LayoutParams.MATCH_PARENT
        height = LinearLayout.LayoutParams.WRAP_CONTENT
        // A non-null background lets the focusable popup close on outside touches, and a
        // transparent one keeps the layout's own look.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        inputMethodMode = INPUT_METHOD_NEEDED
        isFocusable = true
        update()
    }

    fun setHeaderText(header: String) {
        // An empty header hides the header view instead of leaving a blank row.
        if (header.isEmpty()) {
            binding.pickerHeaderText.visibility = View.GONE
            return
        }
        binding.pickerHeaderText.visibility = View.VISIBLE
        binding.pickerHeaderText.text = header
    }

    fun addMenuItems(denominations: List<Denomination>) {
        // Rows are appended to the existing list, so repeated calls add more rows rather than
        // replacing them.
        val views = denominations.map { DenomItemView(it, layoutInflater) }
        views.forEach { view ->
            view.root.setOnClickListener {
                callback?.onItemClicked(view.denomination)
            }
            binding.pickerItemList.addView(view.root)
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /**
     * Each of these two calls shows one status view and hides the other.
     */
    fun showProgressBar() {
        binding.progressView.visibility = View.VISIBLE
        binding.retryBtn.visibility = View.GONE
    }

    fun showRetryButton() {
        binding.retryBtn.visibility = View.VISIBLE
        binding.progressView.visibility = View.GONE
    }

    fun hideItemPlaceHolder() {
        binding.itemPlaceHolder.visibility = View.GONE
    }

    fun setOnRetryClick(listener: (View) -> Unit) {
        binding.retryBtn.setOnClickListener { listener(it) }
    }

    interface Callback {
        fun onItemClicked(item: Denomination)
    }
}
