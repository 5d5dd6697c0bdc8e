/*
 * Draws the child views into an offscreen layer and then erases a full-width band at the bottom
 * whose height is mProgress pixels, so the children show only above that band. setProgress and
 * regreshLayout set the band directly. openFromCurrentPosition and closeFromCurrentPosition run a
 * ValueAnimator that moves mProgress toward the measured height or toward zero through the shared
 * updateListener. Each update rebuilds mClearRect, reports the value to the Observer and asks for
 * a redraw. The band uses mHeight from the last measure pass, so its bounds only make sense after
 * onMeasure has run.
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

import com.mimevel.utils.CommonUtil

/**
 * 窗帘动画控件，用于实现窗帘开合动画（上滑下拉效果）
 */
class CurtainVerticl : FrameLayout {
    private val rect = RectF() //背景区域

    /**
     * Band erased on every draw, from mHeight - mProgress down to the bottom; for example, height
     * 1000 and progress 300 give a top of 700 and a bottom of 1000.
     */
    internal val mClearRect = RectF()           //清除区域坐标

    private var mClearPaint: Paint? = null

    internal var mWidth: Int =0  //   总宽

    internal var mHeight: Int = 0 //   总高

    /**
     * Height in pixels of the erased bottom band: zero leaves the children fully visible, and
     * mHeight erases all of them.
     */
    internal  var mProgress: Float = 0.toFloat()   //   进度

    private val startDrawProgress = true   //是否开始画

    private var animator: ValueAnimator? = null

    private val completelyOpenTime = 1500L    //完全打开时间

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, @AttrRes defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(mContext: Context) {
        mClearPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mClearPaint!!.color = Color.BLUE
        // CLEAR mode makes anything drawn with this paint zero the layer's pixels, so the color
        // set above has no visible effect.
        mClearPaint!!.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        // The band starts at the value CommonUtil.dip2px returns for 226f, so part of the view is
        // already erased before any animation runs.
        mProgress = CommonUtil.dip2px(mContext.applicationContext, 226f).toFloat()

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = measuredWidth
        mHeight = measuredHeight
        // The band is rebuilt here because mHeight is only known after measuring; any earlier call
        // worked with a height of zero.
        mClearRect.set(0f, mHeight - mProgress, mWidth.toFloat(), measuredHeight.toFloat())

    }

    override fun dispatchDraw(canvas: Canvas) {
        rect.set(canvas.clipBounds)
        // The offscreen layer makes the CLEAR rect erase only the children's pixels, not whatever
        // the parent drew beneath this view.
        val layerId = canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG)
        super.dispatchDraw(canvas)
        canvas.drawRect(mClearRect, mClearPaint!!)
        canvas.restoreToCount(layerId)
    }

    /**
     * 更新进度
     */
    private val updateListener = ValueAnimator.AnimatorUpdateListener { animator ->
        mProgress = animator.animatedValue as Float
        // animatedValue is a Float because the animators are built with ofFloat; this one listener
        // instance serves both the open and close animations.
        mClearRect.set(0f, mHeight - mProgress, mWidth.toFloat(), measuredHeight.toFloat())
        observer?.onScroll(mProgress)
        invalidate()
    }

    fun getProgress(): Float {
        return mProgress
    }

    /**
     * 重新校准视图
     */
    fun regreshLayout() {
        mClearRect.set(0f, mHeight - mProgress, mWidth.toFloat(), measuredHeight.toFloat())
        invalidate()
    }

    fun setProgress(progress: Float) {
        mProgress = progress
        mClearRect.set(0f, mHeight - mProgress, mWidth.toFloat(), measuredHeight.toFloat())
        invalidate()
    }


    /**
     * 从当前位置开启窗帘
     */
    fun openFromCurrentPosition(animationTime: Int) {
        // Cancelling the previous animator fires its onCancel with the current progress, so the
        // new animation starts from where the old one stopped.
        if (animator != null) {
            animator!!.cancel()
        }
        animator = ValueAnimator.ofFloat(mProgress, mHeight.toFloat())
        animator!!.addUpdateListener(updateListener)
        animator!!.addListener(object : SimpleAnimatorListener() {
            private var isCancel = false

            // Android calls onAnimationEnd after onAnimationCancel as well, so isCancel keeps
            // onOpen from firing when the animation was interrupted.
            override fun onAnimationEnd(animation: Animator) {
                if (observer != null && !isCancel) observer!!.onOpen()
                isCancel = false
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                isCancel = true
                if (observer != null)
                    observer!!.onCancel(mProgress)
            }
        })

        var duration = ((mHeight - mProgress) / mHeight * completelyOpenTime).toLong()
        if (duration < 0) {
            duration = 0
        }
        // animationTime is taken as milliseconds and used exactly as given.
        animator!!.duration = animationTime.toLong()
        animator!!.interpolator = DecelerateInterpolator()
        animator!!.start()
    }

    /**
     * 从当前位置关闭窗帘
     */
    fun closeFromCurrentPosition(animationTime: Int) {
        if (animator != null) {
            animator!!.cancel()
        }
        // Closing animates the band back to zero height, which leaves the children fully visible.
        animator = ValueAnimator.ofFloat(mProgress, 0f)
        animator!!.addUpdateListener(updateListener)
        animator!!.addListener(object : SimpleAnimatorListener() {
            private var isCancel = false

            override fun onAnimationEnd(animation: Animator) {
                if (observer != null && !isCancel) observer!!.onClose()
                isCancel = false
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                isCancel = true
                if (observer != null)
                    observer!!.onCancel(mProgress)
            }
        })

        animator!!.duration = animationTime.toLong()
        animator!!.interpolator = DecelerateInterpolator()
        animator!!.start()
    }

    /**
     * 停止动画
     */
    fun stopFromCurrentPosition() {
        // Cancelling triggers the current listener's onCancel with the progress at the moment it
        // stopped, and no open or close callback follows.
        if (animator != null) {
            animator!!.cancel()
        }
    }


    private var observer: Observer? = null

    fun setObserver(observer: Observer?) {
        this.observer = observer
    }

    interface Observer {
                fun onOpen();

        fun onClose();

        //用来获取窗帘Y轴高度
        fun onScroll(dx: Float);

        fun onCancel(process: Float)
    }


    /**
     * The empty implementations let the anonymous listeners override only the end and cancel
     * callbacks.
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

}
