/*
 * Hides the right-hand part of this FrameLayout's children like a curtain sliding left. Children
 * are drawn into an offscreen layer, then a rectangle progress pixels wide, measured from the
 * right edge, is cleared to transparent. progress is set directly through setProgress or animated
 * by openFromCurrentPosition and closeFromCurrentPosition, which share one ValueAnimator and one
 * update listener. Every path rebuilds mClearRect from progress, mWidth and mHeight and then
 * invalidates. The animated paths report each frame, and the open, close or cancel result, to the
 * optional Observer.
 */
package com.mimevel.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

class CurtainLeft : FrameLayout {

    /**
     * Set in init, which every constructor calls, so the later !! uses find it assigned.
     */
    private var mClearPaint: Paint? = null

    /**
     * Reused on each draw to hold the canvas clip bounds, which size the offscreen layer.
     */
    private val rect = RectF()

    // Area punched out of the drawn children
    private val mClearRect = RectF()
    private var observer: Observer? = null

    fun setObserver(observer: Observer?) {
        this.observer = observer
    }

    private val startDrawProgress = true

    private val completelyOpenTime = 1500L

    /**
     * Pixels cleared, counted from the right edge: 0 shows the whole curtain, and mWidth is the
     * open target. Only this class writes it.
     */
    var progress: Float = 0f
        private set

    /**
     * Taken from measure, or from the width passed to setProgress, and used as the end value of
     * the open animation.
     */
    private var mWidth: Int = 0

    private var mHeight: Int = 0

    /**
     * The current run, kept so the next open, close or stop can cancel it.
     */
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
        // With CLEAR the paint color has no effect, because every pixel under the rect becomes
        // fully transparent in the layer.
        mClearPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mClearPaint!!.color = 0
        mClearPaint!!.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        var density = resources.displayMetrics.density
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = mWidth
        // The rect is rebuilt from the new size so the same progress in pixels still applies.
        // Example: width 300 and progress 100 give a rect from 200 to 300. Progress 295 leaves 5
        // px, which is within 12, so the rect starts at 12 instead.
        mWidth = measuredWidth
        mHeight = measuredHeight
        // Always leave a 12px strip of the curtain on the left
        if (mWidth - progress <= 12) {
            mClearRect.set(12f, 0f, mWidth.toFloat(), mHeight.toFloat())
        } else {
            mClearRect.set(mWidth - progress, 0f, mWidth.toFloat(), mHeight.toFloat())
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        rect.set(canvas.clipBounds)
        // Drawing the children into a layer lets the CLEAR rect erase only their pixels, not what
        // the window already drew under this view. restoreToCount then composites the layer back.
        val sc = canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG)

        super.dispatchDraw(canvas)
        canvas.drawRect(mClearRect, mClearPaint!!)
        canvas.restoreToCount(sc)
    }

    /**
     * Sets the position without animation and replaces mWidth with the caller's width. mHeight
     * stays from the last measure, so before the first measure the rect has zero height and
     * nothing is cleared. A running animation is not cancelled, so its next frame overwrites this
     * progress.
     */
    fun setProgress(progress: Float, width: Int) {
        this.progress = progress
        mWidth = width
        if (mWidth - this.progress <= 12) {
            mClearRect.set(12f, 0f, mWidth.toFloat(), mHeight.toFloat())
        } else {
            mClearRect.set(mWidth - this.progress, 0f, mWidth.toFloat(), mHeight.toFloat())
        }
        invalidate()
    }

    /**
     * Rebuilds the rect from the stored progress, mWidth and mHeight without changing them, then
     * redraws.
     */
    fun regreshLayout() {
        if (mWidth - this.progress <= 12) {
            mClearRect.set(12f, 0f, mWidth.toFloat(), mHeight.toFloat())
        } else {
            mClearRect.set(mWidth - this.progress, 0f, mWidth.toFloat(), mHeight.toFloat())
        }
        invalidate()
    }

    /**
     * Shared by both directions. Each frame copies the animated value into progress, rebuilds the
     * rect with the same 12 px rule, passes the absolute progress (not a delta) to onScroll and
     * redraws.
     */
    private val updateListener = object : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animator: ValueAnimator) {
            val currentProgressValue = animator.animatedValue as Float
            progress = currentProgressValue
            if (mWidth - progress <= 12) {
                mClearRect.set(12f, 0f, mWidth.toFloat(), measuredHeight.toFloat())
            } else {
                mClearRect.set(mWidth - progress, 0f, mWidth.toFloat(), measuredHeight.toFloat())
            }
            if (observer != null) {
                observer!!.onScroll(progress)
            }
            invalidate()
        }
    }

    /**
     * Animates progress from its current value to mWidth over animationTime ms, decelerating. A
     * half-open curtain therefore covers the remaining distance in the full time.
     */
    fun openFromCurrentPosition(animationTime: Int) {
        if (animator != null && animator != null) {
            // Cancelling fires the old run's onAnimationCancel, which reports onCancel with the
            // progress reached, before the new run is built.
            animator!!.cancel()
        }
        animator = ValueAnimator.ofFloat(progress, mWidth.toFloat())

        if (animator != null) {
            animator!!.addUpdateListener(updateListener)
        }

        if (animator != null) {
            animator!!.addListener(object : SimpleAnimatorListener() {

                // ValueAnimator calls onAnimationEnd after onAnimationCancel too. This flag stops
                // a cancelled run from reporting onOpen and is reset once that end arrives.
                private var isCancel = false

                override fun onAnimationRepeat(animation: Animator) {
                    super.onAnimationRepeat(animation)
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (observer != null && !isCancel) {
                        observer!!.onOpen()
                    }
                    isCancel = false
                }

                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    isCancel = true
                    if (observer != null) {
                        observer!!.onCancel(progress)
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
     * Mirrors the open path: progress animates back to 0, and onClose is reported only if the run
     * was not cancelled.
     */
    fun closeFromCurrentPosition(animationTime: Int) {
        if (animator != null) {
            animator!!.cancel()
        }
        animator = ValueAnimator.ofFloat(progress, 0.0f)

        if (animator != null) {
            animator!!.addUpdateListener(updateListener)
        }

        if (animator != null) {
            animator!!.addListener(object : SimpleAnimatorListener() {
                private var isCancel = false
                override fun onAnimationEnd(animation: Animator) {
                    if (observer != null && !isCancel) {
                        observer!!.onClose()
                    }
                    isCancel = false
                }

                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    isCancel = true
                        if (observer != null) {
                            observer!!.onCancel(progress)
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
     * Leaves progress where the run stopped, and the run's cancel listener reports that value
     * through onCancel.
     */
    fun stopFromCurrentPosition() {
        if (animator != null) {
            animator!!.cancel()
        }
    }


    /**
     * Empty callbacks, so the listeners above override only the events they handle.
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
     * Only the animated paths call these; setProgress does not. onScroll and onCancel receive
     * progress in pixels.
     */
    interface Observer {
        fun onOpen()

        fun onClose()

        fun onScroll(dx: Float)

        fun onCancel(process: Float)
    }
}
