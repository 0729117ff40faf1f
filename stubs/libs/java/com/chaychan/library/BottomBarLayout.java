// Stand-in for BottomBarLayout (com.chaychan.library): a row of BottomBarItem tabs (its children
// in the layout) bound to a ViewPager: tapping a tab shows its page, a page change selects its tab,
// and the item-selected listener hears every tap, also on the tab already selected.
package com.chaychan.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class BottomBarLayout extends LinearLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(BottomBarItem bottomBarItem, int previousPosition, int currentPosition);
    }

    private final List<BottomBarItem> mItems = new ArrayList<>();
    private ViewPager mViewPager;
    private OnItemSelectedListener mListener;
    private int mCurrentItem;

    public BottomBarLayout(Context context) {
        this(context, null);
    }

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mItems.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children that are not BottomBarItem are skipped here, whereas the library throws
            // IllegalArgumentException for them.
            if (child instanceof BottomBarItem) {
                final int index = mItems.size();
                mItems.add((BottomBarItem) child);
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int previous = mCurrentItem;
                        select(index);
                        if (mListener != null) {
                            mListener.onItemSelected(mItems.get(index), previous, index);
                        }
                    }
                });
            }
        }
        updateItems();
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A page change only restyles the tabs here, whereas the library's page listener
                // also calls the item-selected listener.
                if (position != mCurrentItem && position < mItems.size()) {
                    mCurrentItem = position;
                    updateItems();
                }
            }
        });
        select(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int currentItem) {
        select(currentItem);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    private void select(int index) {
        if (index < 0 || index >= mItems.size()) {
            return;
        }
        mCurrentItem = index;
        updateItems();
        if (mViewPager != null && mViewPager.getCurrentItem() != index) {
            mViewPager.setCurrentItem(index, false);
        }
    }

    private void updateItems() {
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).setStatus(i == mCurrentItem);
        }
    }
}
