// Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary.model): the settings one
// MNImageBrowser.with(...) chain collects before show().
package com.maning.imagebrowserlibrary.model;

import com.maning.imagebrowserlibrary.ImageEngine;
import com.maning.imagebrowserlibrary.listeners.OnLongClickListener;

import java.util.ArrayList;

/**
 * Holds only the settings the app sets; the library's config carries more, such as transition and
 * indicator styles.
 */
public class ImageBrowserConfig {

    /** The screen orientation held while the browser shows. */
    public enum ScreenOrientationType {
        /**
         * Only portrait is defined here; the library's enum also offers other orientations.
         */
        ScreenOrientation_Portrait
    }

    private ArrayList<String> mImageList = new ArrayList<>();
    private int mCurrentPosition;
    private ImageEngine mImageEngine;
    private OnLongClickListener mOnLongClickListener;
    private boolean mIndicatorHide;
    private ScreenOrientationType mScreenOrientationType;

    public ArrayList<String> getImageList() {
        return mImageList;
    }

    public void setImageList(ArrayList<String> imageList) {
        mImageList = imageList == null ? new ArrayList<String>() : imageList;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }

    public ImageEngine getImageEngine() {
        return mImageEngine;
    }

    public void setImageEngine(ImageEngine imageEngine) {
        mImageEngine = imageEngine;
    }

    public OnLongClickListener getOnLongClickListener() {
        return mOnLongClickListener;
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        mOnLongClickListener = onLongClickListener;
    }

    public boolean isIndicatorHide() {
        return mIndicatorHide;
    }

    public void setIndicatorHide(boolean indicatorHide) {
        mIndicatorHide = indicatorHide;
    }

    public ScreenOrientationType getScreenOrientationType() {
        return mScreenOrientationType;
    }

    public void setScreenOrientationType(ScreenOrientationType screenOrientationType) {
        mScreenOrientationType = screenOrientationType;
    }
}
