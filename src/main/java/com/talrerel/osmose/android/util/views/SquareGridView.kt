package com.talrerel.osmose.android.util.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.talrerel.osmose.android.util.BitmapUtils

/**
 * Arrange squares in a grid.
 */
class SquareGridView : View {
    private var colors: List<Int>? = emptyList()

    private var squareSize: Int = 0

    private var dividerSize: Int = 0
    private var cornerRadius: Int = 0
    private var alignment: Alignment? = null

    private enum class Alignment {
        START,
        END
    }

    // Grid state and offsets used when drawing squares into a Canvas
    private var totalLines: Int = 0
    private var currentLine: Int = 0
    private var totalColumn: Int = 0
    private var currentColumn: Int = 0
    private var xOffset: Int = 0
    private var yOffset: Int = 0

    private var texture: Bitmap? = null
    private var squarePaint: Paint? = Paint(Paint.ANTI_ALIAS_FLAG)
    private var poolRect: RectF? = RectF()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Loads the texture drawn under each square. When a texture is set, the square color is multiplied on top of it.
     * @param resourceId
     */
    fun setTexture(resourceId: Int) {
        texture = null

        // The texture is sampled to the square size, so it is only loaded once squareSize is
        // positive; otherwise the texture stays null and squares are drawn as plain rounded
        // rectangles.
        if (squareSize > 0) {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeResource(resources, resourceId, options)
            // Calculate inSampleSize
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, squareSize, squareSize)
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false
            texture = BitmapFactory.decodeResource(resources, resourceId, options)
            // Make sure the texture don't grow outside the square
            texture = BitmapUtils.getRoundedCornerBitmap(texture!!, cornerRadius.toFloat())
        }

        if (texture != null) {
            // Multiply blends the square color with the texture drawn just before it in
            // drawSquare.
            squarePaint!!.xfermode = PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
        } else {
            squarePaint!!.xfermode = null
        }
    }

    private fun computeColumnCount(availableWidth: Int): Int {
        var currentWidth = 0
        var count = 0
        // A square only counts if it fits whole; the trailing divider may overflow. Example:
        // squareSize 20, dividerSize 5, width 70 gives 3 columns (0, 25, 50 fit; 75 does not).
        // Columns that add no width give none.
        while (squareSize + dividerSize > 0 && currentWidth + squareSize <= availableWidth) {
            currentWidth += squareSize + dividerSize
            count++
        }
        return count
    }

    private fun computeLineCount(availableWidth: Int): Int {
        // If no square fits the width the column count is 0: with colors the division gives infinity,
        // not a usable line count; without colors it gives NaN, which makes 0 lines.
        return Math.ceil(colors!!.size.toDouble() / computeColumnCount(availableWidth).toDouble()).toInt()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Preferred width leaves room for one more square than there are colors, so a single
        // unconstrained line never wraps; AT_MOST or EXACTLY can still shrink it.
        var width = squareSize * (colors!!.size + 1) + dividerSize * colors!!.size + paddingLeft + paddingRight

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        when (widthMode) {
            MeasureSpec.AT_MOST -> width = Math.min(width, widthSize)
            MeasureSpec.UNSPECIFIED -> {
            }
            MeasureSpec.EXACTLY -> // Parent has imposed an exact size on us
                width = widthSize
        }

        val buttonAvailableWidth = width - (paddingLeft + paddingRight)
        val lineCount = computeLineCount(buttonAvailableWidth)
        // Dividers sit only between lines, hence lineCount - 1. Example: 3 lines of 20 with
        // divider 5 gives 70 plus padding.
        var height = squareSize * lineCount + dividerSize * (lineCount - 1) + paddingBottom + paddingTop
        when (heightMode) {
            MeasureSpec.AT_MOST -> height = Math.min(height, heightSize)
            MeasureSpec.UNSPECIFIED -> {
            }
            MeasureSpec.EXACTLY -> // Parent has imposed an exact size on us
                height = heightSize
        }

        setMeasuredDimension(width, height)
    }

    /**
     * Called by Android when the size of the view changed.
     * @param w Current width of this view.
     * @param h Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val buttonAvailableWidth = w - (paddingRight + paddingLeft)
        totalLines = computeLineCount(buttonAvailableWidth)
        totalColumn = computeColumnCount(buttonAvailableWidth)
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        currentLine = 0
        currentColumn = 0

        for (color in colors!!) {
            squarePaint!!.color = color

            // Define the current offset
            xOffset = paddingLeft + currentColumn * (squareSize + dividerSize)
            yOffset = paddingTop + currentLine * (squareSize + dividerSize)

            // Draw the square into our canvas
            when (alignment) {
                // END mirrors the column offset from the right edge of the whole view, so right
                // padding is not applied on that side.
                SquareGridView.Alignment.END -> drawSquare(canvas, (width - (xOffset + squareSize)).toFloat(), yOffset.toFloat(),
                        (width - xOffset).toFloat(), (yOffset + squareSize).toFloat())
                SquareGridView.Alignment.START -> drawSquare(canvas, xOffset.toFloat(), yOffset.toFloat(), (xOffset + squareSize).toFloat(), (yOffset + squareSize).toFloat())
                null -> Unit
            }

            // If we still have at least one square in the current line
            currentColumn++
            if (currentColumn >= totalColumn) {
                // Else, create a new line
                currentColumn = 0
                currentLine++

                if (currentLine >= totalLines) {
                    break
                }
            }
        }
    }

    private fun drawSquare(canvas: Canvas, left: Float, top: Float, right: Float, bottom: Float) {
        // The shared rect is refilled per square, avoiding an allocation inside onDraw.
        poolRect!![left, top, right] = bottom
        if (texture == null) {
            canvas.drawRoundRect(poolRect!!, cornerRadius.toFloat(), cornerRadius.toFloat(), squarePaint!!)
        } else {
            // Draw a bitmap
            canvas.drawBitmap(texture!!, null, poolRect!!, null)
            // Apply a multiply on top
            canvas.drawRect(poolRect!!, squarePaint!!)
        }
    }
}
