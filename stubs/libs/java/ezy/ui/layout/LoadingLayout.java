// Stand-in for LoadingLayout (ezy.ui.layout): a FrameLayout whose own children are the content,
// with a loading state (a progress spinner) and an empty state (a "no data" text) shown in place
// of the content.
package ezy.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldalix.eentertainment.R;

public class LoadingLayout extends FrameLayout {

    private View mLoadingView;
    private View mEmptyView;

    public LoadingLayout(Context context) {
        super(context);
    }

    /**
     * The attributes reach only FrameLayout in this stub, while the library's LoadingLayout also
     * reads its own styled attributes from them.
     */
    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showContent() {
        show(null);
    }

    public void showLoading() {
        if (mLoadingView == null) {
            ProgressBar progress = new ProgressBar(getContext());
            mLoadingView = progress;
            addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
        }
        show(mLoadingView);
    }

    public void showEmpty() {
        if (mEmptyView == null) {
            TextView text = new TextView(getContext());
            text.setText(R.string.loading_layout_empty);
            text.setGravity(Gravity.CENTER);
            mEmptyView = text;
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        show(mEmptyView);
    }

    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean stateView = child == mLoadingView || child == mEmptyView;
            child.setVisibility((stateView ? child == state : state == null) ? VISIBLE : GONE);
        }
    }
}
