// Stand-in for LikeView (com.jaren.lib.view): a heart the user checks and unchecks by tapping.
// Checked it is filled, unchecked it is an outline; checking with animation makes it pop.
package com.jaren.lib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Draws the heart in two fixed colors and reads no XML attributes of its own, unlike the library's
 * LikeView, which takes its checked and default colors from attributes.
 */
public class LikeView extends View {

    private static final int CHECKED_COLOR = Color.parseColor("#F03C5D");
    private static final int UNCHECKED_COLOR = Color.parseColor("#949494");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mHeart = new Path();
    private boolean mChecked;
    private float mScale = 1f;
    private ValueAnimator mAnimator;

    public LikeView(Context context) {
        this(context, null);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /** Sets the state; becoming checked pops the heart. */
    public void setChecked(boolean checked) {
        setCheckedWithoutAnimator(checked);
        if (checked) {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            // Checking here only scales the heart back up from 0.3; the library's animation also
            // plays a ring and a burst of dots.
            mAnimator = ValueAnimator.ofFloat(0.3f, 1f);
            mAnimator.setDuration(400);
            mAnimator.setInterpolator(new OvershootInterpolator(3f));
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mScale = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        }
    }

    public void setCheckedWithoutAnimator(boolean checked) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mChecked = checked;
        mScale = 1f;
        invalidate();
    }

    @Override
    public boolean performClick() {
        setChecked(!mChecked);
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h) * 0.8f;
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float s = size / 2f;
        // A heart from two cubic lobes meeting at the top notch and the bottom point.
        mHeart.reset();
        mHeart.moveTo(cx, cy + s * 0.9f);
        mHeart.cubicTo(cx - s * 1.3f, cy + s * 0.1f, cx - s * 0.9f, cy - s * 1.1f, cx, cy - s * 0.45f);
        mHeart.cubicTo(cx + s * 0.9f, cy - s * 1.1f, cx + s * 1.3f, cy + s * 0.1f, cx, cy + s * 0.9f);
        mHeart.close();

        canvas.save();
        canvas.scale(mScale, mScale, cx, cy);
        mPaint.setColor(mChecked ? CHECKED_COLOR : UNCHECKED_COLOR);
        mPaint.setStyle(mChecked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawPath(mHeart, mPaint);
        canvas.restore();
    }
}
