// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner.holder): makes a new page holder
// (a Holder of the banner's data type) for each page the banner shows.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {

    H createHolder();
}
