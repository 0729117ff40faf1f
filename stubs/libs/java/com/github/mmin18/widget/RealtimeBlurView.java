// Stand-in for RealtimeBlurView (com.github.mmin18.widget): an overlay that veils what lies behind
// it with a translucent tint (realtimeOverlayColor in stubs/libs/res/values/attrs.xml), without the
// real library's live blur.
package com.github.mmin18.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.caldalix.eentertainment.R;

public class RealtimeBlurView extends View {

    private int mOverlayColor = 0xAAFFFFFF;

    public RealtimeBlurView(Context context) {
        this(context, null);
    }

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RealtimeBlurView);
        mOverlayColor = a.getColor(R.styleable.RealtimeBlurView_realtimeOverlayColor, mOverlayColor);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mOverlayColor);
    }
}
