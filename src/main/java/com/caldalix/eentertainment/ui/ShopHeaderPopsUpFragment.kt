/*
 * Builds a shop screen as a two-column grid from one shared list, mList, which a chain of LiveData
 * observers on ShopFragmentViewModel fills in order. The star data replaces the list first, then
 * concerts are appended, then nearby products, then fan items, while ads, banners and the
 * followed-stars row patch rows already present. Each observer changes mList and then notifies the
 * adapter of just that range, so list and adapter stay in step. Local broadcasts about following
 * stars, or about the show-stars setting, refetch the followed-stars row at position 0 or remove
 * it.
 */
package com.caldalix.eentertainment.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.ImageButton
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.FansAid
import com.caldalix.eentertainment.data.LaunchAdBanner
import com.caldalix.eentertainment.data.Shop
import com.caldalix.eentertainment.data.ShopBanner
import com.caldalix.eentertainment.data.adapter.ShopAdapter2
import com.caldalix.eentertainment.data.net.GetAdsForAppModel
import com.caldalix.eentertainment.data.viewmodel.ShopFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.HeaderPopsUpBaseFragment

class ShopHeaderPopsUpFragment : HeaderPopsUpBaseFragment<Shop>(), View.OnClickListener {

    companion object {
        private const val TAG="ShopHeaderPopsUp"
    }

    // layout id 8 is the followed-stars row at the top of the list
    override val mIsScrollable: Boolean
        get() = mList.isNotEmpty() && mList.first().layoutId == 8

    /**
     * mAdapter and mList must agree before any adapter notification, so this is created in
     * setLayoutManagerAndAdapter before any result can be observed.
     */
    private lateinit var mAdapter: ShopAdapter2
    private lateinit var mImgBtnSearch: ImageButton
    /**
     * Assigned only at the end of initExtraView; refresh and the receiver use it, so they depend
     * on that having run.
     */
    private lateinit var mViewModel: ShopFragmentViewModel
    private lateinit var mReceiver: MyReceiver

    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when(intent?.action){
                "com.caldalix.eentertainment.ON_FOLLOW_STAR","com.caldalix.eentertainment.ON_UNFOLLOW_STAR"->{
                    // Cleared here; the star-only observer sets it again when it inserts a new
                    // header row.
                    mHasScrolled = false
                    // Falls back to user id 0 when no id is stored.
                    val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID",0)
                    mViewModel.getStarOnly(true,userId)
                }
                "com.caldalix.eentertainment.ON_IS_SHOW_STARS_EDIT"->{
                    // This branch runs only when the action matched, so intent is non-null here.
                    val isShowStars = intent!!.getBooleanExtra("SETTING_IS_SHOW_STARS",false)
                    val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
                    // Turning stars on refetches only when other rows exist; the star observer
                    // ignores results for an empty list apart from setting the flag.
                    if(isShowStars){
                        if(mList.isNotEmpty()){
                            mViewModel.getStarOnly(true,userId)
                        }
                    }else{
                        // Only the followed-stars row (layout id 8) is removed, and only when it
                        // is first, so other rows are never dropped.
                        if(mList.isNotEmpty() && mList.first().layoutId == 8){
                            mList.removeAt(0)
                            mAdapter.notifyItemRemoved(0)
                        }
                    }
                }
            }
        }
    }


    /**
     * Restarts the whole load chain; the star observer then clears the list and rebuilds every row
     * after it.
     */
    override fun refresh() {
        mLoadingLayout1.showLoading()
        mHasScrolled = false
        val isShowStars = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("PK_IS_SHOW_STARS",false)
        mViewModel.getStar(true,isShowStars)
    }


    override fun getLayoutId() = R.layout.fragment_shop_header_pops_up

    override fun setLayoutManagerAndAdapter() {
        // The full screen width in pixels is passed to the adapter for sizing images.
        val imgWidth = resources.displayMetrics.widthPixels
        mAdapter = ShopAdapter2(mList, imgWidth)
        val gridLayoutManager = GridLayoutManager(mContext, 2)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // For example, three id-6 items in a row fill one grid row and half of the next.
            override fun getSpanSize(position: Int): Int {
                // items with layout id 6 take half a row, all others the full row
                return if (mList[position].layoutId == 6) 1 else 2
            }
        }
        mRecyclerView1.adapter = mAdapter
        mRecyclerView1.layoutManager = gridLayoutManager
    }


    /**
     * Suppresses the lint warning for the anonymous AsyncTask below, which holds a reference to
     * this fragment.
     */
    @SuppressLint("StaticFieldLeak")
    override fun initExtraView() {
        val myViewModel = ViewModelProviders.of(this).get(ShopFragmentViewModel::class.java)
        // Each observer is registered with fetching off, and each later step is started by the
        // observer before it, which fixes the order in which rows are appended.
        myViewModel.getStar(isFetch = false, isShowStars = false).observe(this, Observer {
            if (it != null) {
                // The first notify runs while the list is empty and the second after the refill,
                // so the old content is fully replaced.
                mList.clear()
                mAdapter.notifyDataSetChanged()
                mList.addAll(it)
                mAdapter.notifyDataSetChanged()

                // Concerts are requested only after stars arrive, so their rows always follow the
                // star rows.
                myViewModel.getConcert(true)

                val mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext)
                val isShowFollowedStars = mPreferences.getBoolean("PK_IS_SHOW_STARS",false)
                val userId = mPreferences.getInt("PK_USER_ID",0)
                myViewModel.getBanner(true, userId, 4,1,10)
                // The followed-stars row is fetched only when the stored setting enables it.
                if (isShowFollowedStars) myViewModel.getStarOnly(true, userId)
            }
        })

        myViewModel.getConcert(isFetch = false).observe(this, Observer {
            // The loading view is hidden on every emission, including null.
            mLoadingLayout1.showContent()
            if (it != null) {
                val oldSize = mList.size
                mList.addAll(it)
                // With 5 rows present and 3 concerts, for example, positions 5 to 7 are reported
                // as inserted.
                mAdapter.notifyItemRangeInserted(oldSize, it.size)

                // The ad result only patches an existing row, while nearby products are appended;
                // fans are requested after nearby products so that they come last.
                myViewModel.getShopAd(true)
                myViewModel.getNearbyProduct(true)
            }
        })

        myViewModel.getNearbyProduct(isFetch = false).observe(this, Observer {
            if (it != null) {
                val oldSize = mList.size
                mList.addAll(it)
                mAdapter.notifyItemRangeInserted(oldSize, it.size)

                myViewModel.getFan(true)
            }
        })

        myViewModel.getFan(isFetch = false).observe(this, Observer {
            if (it != null) {
                val oldSize = mList.size
                mList.addAll(it)
                mAdapter.notifyItemRangeInserted(oldSize, it.size)
            }
        })

        myViewModel.getShopAd(false).observe(this, Observer {
            if (it != null) {
                // layout id 3 is the ad row
                val shop = mList.firstOrNull { it.layoutId == 3 }
                if (shop != null) {
                    shop.adList = it
                    mAdapter.notifyItemChanged(mList.indexOf(shop))
                }
            }
        })

        myViewModel.getStarOnly(isFetch = false, userId = 0).observe(this, Observer {
            if (it != null) {
                if(mList.isNotEmpty()){
                    // With no header yet, a new layout-8 row holding the star list is built with
                    // placeholder fields and inserted at position 0.
                    if (mList.first().layoutId != 8) {
                        val shop = Shop(8, listOf(), listOf(), "", "", "", "", 0.0, 0.0, FansAid.Companion.AidState.UNSTARTED, "", "", it, 0, 0, "", 0.0,"","",false, false)
                        mList.add(0, shop)
                        mAdapter.notifyItemInserted(0)
                        mHasScrolled = true
                    } else {
                        // An existing header keeps its position; only its star list is swapped
                        // before scrolling.
                        val shop = mList.first()
                        shop.starList = it
                        mAdapter.notifyItemChanged(0)
                        autoScroll()
                    }
                }else{
                    // An empty list gets no header, but the flag is still set.
                    mHasScrolled = true
                }
            }
        })

        myViewModel.getBanner(false, 0, 0,0,0).observe(this, Observer {
            // A banner response is used only when it reports success and carries data.
            if (it != null && it.success && it.data != null) {
                val data = it.data

                // Models are mapped to ShopBanner in the background; onPostExecute runs on the
                // main thread, where mList and the adapter are touched.
                object : AsyncTask<List<GetAdsForAppModel>, Void, List<ShopBanner>>() {
                    override fun doInBackground(vararg params: List<GetAdsForAppModel>): List<ShopBanner> {
                        val list = mutableListOf<ShopBanner>()
                        params[0]?.let {
                            it.forEach {
                                it?.let { banner ->
                                    val bannerId = banner.adid
                                    val imgUrl = banner.imgUrl ?: ""
                                    // Link type 1 is a nearby product, 2 a concert and 3 a fans
                                    // aid; any other value, including unknown ones, maps to a
                                    // music meeting.
                                    val productType = when (banner.linkProductType) {
                                        1 -> LaunchAdBanner.Companion.AdProductType.NEARBY_PRODUCT
                                        2 -> LaunchAdBanner.Companion.AdProductType.CONCERT
                                        3 -> LaunchAdBanner.Companion.AdProductType.FANS_AID
                                        else -> LaunchAdBanner.Companion.AdProductType.MUSIC_MEETING
                                    }
                                    val mProductId = banner.linkContentId
                                    val mProductVersionId = banner.linkProductVersion
                                    list.add(ShopBanner(bannerId, imgUrl, productType, mProductId, mProductVersionId))
                                }
                            }
                        }
                        return list
                    }

                    override fun onPostExecute(result: List<ShopBanner>?) {
                        if (result != null) {
                            // layout id 1 is the banner row
                            val shop = mList.firstOrNull { it.layoutId == 1 }
                            if (shop != null) {
                                shop.imgList = result
                                mAdapter.notifyItemChanged(mList.indexOf(shop))
                            }
                        }
                    }
                }.execute(data)
            }
        })
        // Stored only after every observer is registered.
        mViewModel = myViewModel

        mImgBtnSearch = mView.findViewById(R.id.imgBtnSearch)
        mImgBtnSearch.setOnClickListener(this)

        mReceiver = MyReceiver()
        val filter = IntentFilter()
        filter.addAction("com.caldalix.eentertainment.ON_FOLLOW_STAR")
        filter.addAction("com.caldalix.eentertainment.ON_UNFOLLOW_STAR")
        filter.addAction("com.caldalix.eentertainment.ON_IS_SHOW_STARS_EDIT")
        // Registered with the local broadcast manager here and unregistered in onDestroy, so
        // events reach only this fragment while it exists.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver,filter)

    }


    override fun onClick(v: View?) {
        if (v?.id == R.id.imgBtnSearch) {
            val intent = Intent(mContext, SearchActivity::class.java)
            // Passes search type 0 to the search screen.
            intent.putExtra("SEARCH_TYPE", 0)
            mContext.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)
    }
}
