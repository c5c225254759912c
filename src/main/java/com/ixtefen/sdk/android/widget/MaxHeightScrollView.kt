/*
 * A ScrollView whose height can be capped in pixels, set from the maxHeight XML attribute or
 * setMaxHeight and applied while measuring.
 */
package com.ixtefen.sdk.android.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import com.ixtefen.sdk.android.R

class MaxHeightScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ScrollView(context, attrs, defStyleAttr) {

    private var maxHeight: Int

    init {
        context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView).run {
            maxHeight =
                try {
                    getDimensionPixelSize(
                        R.styleable.MaxHeightScrollView_maxHeight,
                        0,
                    )
                } finally {
                    // Recycled in finally, so the typed array is released even if reading fails.
                    recycle()
                }
        }
    }

    fun setMaxHeight(height: Int) {
        maxHeight = height
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Zero or less means no cap; with maxHeight 300, any incoming spec becomes AT_MOST 300, so
        // taller content scrolls inside 300 px.
        val newHeightMeasureSpec = if (maxHeight > 0) {
            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        } else {
            heightMeasureSpec
        }
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }
}
