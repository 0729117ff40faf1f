// Stand-in for CornerLabelView (com.github.czy1121.view): a triangle filling one corner of the
// view with up to two lines of text set along its diagonal. Position, colour and texts come from
// the layout attributes in stubs/libs/res/values/attrs.xml (cornerPosition, cornerFillColor,
// cornerText1/2, cornerText1/2Color, cornerText1/2Size); the texts also from setText1/setText2.
package com.github.czy1121.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.caldalix.eentertainment.R;

public class CornerLabelView extends View {

    private static final int LEFT_TOP = 0;
    private static final int RIGHT_TOP = 1;
    private static final int LEFT_BOTTOM = 2;
    private static final int RIGHT_BOTTOM = 3;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mText1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mText2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mPosition = LEFT_TOP;
    private String mText1 = "";
    private String mText2 = "";

    public CornerLabelView(Context context) {
        this(context, null);
    }

    public CornerLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float scaled = context.getResources().getDisplayMetrics().scaledDensity;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CornerLabelView);
        mPosition = a.getInt(R.styleable.CornerLabelView_cornerPosition, LEFT_TOP);
        mFillPaint.setColor(a.getColor(R.styleable.CornerLabelView_cornerFillColor, Color.parseColor("#F03C5D")));
        mText1 = textOf(a.getString(R.styleable.CornerLabelView_cornerText1));
        mText2 = textOf(a.getString(R.styleable.CornerLabelView_cornerText2));
        mText1Paint.setColor(a.getColor(R.styleable.CornerLabelView_cornerText1Color, Color.WHITE));
        mText2Paint.setColor(a.getColor(R.styleable.CornerLabelView_cornerText2Color, Color.WHITE));
        mText1Paint.setTextSize(a.getDimension(R.styleable.CornerLabelView_cornerText1Size, 10 * scaled));
        mText2Paint.setTextSize(a.getDimension(R.styleable.CornerLabelView_cornerText2Size, 8 * scaled));
        a.recycle();
        mFillPaint.setStyle(Paint.Style.FILL);
        mText1Paint.setTextAlign(Paint.Align.CENTER);
        mText2Paint.setTextAlign(Paint.Align.CENTER);
    }

    private static String textOf(String s) {
        return s == null ? "" : s;
    }

    public String getText1() {
        return mText1;
    }

    public void setText1(String text1) {
        mText1 = textOf(text1);
        invalidate();
    }

    public String getText2() {
        return mText2;
    }

    public void setText2(String text2) {
        mText2 = textOf(text2);
        invalidate();
    }

    /**
     * No onMeasure is given, so the label takes whatever size its layout gives it, whereas the
     * library measures its own size from its text heights and paddings.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        boolean left = mPosition == LEFT_TOP || mPosition == LEFT_BOTTOM;
        boolean top = mPosition == LEFT_TOP || mPosition == RIGHT_TOP;
        float cx = left ? 0 : w;
        float cy = top ? 0 : h;
        mPath.reset();
        mPath.moveTo(cx, cy);
        mPath.lineTo(left ? w : 0, cy);
        mPath.lineTo(cx, top ? h : 0);
        mPath.close();
        canvas.drawPath(mPath, mFillPaint);

        // Text runs parallel to the diagonal: rotate about the corner so that y measures the
        // distance from the corner into the triangle (downwards for top corners, upwards for
        // bottom ones) and x runs along the diagonal.
        float side = Math.min(w, h);
        float depth = (float) (side / Math.sqrt(2));
        canvas.save();
        canvas.translate(cx, cy);
        canvas.rotate(left == top ? -45 : 45);
        float near = depth * 0.42f;
        float far = depth * 0.78f;
        drawCentred(canvas, mText1, mText1Paint, top ? near : -far);
        drawCentred(canvas, mText2, mText2Paint, top ? far : -near);
        canvas.restore();
    }

    private void drawCentred(Canvas canvas, String text, Paint paint, float centreY) {
        if (text.isEmpty()) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(text, 0, centreY - (fm.ascent + fm.descent) / 2, paint);
    }
}
