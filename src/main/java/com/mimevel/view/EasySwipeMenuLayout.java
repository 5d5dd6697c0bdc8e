/*
 * Lays out a content child and a menu child side by side and reveals the menu by scrolling this
 * view horizontally, with scrollX running from 0 (closed) to menuWidth (open).
 * onInterceptTouchEvent decides whether a gesture belongs to the row. onTouchEvent follows the
 * finger and chooses open or closed on release. smoothScrollTo and computeScroll animate the snap
 * through the shared Scroller. Both touch methods share the gesture fields. Children must carry
 * MarginLayoutParams, which the generateLayoutParams overrides supply.
 */
package com.mimevel.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Swipe-to-reveal row. The first child is the content and fills the width; the second child is
 * the menu, laid out to the right of the content and revealed by swiping left. On release the
 * menu snaps open or closed; a tap on the content of an open row closes it, and a row that is
 * detached (e.g. recycled) is closed.
 */
public class EasySwipeMenuLayout extends ViewGroup {

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * downX and downY hold where the current gesture began and are used for slop tests; lastX is
     * the previous x, from which each move scrolls incrementally.
     */
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public EasySwipeMenuLayout(Context context) {
        this(context, null);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    private View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getMenuView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /**
     * The result includes the menu's horizontal margins and is the largest allowed scrollX. A
     * missing or GONE menu gives 0, which blocks intercepting a drag and keeps the row closed.
     */
    private int menuWidth() {
        View menu = getMenuView();
        if (menu == null || menu.getVisibility() == GONE) {
            return 0;
        }
        // The cast relies on checkLayoutParams, which accepts only MarginLayoutParams.
        MarginLayoutParams lp = (MarginLayoutParams) menu.getLayoutParams();
        return menu.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContentView();
        View menu = getMenuView();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (content != null && content.getVisibility() != GONE) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            height = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // An UNSPECIFIED width spec gives no usable size, so the row takes the content's width
            // plus margins instead.
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                width = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
        }
        if (menu != null && menu.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) menu.getLayoutParams();
            // The menu is measured against an unspecified width so it takes its natural width.
            // MATCH_PARENT is turned into WRAP_CONTENT because the menu sits beyond the row's
            // width and has no width to match.
            int childWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    lp.leftMargin + lp.rightMargin, lp.width == LayoutParams.MATCH_PARENT ? LayoutParams.WRAP_CONTENT : lp.width);
            int childHeightSpec;
            // Once the content has a height, the menu gets exactly that height minus its own
            // vertical margins. E.g. a 48px content with menu margins of 4 and 4 gives an exact
            // 40px menu.
            if (height > 0 && (lp.height == LayoutParams.MATCH_PARENT || content != null)) {
                // The menu is as high as the content.
                childHeightSpec = MeasureSpec.makeMeasureSpec(
                        Math.max(0, height - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height);
            }
            menu.measure(childWidthSpec, childHeightSpec);
            // A menu taller than the content still makes the row tall enough to hold it.
            height = Math.max(height, menu.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Without content, the menu starts at the right padding edge, fully outside the visible
        // area until scrolled.
        int contentRight = getMeasuredWidth() - getPaddingRight();
        View content = getContentView();
        if (content != null && content.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            content.layout(left + lp.leftMargin, top + lp.topMargin,
                    left + lp.leftMargin + content.getMeasuredWidth(),
                    top + lp.topMargin + content.getMeasuredHeight());
            // The content's right margin is counted here and the menu's left margin is added
            // below, so both gaps separate the two children.
            contentRight = content.getRight() + lp.rightMargin;
        }
        View menu = getMenuView();
        if (menu != null && menu.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) menu.getLayoutParams();
            int menuLeft = contentRight + lp.leftMargin;
            menu.layout(menuLeft, top + lp.topMargin, menuLeft + menu.getMeasuredWidth(),
                    top + lp.topMargin + menu.getMeasuredHeight());
        }
        // If a relayout leaves the menu narrower than the current scroll, the row is pulled back
        // to the new maximum so no empty area shows.
        if (getScrollX() > menuWidth()) {
            scrollTo(menuWidth(), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastX = downX;
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // A tap on the visible content of an open row closes it.
                return getScrollX() > 0 && downX < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Only moves that are mostly horizontal and beyond the touch slop are taken, so a
                // parent list still scrolls vertically. Setting lastX here starts the scroll from
                // the current point instead of jumping by the slop distance.
                if (menuWidth() > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    lastX = event.getX();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is obtained lazily here and recycled on up or cancel, so each gesture starts
        // with fresh velocity data.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastX = downX;
                // Returning true on a down keeps the following events coming when no child
                // consumed the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                // This covers gestures that reach onTouchEvent without passing the intercept drag
                // test, such as after an intercepted down on the content.
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // Moving the finger left (lastX greater than x) increases scrollX and reveals
                    // more menu. E.g. scrollX 50, lastX 300 and x 280 give a target of 70, which
                    // is then clamped to 0..menuWidth.
                    int target = getScrollX() + Math.round(lastX - event.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth(), target)), 0);
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean open;
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity();
                    // A fast fling decides by direction, with negative velocity (leftward)
                    // opening. Otherwise the halfway rule applies: with a 200px menu, scrollX 120
                    // exceeds 100 and opens.
                    if (Math.abs(velocityX) > minFlingVelocity) {
                        open = velocityX < 0;
                    } else {
                        open = getScrollX() > menuWidth() / 2;
                    }
                } else {
                    // A tap on the content of an open row.
                    open = false;
                }
                // Cancel is handled like up here, so the row always snaps to a rest position
                // rather than staying half open.
                smoothScrollTo(open ? menuWidth() : 0);
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    private void smoothScrollTo(int x) {
        // The animation runs for 250 ms from the current scroll position; computeScroll applies
        // each frame.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true while the animation is running. Each frame scrolls and
        // schedules the next until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // Resetting the scroll closes the row, so a view reattached after recycling shows closed.
        scrollTo(0, 0);
        super.onDetachedFromWindow();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
