// Stand-in for ScrollableLayout (com.cpoopc.scrollablelayoutlib): knows which inner scrollable
// view (the current tab's list) a ScrollableLayout hands the scrolling on to, whether that view is
// at its top, and how to move or fling it.
package com.cpoopc.scrollablelayoutlib;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

public class ScrollableHelper {

    /** A page whose scrollable view takes over once the header has scrolled away. */
    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer mCurrentScrollableContainer;

    public ScrollableContainer getCurrentScrollableContainer() {
        return mCurrentScrollableContainer;
    }

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        mCurrentScrollableContainer = container;
    }

    private View getScrollableView() {
        return mCurrentScrollableContainer == null ? null : mCurrentScrollableContainer.getScrollableView();
    }

    /** True when the inner view shows its first content (or there is none). */
    public boolean isTop() {
        View view = getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }

    /** Scrolls the inner view's content by dy pixels (positive shows later content). */
    void scrollInnerBy(int dy) {
        View view = getScrollableView();
        if (view == null || dy == 0) {
            return;
        }
        if (view instanceof AbsListView) {
            ((AbsListView) view).scrollListBy(dy);
        } else if (view.canScrollVertically(dy > 0 ? 1 : -1)) {
            view.scrollBy(0, dy);
        }
    }

    /** Flings the inner view; positive velocity shows later content. */
    void flingInner(int velocityY) {
        View view = getScrollableView();
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).fling(0, velocityY);
        } else if (view instanceof AbsListView) {
            ((AbsListView) view).fling(velocityY);
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).fling(velocityY);
        }
    }
}
