// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner.listener): told which page (index
// into the data list) was tapped.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
