// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator.buildins.commonnavigator
// .indicators): a line along the bottom of the strip under the selected title. It slides between
// titles as the page position moves; in MODE_EXACTLY it has a fixed width centred on the title,
// in MODE_MATCH_EDGE it spans the title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {

    /** The line spans the whole title. */
    public static final int MODE_MATCH_EDGE = 0;
    /** The line is lineWidth wide, centred under the title. */
    public static final int MODE_EXACTLY = 2;

    private int mMode = MODE_MATCH_EDGE;
    private float mLineHeight;
    private float mLineWidth;
    private List<Integer> mColors = new ArrayList<>();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLineRect = new RectF();
    private final ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
    private List<Rect> mTitleBounds = new ArrayList<>();
    private float mPosition;

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
        mLineWidth = 10 * context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.FILL);
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
        invalidate();
    }

    public float getLineHeight() {
        return mLineHeight;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
        invalidate();
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
        invalidate();
    }

    /** Colours by page, repeating when there are more pages than colours. */
    public void setColors(Integer... colors) {
        mColors = new ArrayList<>(Arrays.asList(colors));
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        mTitleBounds = titleBounds;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position + positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** Linear in the page position, extended past the first and last titles (for overshoot). */
    private float interpolate(float a, float b, float t) {
        return a + (b - a) * t;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mTitleBounds.size();
        if (count == 0) {
            return;
        }
        int index = count == 1 ? 0 : Math.max(0, Math.min((int) Math.floor(mPosition), count - 2));
        int next = count == 1 ? 0 : index + 1;
        float t = mPosition - index;
        Rect from = mTitleBounds.get(index);
        Rect to = mTitleBounds.get(next);

        float left;
        float right;
        if (mMode == MODE_EXACTLY) {
            float centre = interpolate(from.exactCenterX(), to.exactCenterX(), t);
            left = centre - mLineWidth / 2f;
            right = centre + mLineWidth / 2f;
        } else {
            left = interpolate(from.left, to.left, t);
            right = interpolate(from.right, to.right, t);
        }
        mLineRect.set(left, getHeight() - mLineHeight, right, getHeight());

        int color = Color.BLACK;
        if (!mColors.isEmpty()) {
            int c1 = mColors.get(Math.abs(index) % mColors.size());
            int c2 = mColors.get(Math.abs(next) % mColors.size());
            color = (Integer) mArgbEvaluator.evaluate(Math.max(0f, Math.min(1f, t)), c1, c2);
        }
        mPaint.setColor(color);
        canvas.drawRect(mLineRect, mPaint);
    }
}
