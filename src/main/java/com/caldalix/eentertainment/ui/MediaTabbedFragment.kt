/*
 * Hosts a tabbed media screen with three child pages under a scrollable layout, with an ad banner
 * at the top and two small popup panels. handleViews binds the views, sizes the banner and
 * subscribes BannerObserver to the view model's banner LiveData. It also registers a local
 * broadcast receiver, which onDestroy unregisters. Each banner response goes from BannerObserver
 * to a BannerLoadTask, which maps it to MediaBanner items off the main thread and then fills the
 * banner. Clicks toggle the popups, send local broadcasts, open search, or change the sort order
 * of the page at index 2 and reload it.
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
import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.listener.OnItemClickListener
import com.cpoopc.scrollablelayoutlib.ScrollableHelper
import com.cpoopc.scrollablelayoutlib.ScrollableLayout
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.MediaBanner
import com.caldalix.eentertainment.data.net.GetAdsForAppModel
import com.caldalix.eentertainment.data.net.GetAdsForAppResponse
import com.caldalix.eentertainment.data.viewmodel.MediaTabbedFragmentViewModel
import com.caldalix.eentertainment.ui.common.fragment.TabBaseFragment

import java.util.ArrayList

class MediaTabbedFragment : TabBaseFragment(), View.OnClickListener {

    /**
     * Created in handleViews, so refresh, and everything that reaches it, must not run before
     * handleViews.
     */
    private lateinit var mViewModel: MediaTabbedFragmentViewModel
    private lateinit var mScrollableLayout: ScrollableLayout
    private lateinit var mConvenientBanner: ConvenientBanner<MediaBanner>
    private lateinit var mFabChat: ImageButton
    private lateinit var mImgBtnSearch: ImageButton
    private lateinit var mCommonTextOrImg2: LinearLayout
    private lateinit var mTxtPostText: TextView
    private lateinit var mTxtPostImage: TextView
    private lateinit var mCommonTopicSort2: CardView
    private lateinit var mTxtSortTime: TextView
    private lateinit var mTxtSortHot: TextView
    private lateinit var mCommonTopicSort: TextView

    /**
     * Registered in handleViews and unregistered in onDestroy; both calls use the same instance.
     */
    private lateinit var mReceiver: MyReceiver

    override fun getLayoutId(): Int {
        return R.layout.fragment_media_tabbed
    }

    override fun initColors() {
        mNormalColor = "#858585"
        mSelectedColor = "#070b34"
    }

    override fun setIndicatorWidth() {
        mIndicatorWidth = 15.0
    }

    override fun setTextSize() {
        mTextSize = 14.0f
    }

    /**
     * The titles and fragments are added in the same order, so tab index n shows mFragmentList[n].
     * Index 2 is the page that pageChange and the sort clicks treat specially.
     */
    override fun initTitleAndFragmentList() {
        mTitleList.addAll(listOf("新 闻", "专 访", "话 题"))
        mFragmentList.add(NewsFragment())
        mFragmentList.add(InterviewFragment())
        mFragmentList.add(TopicFragment())
    }

    override fun handleViews() {
        mScrollableLayout = mView.findViewById(R.id.scrollable_layout)
        mConvenientBanner = mView.findViewById(R.id.convenientBanner)
        mFabChat = mView.findViewById(R.id.fabChat)
        mImgBtnSearch = mView.findViewById(R.id.imgBtnSearch)
        mCommonTextOrImg2 = mView.findViewById(R.id.commonTextOrImg2)
        mTxtPostText = mView.findViewById(R.id.txtPostText)
        mTxtPostImage = mView.findViewById(R.id.txtPostImage)
        mCommonTopicSort2 = mView.findViewById(R.id.commonTopicSort2)
        mTxtSortTime = mView.findViewById(R.id.txtSortTime)
        mTxtSortHot = mView.findViewById(R.id.txtSortHot)
        mCommonTopicSort = mView.findViewById(R.id.commonTopicSort)

        // The scroll container starts as the first page. Each child fragment must implement
        // ScrollableContainer, or this cast and the one in pageChange throw ClassCastException.
        mScrollableLayout.helper.setCurrentScrollableContainer(mFragmentList[0] as ScrollableHelper.ScrollableContainer)

        // Banner height follows the screen width and the banner image aspect ratio
        val height = (resources.displayMetrics.widthPixels / ASPECT_RATIO_BANNER).toInt()
        // The banner height is the screen width divided by the ratio. For example, 1080 /
        // 1.9867374 ≈ 543.6, which toInt truncates to 543 px.
        val layoutParams = mConvenientBanner.layoutParams
        layoutParams.height = height
        mConvenientBanner.layoutParams = layoutParams

        mViewModel = ViewModelProviders.of(this).get(MediaTabbedFragmentViewModel::class.java)
        // This is the only observer registered on banner data. The initial request uses false and
        // zeros; later requests come from refresh.
        mViewModel.getBanner(false, 0, 0, 0, 0).observe(this, BannerObserver(this))

        mFabChat.setOnClickListener(this)
        mImgBtnSearch.setOnClickListener(this)
        mTxtPostText.setOnClickListener(this)
        mTxtPostImage.setOnClickListener(this)
        mTxtSortTime.setOnClickListener(this)
        mTxtSortHot.setOnClickListener(this)
        mCommonTopicSort.setOnClickListener(this)

        mReceiver = MyReceiver()
        val filter = IntentFilter()
        filter.addAction("com.caldalix.eentertainment.REFRESH_MEDIA")
        // The receiver only reacts to the REFRESH_MEDIA action added to the filter above.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter)
    }

    override fun pageChange(position: Int) {
        // Scrolling is handed to the newly shown page, so the outer layout tracks that page's
        // list.
        mScrollableLayout.helper.setCurrentScrollableContainer(mFragmentList[position] as ScrollableHelper.ScrollableContainer)
        // The chat button and the sort button show only on page 2. Both popups are closed on every
        // page switch, so no panel stays open over the wrong page.
        mFabChat.visibility = if (position == 2) View.VISIBLE else View.GONE
        mCommonTextOrImg2.visibility = View.GONE
        mCommonTopicSort2.visibility = View.GONE
        mCommonTopicSort.visibility = if (position == 2) View.VISIBLE else View.GONE
    }

    override fun getDataFromServer() {
        refresh()
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        when (v?.id) {
            R.id.fabChat -> {
                // If the user is not logged in, isLogin sends the login broadcast and the post
                // panel stays as it is.
                if (isLogin()) {
                    // The sort panel is closed first, so the two popups are never open together.
                    mCommonTopicSort2.visibility = View.GONE
                    if (mCommonTextOrImg2.visibility == View.VISIBLE) {
                        mCommonTextOrImg2.visibility = View.GONE
                    } else {
                        mCommonTextOrImg2.visibility = View.VISIBLE
                    }
                }
            }
            R.id.imgBtnSearch -> {
                val intent = Intent(mContext, SearchActivity::class.java)
                intent.putExtra("SEARCH_TYPE", 2)
                mContext.startActivity(intent)
            }
            R.id.txtPostText -> {
                // The panel is hidden before the broadcast; the posting itself is handled by
                // whoever receives the action.
                mCommonTextOrImg2.visibility = View.GONE
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(android.content.Intent("com.caldalix.eentertainment.ON_HOME_TEXT_TOPIC_CLICK"))
            }
            R.id.txtPostImage -> {
                mCommonTextOrImg2.visibility = View.GONE
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(android.content.Intent("com.caldalix.eentertainment.ON_HOME_IMAGE_TOPIC_CLICK"))
            }
            R.id.txtSortTime -> {
                mCommonTopicSort2.visibility = View.GONE
                // This cast relies on the order set in initTitleAndFragmentList. The sort type is
                // set before refresh so the reload uses the new value.
                val topicFragment = mFragmentList[2] as TopicFragment
                topicFragment.mSortType = 1
                topicFragment.refresh()
            }
            R.id.txtSortHot -> {
                mCommonTopicSort2.visibility = View.GONE
                val topicFragment = mFragmentList[2] as TopicFragment
                topicFragment.mSortType = 3
                topicFragment.refresh()
            }
            R.id.commonTopicSort -> {
                // This mirrors the chat button: the post panel closes, then the sort panel
                // toggles.
                mCommonTextOrImg2.visibility = View.GONE
                if (mCommonTopicSort2.visibility == View.VISIBLE) {
                    mCommonTopicSort2.visibility = View.GONE
                } else {
                    mCommonTopicSort2.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * A stored user id above 0 counts as logged in; a missing key reads as 0. Returning false has
     * the side effect of asking for login through a local broadcast.
     */
    private fun isLogin(): Boolean {
        val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
        if (userId > 0) {
            return true
        } else {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(android.content.Intent("com.caldalix.eentertainment.PERSONAL_CENTER_LOGIN"))
        }
        return false
    }

    /**
     * The returned LiveData is not observed here, so the banner updates only through the observer
     * attached in handleViews.
     */
    private fun refresh() {
        val userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
        mViewModel.getBanner(true, userId, 3, 1, 10)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)
    }

    /**
     * An inner class, so refresh() runs on this fragment's view model and preferences.
     */
    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.REFRESH_MEDIA" -> refresh()
            }
        }
    }

    /**
     * Acts only when the response is non-null, marked successful and carries a non-null data list;
     * any other response leaves the banner unchanged.
     */
    private class BannerObserver(val fragment: MediaTabbedFragment) : Observer<GetAdsForAppResponse> {
        override fun onChanged(obj: GetAdsForAppResponse?) {
            if (obj != null && obj?.success!!) {
                val modelList = obj.data
                if (modelList != null) {
                    BannerLoadTask(this).execute(modelList)
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class BannerLoadTask(val observer: BannerObserver) : AsyncTask<List<GetAdsForAppModel>?, Void, List<MediaBanner>>() {

        /**
         * Null entries in the model list are skipped, and a missing image URL becomes an empty
         * string. A null list yields an empty result rather than null.
         */
        override fun doInBackground(vararg params: List<GetAdsForAppModel>?): List<MediaBanner> {
            val localList = ArrayList<MediaBanner>()
            val modelList = params[0]
            if (modelList != null) {
                for (model in modelList) {
                    if (model != null) {
                        localList.add(MediaBanner(model.linkContentId, model.imgUrl ?: ""))
                    }
                }
            }
            return localList
        }

        /**
         * Runs on the main thread, so it can touch the banner view. It sets the pages, the click
         * handler and the two indicator drawables in one chain.
         */
        override fun onPostExecute(result: List<MediaBanner>?) {
            if (result != null) {
                observer.fragment.mConvenientBanner.setPages(BannerHolderCreator, result)
                        .setOnItemClickListener(BannerClickListener(result, this))
                        .setPageIndicator(intArrayOf(R.drawable.banner_dot_normal, R.drawable.banner_dot_focus))
            }
        }
    }

    /**
     * Clicks index into the same list passed to setPages, so the positions match the pages shown.
     * The listener reaches the fragment through task, then observer.
     */
    private class BannerClickListener(private val bannerList: List<MediaBanner>, private val task: BannerLoadTask) : OnItemClickListener {
        override fun onItemClick(position: Int) {
            task.observer.fragment.startActivity(Intent(task.observer.fragment.mContext, NewsDetailActivity::class.java).putExtra("CONTENT_ID", bannerList[position].id))
        }
    }

    /**
     * A single stateless object that creates a new holder for each banner page.
     */
    private object BannerHolderCreator : CBViewHolderCreator<Any> {
        override fun createHolder(): MediaBanner.Companion.BannerHolder {
            return MediaBanner.Companion.BannerHolder()
        }
    }

    companion object {
        /**
         * The banner's width-to-height ratio used in handleViews.
         */
        private const val ASPECT_RATIO_BANNER = 1.9867374f
    }
}
