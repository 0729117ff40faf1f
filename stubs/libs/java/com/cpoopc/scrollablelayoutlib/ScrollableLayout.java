// Stand-in for ScrollableLayout (com.cpoopc.scrollablelayoutlib): a vertical LinearLayout whose
// first child is a header that scrolls away before the current inner scrollable view (given
// through getHelper()) scrolls, and comes back once that view is at its top again. The children
// after the header (a tab strip, then the pager) fill the layout's own height when the header is
// gone.
package com.cpoopc.scrollablelayoutlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

public class ScrollableLayout extends LinearLayout {

    private final ScrollableHelper mHelper = new ScrollableHelper();
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;

    private int mMaxScrollY;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private boolean mVertical;
    private boolean mHorizontal;
    private boolean mTakenOver;
    private int mLastScrollerY;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public ScrollableHelper getHelper() {
        return mHelper;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View header = getChildCount() > 0 ? getChildAt(0) : null;
        if (header == null || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            mMaxScrollY = 0;
            return;
        }
        int headerHeight = 0;
        if (header.getVisibility() != GONE) {
            measureChildWithMargins(header, widthMeasureSpec, 0,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            LayoutParams lp = (LayoutParams) header.getLayoutParams();
            headerHeight = header.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        // Lay the content out as if the layout were taller by the header, then fit the last child
        // to what is left of the layout's own height below the children between.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height + headerHeight, MeasureSpec.EXACTLY));
        int last = getChildCount() - 1;
        if (last > 0) {
            int between = 0;
            for (int i = 1; i < last; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    between += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                }
            }
            View lastChild = getChildAt(last);
            LayoutParams lp = (LayoutParams) lastChild.getLayoutParams();
            int lastHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom() - between
                    - lp.topMargin - lp.bottomMargin);
            lastChild.measure(getChildMeasureSpec(widthMeasureSpec,
                    getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width),
                    MeasureSpec.makeMeasureSpec(lastHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(getMeasuredWidth(), height);
        mMaxScrollY = headerHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getScrollY() > mMaxScrollY) {
            scrollTo(0, mMaxScrollY);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // This clamps to the range from 0 to the header height as the library does, but reports
        // nothing, whereas the library also passes the new offset and the maximum to its
        // OnScrollListener.
        super.scrollTo(x, Math.max(0, Math.min(y, mMaxScrollY)));
    }

    private boolean canScrollSelf(float dy) {
        return (dy > 0 && getScrollY() < mMaxScrollY)
                || (dy < 0 && getScrollY() > 0 && mHelper.isTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDownX = x;
                mDownY = y;
                mLastY = y;
                mVertical = false;
                mHorizontal = false;
                mTakenOver = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                if (!mVertical && !mHorizontal) {
                    float adx = Math.abs(x - mDownX);
                    float ady = Math.abs(y - mDownY);
                    if (ady > mTouchSlop && ady > adx) {
                        mVertical = true;
                    } else if (adx > mTouchSlop) {
                        mHorizontal = true;
                    }
                }
                float dy = mLastY - y;
                int delta = (int) dy;
                if (mVertical && delta != 0) {
                    mLastY -= delta;
                    if (!mTakenOver && canScrollSelf(delta)) {
                        mTakenOver = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (mTakenOver) {
                        scrollContent(delta);
                        return true;
                    }
                } else if (!mVertical) {
                    mLastY = y;
                }
                if (mTakenOver) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean takenOver = mTakenOver;
                if (takenOver && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) -mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        fling(velocity);
                    }
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTakenOver = false;
                if (takenOver) {
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Moves the header first, then the inner view; positive dy shows later content. */
    private void scrollContent(int dy) {
        if (dy > 0) {
            int own = Math.min(dy, mMaxScrollY - getScrollY());
            scrollBy(0, own);
            mHelper.scrollInnerBy(dy - own);
        } else if (mHelper.isTop()) {
            scrollBy(0, Math.max(dy, -getScrollY()));
        } else {
            mHelper.scrollInnerBy(dy);
        }
    }

    /** Positive velocity shows later content. */
    private void fling(int velocity) {
        if (velocity > 0 && getScrollY() >= mMaxScrollY) {
            mHelper.flingInner(velocity);
            return;
        }
        if (velocity < 0 && !mHelper.isTop()) {
            mHelper.flingInner(velocity);
            return;
        }
        mLastScrollerY = getScrollY();
        mScroller.fling(0, getScrollY(), 0, velocity, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (!mScroller.computeScrollOffset()) {
            return;
        }
        int currY = mScroller.getCurrY();
        int dy = currY - mLastScrollerY;
        mLastScrollerY = currY;
        if (dy > 0 && getScrollY() + dy >= mMaxScrollY) {
            // The header is gone: the rest of the fling goes to the inner view.
            scrollTo(0, mMaxScrollY);
            int velocity = (int) mScroller.getCurrVelocity();
            mScroller.forceFinished(true);
            mHelper.flingInner(velocity);
            return;
        }
        if (dy < 0 && getScrollY() + dy <= 0) {
            scrollTo(0, 0);
            mScroller.forceFinished(true);
            return;
        }
        scrollBy(0, dy);
        postInvalidateOnAnimation();
    }
}
