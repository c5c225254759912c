/*
 * Builds one denomination row for the picker list. The view binding is inflated in the
 * constructor, and the init block then fills in the icon, the name with an optional bonus line,
 * the price button and the promotion icon. Because of this, root returns a fully populated view as
 * soon as the object exists. All values come from the denomination passed in, and nothing is
 * updated after construction.
 */
package com.ixtefen.sdk.android.payment.ui

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import com.ixtefen.sdk.android.MSDK
import app.payment.billing.PaymentItem as Denomination
import com.ixtefen.sdk.android.payment.ui.databinding.MsdkPickerDenominationItemViewBinding
import com.ixtefen.sdk.android.utils.ImageLoader

internal class DenomItemView(val denomination: Denomination, layoutInflater: LayoutInflater) {

    /**
     * Property initializers and init blocks run in declaration order, so binding must stay above
     * init or every fill method would touch an unassigned property.
     */
    private val binding = MsdkPickerDenominationItemViewBinding.inflate(layoutInflater)

    init {
        loadImage()
        setSubTitle()
        setButtonContent()
        setupPromoIcon()
    }

    val root: View get() = binding.root

    private fun loadImage() {
        ImageLoader.load(denomination.iconUrl)
            .placeholder(R.drawable.msdk_payment_icon)
            .into(binding.pickerItemIcon)
    }

    private fun setSubTitle() = with(binding.pickerItemDesc) {
        text = denomination.name
        // The bonus line is added only for a positive pointAmount. For example, 50 appends a
        // newline plus the bonus string formatted with "50", and the span colours the whole
        // appended text.
        if (denomination.pointAmount > 0) {
            val context = MSDK.application
            val promoStr = context.getString(com.ixtefen.sdk.android.R.string.bonus, denomination.pointAmount.toString())
            val extraText = "\n$promoStr"
            val span = SpannableString(extraText)
            span.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.picker_sub_text_color)), 0, extraText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            append(span)
        }
    }

    private fun setButtonContent() {
        binding.currencyAmountButton.text = denomination.price
    }

    private fun setupPromoIcon() {
        // GONE removes the icon from layout entirely instead of leaving an empty gap, so the row
        // reflows when available is false.
        binding.promotionTextIcon.visibility = if (denomination.available) View.VISIBLE else View.GONE
    }
}
