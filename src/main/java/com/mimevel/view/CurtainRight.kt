/*
 * Works as a curtain opening toward the right: children are drawn into an offscreen layer, and a
 * rect mProgress pixels wide, measured from the left edge, is cleared. mProgress changes through
 * setProgress or through open and close animations that share one ValueAnimator; each animation
 * first cancels the previous run. Every path rebuilds mClearRect and invalidates. The animation
 * reports each frame through onScroll, and its end through onOpen or onClose, to the public
 * observer.
 */
package com.mimevel.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

class CurtainRight : FrameLayout {

    private var mClearPaint: Paint? = null

    private val rect = RectF()

    // Area punched out of the drawn children
    private val mClearRect = RectF()
    /**
     * Public and nullable; only the animated paths call it.
     */
    var observer: Observer? = null


    private val startDrawProgress = true

    private val completelyOpenTime = 1500L

    /**
     * Pixels cleared from the left edge; 0 shows the whole curtain.
     */
    private var mProgress: Float = 0f

    private var mWidth: Int = 0

    private var mHeight: Int = 0

    private var animator: ValueAnimator? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, @AttrRes defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    private fun init(context: Context) {
        // CLEAR ignores the color, so pixels under the rect become transparent in the layer
        // whatever color is set.
        mClearPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mClearPaint?.color = Color.BLUE
        mClearPaint?.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        var density = resources.displayMetrics.density
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = mWidth
        // Example: width 300 and progress 100 clear 0 to 100. Progress 290 is at least 288 (the
        // width less 12), so the rect stops at 288.
        mWidth = measuredWidth
        mHeight = measuredHeight
        // Always leave a 12px strip of the curtain on the right
        if (mProgress >= mWidth - 12) {
            mClearRect.set(0f, 0f, (mWidth - 12).toFloat(), mHeight.toFloat())
        } else {
            mClearRect.set(0f, 0f, mProgress, mHeight.toFloat())
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        rect.set(canvas.clipBounds)
        // The layer keeps the CLEAR rect from erasing what lies beneath this view; restoreToCount
        // composites it back.
        val sc = canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG)
        super.dispatchDraw(canvas)
        canvas.drawRect(mClearRect, mClearPaint!!)
        canvas.restoreToCount(sc)
    }

    /**
     * Sets the position and width without animation or observer calls. The height comes from the
     * last measure.
     */
    fun setProgress(progress: Float, width: Int) {
        mProgress = progress
        mWidth = width
        if (mProgress >= mWidth - 12) {
            mClearRect.set(0f, 0f, (mWidth - 12).toFloat(), mHeight.toFloat())
        } else {
            mClearRect.set(0f, 0f, mProgress, mHeight.toFloat())
        }
        invalidate()
    }

    /**
     * Reapplies the stored progress, mWidth and mHeight to the rect, then redraws.
     */
    fun regreshLayout() {
        if (mProgress >= mWidth - 12) {
            mClearRect.set(0f, 0f, (mWidth - 12).toFloat(), mHeight.toFloat())
        } else {
            mClearRect.set(0f, 0f, mProgress, mHeight.toFloat())
        }
        invalidate()
    }

    /**
     * Each frame stores the animated value, rebuilds the rect with the 12 px rule, reports the
     * absolute mProgress through onScroll and redraws.
     */
    private val updateListener = object : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animator: ValueAnimator) {
            val currentProgressValue = animator.animatedValue as Float
            mProgress = currentProgressValue
            if (mProgress >= mWidth - 12) {
                mClearRect.set(0f, 0f, (mWidth - 12).toFloat(), measuredHeight.toFloat())
            } else {
                mClearRect.set(0f, 0f, mProgress, measuredHeight.toFloat())
            }
            if (observer != null) {
                observer!!.onScroll(mProgress)
            }
            invalidate()
        }
    }

    /**
     * Animates mProgress from its current value to mWidth over animationTime ms, decelerating.
     */
    fun openFromCurrentPosition(animationTime: Int) {
        if (animator != null && animator != null) {
            animator!!.cancel()
        }
        animator = ValueAnimator.ofFloat(mProgress, mWidth.toFloat())

        if (animator != null) {
            animator!!.addUpdateListener(updateListener)
        }

        if (animator != null) {
            animator!!.addListener(object : SimpleAnimatorListener() {

                // ValueAnimator also calls onAnimationEnd after a cancel, and this listener does
                // not check for one. onOpen is therefore reported whether the run finished or was
                // cancelled by a later call.
                override fun onAnimationEnd(animation: Animator) {
                    if (observer != null) {
                        observer!!.onOpen()
                    }
                }
            })
        }

        if (animator != null) {
            animator!!.duration = animationTime.toLong()
        }

        if (animator != null) {
            animator!!.interpolator = DecelerateInterpolator()
        }

        if (animator != null) {
            animator!!.start()
        }
    }

    /**
     * Animates mProgress back to 0. Starting it cancels any running open.
     */
    fun closeFromCurrentPosition(animationTime: Int) {
        if (animator != null && animator != null) {
            animator!!.cancel()
        }
        animator = ValueAnimator.ofFloat(mProgress, 0f)

        if (animator != null) {
            animator!!.addUpdateListener(updateListener)
        }

        if (animator != null) {
            animator!!.addListener(object : SimpleAnimatorListener() {
                // As with open, this also runs after a cancel.
                override fun onAnimationEnd(animation: Animator) {
                    if (observer != null) {
                        observer!!.onClose()
                    }
                }
            })
        }

        if (animator != null) {
            animator!!.duration = animationTime.toLong()
        }

        if (animator != null) {
            animator!!.interpolator = DecelerateInterpolator()
        }

        if (animator != null) {
            animator!!.start()
        }
    }

    /**
     * Stops the run where it is. Its end listener still reports onOpen or onClose.
     */
    fun stopFromCurrentPosition() {
        if (animator != null) {
            animator!!.cancel()
        }
    }


    /**
     * Empty callbacks, so each listener overrides only onAnimationEnd.
     */
    abstract inner class SimpleAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {

        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    /**
     * Unlike the left curtain, this Observer has no cancel callback.
     */
    interface Observer {
        fun onOpen()

        fun onClose()

        fun onScroll(dx: Float)
    }
}
