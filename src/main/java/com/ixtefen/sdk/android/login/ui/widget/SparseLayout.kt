/*
 * Grid ViewGroup that gives every child the same fixed size for the current orientation and
 * spreads the columns across the width. onMeasure forces each visible child to that size and sizes
 * the container from the row count. onLayout splits the width left over after columnCount items
 * into equal gaps and centres each row, so a short last row sits in the middle. Sizes, column
 * count and vertical gap come from XML attributes with dp defaults. The new child sizes and
 * itemPadding are pushed to the children only by relayoutItems, on an orientation change;
 * lastOrientation keeps that from running again for the same orientation.
 */
package com.ixtefen.sdk.android.login.ui.widget

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import app.callback.SdkCore
import com.ixtefen.sdk.android.login.ui.R
import util.DimensionConverter
import kotlin.math.max
import kotlin.math.min

/**
 * ViewGroup that is able to arrange child items properly, dynamically calculating
 * the spacing between item based on the container's width.
 */
class SparseLayout(
    context: Context,
    attrs: AttributeSet?
): ViewGroup(context, attrs) {
    /**
     * Columns per row, read from column_count with a default of 5. It is also the divisor for the
     * row count in onMeasure.
     */
    private var columnCount = 5
    /**
     * Pixel space between rows, defaulting to 20dp. There is no such field for columns, because
     * the column gap is derived from the width.
     */
    private var verticalGap = 0

    /**
     * Portrait and landscape item sizes are stored separately. The itemWidth and itemHeight
     * getters pick one pair according to the configuration at each call.
     */
    private var itemWidthPortrait = 0
    private var itemHeightPortrait = 0

    private var itemWidthLandscape = 0
    private var itemHeightLandscape = 0

    /**
     * Orientation last seen, so that onConfigurationChanged resizes children only when the
     * orientation actually differs.
     */
    private var lastOrientation = 0

    init {
        // fallback default width
        val defaultWidthDp = 40F
        // Each dp default is turned into pixels by applyDimension with the application's display
        // metrics, then passed through DimensionConverter.toPixelSize. readAttributes, called at
        // the end of init, then overwrites all four sizes.
        itemWidthPortrait = DimensionConverter.toPixelSize(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                defaultWidthDp,
                SdkCore.instance.application.resources.displayMetrics
            )
        )

        // fallback default height
        val defaultHeightDp = 40F
        itemHeightPortrait = DimensionConverter.toPixelSize(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                defaultHeightDp,
                SdkCore.instance.application.resources.displayMetrics
            )
        )

        // fallback default width landscape
        val defaultWidthLandscapeDp = 48F
        itemWidthLandscape = DimensionConverter.toPixelSize(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                defaultWidthLandscapeDp,
                SdkCore.instance.application.resources.displayMetrics
            )
        )

        // fallback default height landscape
        val defaultHeightLandscapeDp = 48F
        itemHeightLandscape = DimensionConverter.toPixelSize(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                defaultHeightLandscapeDp,
                SdkCore.instance.application.resources.displayMetrics
            )
        )

        // remember the current orientation
        lastOrientation = resources.configuration.orientation

        // read attributes
        readAttributes(attrs, 0)
    }

    // item padding for the current orientation
    private val itemPadding: Int
        get() {
            // Computed on each read: 8dp in landscape and 6dp otherwise. relayoutItems applies it
            // equally to all four sides of each child.
            return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val defaultPaddingLandscapeDp = 8F
                DimensionConverter.toPixelSize(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        defaultPaddingLandscapeDp,
                        SdkCore.instance.application.resources.displayMetrics
                    )
                )
            } else {
                val defaultPaddingPortraitDp = 6F
                DimensionConverter.toPixelSize(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        defaultPaddingPortraitDp,
                        SdkCore.instance.application.resources.displayMetrics
                    )
                )
            }
        }

    // item height for the current orientation
    private val itemHeight: Int
        get() {
            return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                itemHeightLandscape
            } else {
                itemHeightPortrait
            }
        }

    // item width for the current orientation
    private val itemWidth: Int
        get() {
            return if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                itemWidthLandscape
            } else {
                itemWidthPortrait
            }
        }

    private fun relayoutItems() {
        val childCount = childCount
        // With no children there is nothing to resize, and no layout is requested.
        if (childCount == 0) {
            return
        }

        val padding = itemPadding
        val itemWidth = itemWidth
        val itemHeight = itemHeight

        for (index in 0 until childCount) {
            val child = getChildAt(index)
            var childParams = child.layoutParams
            // Children without layout params are skipped and keep their old size and padding.
            if (childParams != null) {
                childParams.width = itemWidth
                childParams.height = itemHeight

                // Reassigning layoutParams makes the child pick up the changed width and height.
                child.layoutParams = childParams

                child.setPadding(padding, padding, padding, padding)
            }
        }

        // force a layout pass since dimensions changed
        requestLayout()
    }

    private fun readAttributes(attrs: AttributeSet?, defStyle: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SparseLayout, defStyle, 0)

        // The finally block makes sure the typed array is recycled even if a read throws.
        try {
            // The defaults match those set in init: 5 columns, a 20dp gap, 40dp portrait items and
            // 48dp landscape items.
            columnCount = typedArray.getInteger(R.styleable.SparseLayout_column_count, 5)
            verticalGap = typedArray.getDimensionPixelSize(
                R.styleable.SparseLayout_vertical_gap,
                DimensionConverter.toPixelSize(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        20F,
                        SdkCore.instance.application.resources.displayMetrics
                    )
                )
            )
            itemWidthPortrait = typedArray.getDimensionPixelSize(
                R.styleable.SparseLayout_item_width_portrait,
                DimensionConverter.toPixelSize(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        40F,
                        SdkCore.instance.application.resources.displayMetrics
                    )
                )
            )
            itemHeightPortrait = typedArray.getDimensionPixelSize(
                R.styleable.SparseLayout_item_height_portrait,
                DimensionConverter.toPixelSize(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        40F,
                        SdkCore.instance.application.resources.displayMetrics
                    )
                )
            )
            itemWidthLandscape = typedArray.getDimensionPixelSize(
                R.styleable.SparseLayout_item_width_landscape,
                DimensionConverter.toPixelSize(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        48F,
                        SdkCore.instance.application.resources.displayMetrics
                    )
                )
            )
            itemHeightLandscape = typedArray.getDimensionPixelSize(
                R.styleable.SparseLayout_item_height_landscape,
                DimensionConverter.toPixelSize(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        48F,
                        SdkCore.instance.application.resources.displayMetrics
                    )
                )
            )

        } finally {
            typedArray.recycle()
        }
    }

    /**
     * Only MarginLayoutParams are accepted, and all three generate methods create them. The
     * margins are carried, but onLayout never reads them.
     */
    override fun checkLayoutParams(p: LayoutParams): Boolean {
        return p is MarginLayoutParams
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only respond if orientation changed
        if (newConfig.orientation != lastOrientation) {
            // Relayout items with new sizes
            relayoutItems()

            // Update last orientation
            lastOrientation = newConfig.orientation
        }
    }

    /**
     * Uses the actual bounds given by the parent. The gap can therefore differ from the one
     * onMeasure worked out from the spec size.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int ) {
        val itemHeight = itemHeight
        val columnCount = columnCount
        val childCount = childCount

        // Item width
        val itemWidth = itemWidth
        val availableWidth = right - left - paddingLeft - paddingRight

        // Calculate grid for container
        val freeWidth = max(0, availableWidth - (itemWidth * columnCount))
        // Integer division drops the remainder. Example: 400 px wide with no padding, 40 px items
        // and 5 columns leaves 200 px free, giving a 50 px gap. With 203 px free the gap is also
        // 50, and the 3 spare pixels go into centring.
        val gapBetweenItems = if (columnCount > 1) { freeWidth / (columnCount - 1) } else { 0 }
        val horizontalGap = gapBetweenItems
        val verticalGap = verticalGap

        // Layout row-by-row, centering each row horizontally
        var yOffset = paddingTop
        var childIndex = 0

        while (childIndex < childCount) {
            // Get the number of child to place in this horizontal row
            val itemsToLayout = min(columnCount, childCount - childIndex)

            // Width taken by this row's items and gaps, used to center the row
            val rowWidth = (itemWidth * itemsToLayout) + ((itemsToLayout - 1) * horizontalGap)
            // Example continued: with 7 children, the second row holds 2 items. Its rowWidth is
            // 40*2 + 50 = 130, so it starts at (400-130)/2 = 135. If the items alone are wider
            // than the space, the gap is 0 and the negative offset lets the row overhang both
            // edges equally.
            val rowOffset = paddingLeft + (availableWidth - rowWidth) / 2

            var xOffset = rowOffset
            for (rowItemIndex in 0 until itemsToLayout) {
                val child = getChildAt(childIndex + rowItemIndex)
                // A GONE child is not laid out, but xOffset still advances. It leaves an empty
                // slot, and later items keep their columns.
                if (child.visibility != View.GONE) {
                    child.layout(xOffset, yOffset, xOffset + itemWidth, yOffset + itemHeight)
                }
                xOffset += (itemWidth + horizontalGap)
            }

            // Advance to next row
            yOffset += (itemHeight + verticalGap)
            // Rows advance by itemHeight plus verticalGap, matching the height computed in
            // onMeasure.
            childIndex += itemsToLayout
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        var desiredWidth = widthSize
        var desiredHeight = 0

        val columnCount = columnCount
        val availableWidth = widthSize - paddingLeft - paddingRight

        val itemWidth = itemWidth
        val itemHeight = itemHeight

        // Calculate container grid
        val freeWidth = max(0, availableWidth - (itemWidth * columnCount))
        // This gap uses the spec size. Under an UNSPECIFIED spec that size may be 0, which makes
        // freeWidth 0 and the gap 0.
        val gapBetweenItems = if (columnCount > 1) { freeWidth / (columnCount - 1) } else { 0 }
        val horizontalGap = gapBetweenItems
        val verticalGap = verticalGap

        // Measure every visible child at the fixed item size
        val childCount = childCount
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child.visibility != View.GONE) {
                // EXACTLY specs force the item size, whatever the child's own layout params say.
                val widthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY)
                val heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY)

                child.measure(widthSpec, heightSpec)
            }
        }

        // Determine final desired intrinsic size
        val totalItems = childCount
        // Ceiling division that also counts GONE children. Example: 7 children in 5 columns give
        // (7+4)/5 = 2 rows, for a height of 2*40 + 20 = 100 plus the vertical padding.
        val rows = (totalItems + columnCount - 1) / columnCount

        desiredHeight = paddingTop + paddingBottom + if (rows > 0) {
            (rows * itemHeight) + ((rows - 1) * verticalGap)
        } else {
            0
        }

        // The wanted width is one full row, or fewer items when there are fewer children. With 7
        // children, 5 columns and a 50 px gap, that is 5*40 + 4*50 = 400 plus the horizontal
        // padding.
        val columnCountInRow = min(columnCount, totalItems)
        var widthOfRowItem = (columnCountInRow * itemWidth) + (max(0, columnCountInRow - 1) * horizontalGap)
        desiredWidth = widthOfRowItem + paddingLeft + paddingRight

        // Determine final size based on spec modes
        val finalWidth = when (widthMode) {
            // EXACTLY keeps the parent's size, AT_MOST caps the desired size, and UNSPECIFIED
            // takes the desired size as is. Height follows the same rule below.
            MeasureSpec.EXACTLY -> widthSize
            MeasureSpec.AT_MOST -> min(widthSize, desiredWidth)
            else -> desiredWidth
        }

        val finalHeight = when (heightMode) {
            MeasureSpec.EXACTLY -> heightSize
            MeasureSpec.AT_MOST -> min(heightSize, desiredHeight)
            else -> desiredHeight
        }

        // Set the final measured dimensions
        setMeasuredDimension(finalWidth, finalHeight)
    }

    /**
     * Converts params of another type, such as those passed to addView, into MarginLayoutParams so
     * that checkLayoutParams accepts them.
     */
    override fun generateLayoutParams(p: LayoutParams): LayoutParams {
        return MarginLayoutParams(p)
    }
}
