// Stand-in for BottomBarLayout (com.chaychan.library): one tab of a BottomBarLayout, an icon over
// a text, showing the selected icon and text colour while its tab is selected. Set up from the
// layout attributes in stubs/libs/res/values/attrs.xml (iconNormal, iconSelected, itemText,
// textColorNormal, textColorSelected, itemTextSize).
package com.chaychan.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldalix.eentertainment.R;

public class BottomBarItem extends LinearLayout {

    private final ImageView mIcon;
    private final TextView mText;
    private Drawable mIconNormal;
    private Drawable mIconSelected;
    private int mTextColorNormal = Color.GRAY;
    private int mTextColorSelected = Color.BLACK;

    public BottomBarItem(Context context) {
        this(context, null);
    }

    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mIcon = new ImageView(context);
        addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mText = new TextView(context);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBarItem);
        // Either icon attribute may be missing here, since setStatus then falls back to the normal
        // icon or hides the image, whereas the library throws IllegalStateException when
        // iconNormal or iconSelected is not set.
        mIconNormal = a.getDrawable(R.styleable.BottomBarItem_iconNormal);
        mIconSelected = a.getDrawable(R.styleable.BottomBarItem_iconSelected);
        mText.setText(a.getText(R.styleable.BottomBarItem_itemText));
        mTextColorNormal = a.getColor(R.styleable.BottomBarItem_textColorNormal, mTextColorNormal);
        mTextColorSelected = a.getColor(R.styleable.BottomBarItem_textColorSelected, mTextColorSelected);
        if (a.hasValue(R.styleable.BottomBarItem_itemTextSize)) {
            mText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    a.getDimensionPixelSize(R.styleable.BottomBarItem_itemTextSize, 0));
        }
        a.recycle();
        setStatus(false);
    }

    /** Shows the selected or the normal look. */
    public void setStatus(boolean selected) {
        Drawable icon = selected && mIconSelected != null ? mIconSelected : mIconNormal;
        mIcon.setImageDrawable(icon);
        mIcon.setVisibility(icon == null ? GONE : VISIBLE);
        mText.setTextColor(selected ? mTextColorSelected : mTextColorNormal);
    }
}
