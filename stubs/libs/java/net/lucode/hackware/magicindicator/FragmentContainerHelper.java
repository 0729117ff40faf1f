// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): drives one or more indicators
// from page selections made elsewhere (a ViewPager listener, a title click). A selection marks the
// new title at once and slides the indicator line there with the given interpolator and duration.
package net.lucode.hackware.magicindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v4.view.ViewPager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentContainerHelper {

    private final List<MagicIndicator> mIndicators = new ArrayList<>();
    private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    private int mDuration = 150;
    private int mLastIndex;
    private ValueAnimator mAnimator;

    public FragmentContainerHelper(MagicIndicator... indicators) {
        mIndicators.addAll(Arrays.asList(indicators));
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator == null ? new AccelerateDecelerateInterpolator() : interpolator;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void handlePageSelected(int selectedIndex) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        float from = mLastIndex;
        mLastIndex = selectedIndex;
        for (MagicIndicator indicator : mIndicators) {
            indicator.onPageSelected(selectedIndex);
        }
        if (from == selectedIndex || mDuration <= 0) {
            dispatchScroll(selectedIndex);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(from, selectedIndex);
        mAnimator.setInterpolator(mInterpolator);
        mAnimator.setDuration(mDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dispatchScroll((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationStart(Animator animation) {
                dispatchState(ViewPager.SCROLL_STATE_SETTLING);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled) {
                    dispatchScroll(mLastIndex);
                }
                dispatchState(ViewPager.SCROLL_STATE_IDLE);
            }
        });
        mAnimator.start();
    }

    private void dispatchScroll(float position) {
        int index = (int) Math.floor(position);
        float offset = position - index;
        for (MagicIndicator indicator : mIndicators) {
            indicator.onPageScrolled(index, offset, 0);
        }
    }

    private void dispatchState(int state) {
        for (MagicIndicator indicator : mIndicators) {
            indicator.onPageScrollStateChanged(state);
        }
    }
}
