// Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary): shows a list of images full screen
// over the current activity, one per page of a swipeable pager, loaded through the given
// ImageEngine, with an "n/total" indicator, growing out of the tapped view. A tap closes it; a long
// press goes to the OnLongClickListener.
package com.maning.imagebrowserlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.maning.imagebrowserlibrary.listeners.OnLongClickListener;
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;

import java.util.ArrayList;
import java.util.List;

public class MNImageBrowser {

    private final Context mContext;
    private final ImageBrowserConfig mConfig = new ImageBrowserConfig();

    private MNImageBrowser(Context context) {
        mContext = context;
    }

    public static MNImageBrowser with(Context context) {
        return new MNImageBrowser(context);
    }

    public MNImageBrowser setCurrentPosition(int position) {
        mConfig.setCurrentPosition(position);
        return this;
    }

    public MNImageBrowser setImageEngine(ImageEngine imageEngine) {
        mConfig.setImageEngine(imageEngine);
        return this;
    }

    public MNImageBrowser setImageList(List<String> imageList) {
        mConfig.setImageList(imageList == null ? null : new ArrayList<>(imageList));
        return this;
    }

    /** A browser of this one image. */
    public MNImageBrowser setImageUrl(String url) {
        ArrayList<String> list = new ArrayList<>();
        list.add(url);
        mConfig.setImageList(list);
        return this;
    }

    public MNImageBrowser setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType type) {
        mConfig.setScreenOrientationType(type);
        return this;
    }

    public MNImageBrowser setOnLongClickListener(OnLongClickListener listener) {
        mConfig.setOnLongClickListener(listener);
        return this;
    }

    public MNImageBrowser setIndicatorHide(boolean indicatorHide) {
        mConfig.setIndicatorHide(indicatorHide);
        return this;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Opens the browser; view is the thumbnail it grows out of. */
    public void show(View view) {
        final ImageBrowserConfig config = mConfig;
        final ArrayList<String> images = config.getImageList();
        if (images.isEmpty()) {
            return;
        }
        final Activity activity = findActivity(mContext);
        // The real library opens the browser in its own activity, while this stub shows it as a
        // full-screen Dialog over the current activity, so dismissing the dialog is what closes
        // the browser.
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        FrameLayout root = new FrameLayout(mContext);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(mContext);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final TextView indicator = new TextView(mContext);
        indicator.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = (int) (24 * mContext.getResources().getDisplayMetrics().density);
        root.addView(indicator, indicatorParams);
        indicator.setVisibility(config.isIndicatorHide() || images.size() < 2 ? View.GONE : View.VISIBLE);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View v, Object object) {
                return v == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                final String url = images.get(position);
                FrameLayout page = new FrameLayout(mContext);
                final ImageView image = new ImageView(mContext);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                ProgressBar progress = new ProgressBar(mContext);
                page.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                if (config.getImageEngine() != null) {
                    config.getImageEngine().loadImage(mContext, url, image, progress);
                } else {
                    progress.setVisibility(View.GONE);
                }
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        OnLongClickListener listener = config.getOnLongClickListener();
                        if (listener == null) {
                            return false;
                        }
                        FragmentActivity host = activity instanceof FragmentActivity
                                ? (FragmentActivity) activity : null;
                        listener.onLongClick(host, image, position, url);
                        return true;
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        int start = Math.max(0, Math.min(config.getCurrentPosition(), images.size() - 1));
        pager.setCurrentItem(start, false);
        indicator.setText((start + 1) + "/" + images.size());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + images.size());
            }
        });

        if (activity != null && config.getScreenOrientationType()
                == ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait) {
            final int previous = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    activity.setRequestedOrientation(previous);
                }
            });
        }

        dialog.setContentView(root);
        dialog.show();
        growFrom(view, pager);
    }

    /** Scales the pager up from the thumbnail's place on screen to the full screen. */
    private void growFrom(View thumbnail, View pager) {
        if (thumbnail == null || thumbnail.getWidth() == 0 || thumbnail.getHeight() == 0) {
            return;
        }
        int[] location = new int[2];
        thumbnail.getLocationOnScreen(location);
        float screenW = mContext.getResources().getDisplayMetrics().widthPixels;
        float screenH = mContext.getResources().getDisplayMetrics().heightPixels;
        float sx = Math.min(1f, thumbnail.getWidth() / screenW);
        float sy = Math.min(1f, thumbnail.getHeight() / screenH);
        // The fixed point of a scale by s that maps [0, size] onto [start, start + s * size].
        float px = sx < 1f ? location[0] / (1f - sx) : 0f;
        float py = sy < 1f ? location[1] / (1f - sy) : 0f;
        ScaleAnimation grow = new ScaleAnimation(sx, 1f, sy, 1f,
                Animation.ABSOLUTE, px, Animation.ABSOLUTE, py);
        grow.setDuration(250);
        pager.startAnimation(grow);
    }
}
