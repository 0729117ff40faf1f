// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator.buildins.commonnavigator.abs):
// supplies a CommonNavigator with its titles, its indicator and each title's share of the width.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    /** Weight of a title in adjust mode, where the titles share the strip's width. */
    public float getTitleWeight(Context context, int index) {
        return 1f;
    }
}
