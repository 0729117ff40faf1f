/*
 * A launch screen that fetches advertisements through a view model, shows them, and counts down to
 * the main screen. Two observers, one for getBanner and one for getBanner2, each convert network
 * ad models into LaunchAdBanner objects on an AsyncTask, replace mAdList and call loadBanner.
 * loadBanner then shows either a single image or a pager, depending on how many ads there are. A
 * Handler-posted runnable lowers the countdown every 1300 ms and updates the skip label. Skip and
 * ad clicks check the shared mIsMyRunnableActive flag and cancel any pending tick before
 * navigating and finishing.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.LaunchAdBanner
import com.caldalix.eentertainment.data.net.GetAdsForAppModel
import com.caldalix.eentertainment.data.viewmodel.Splash2ActivityViewModel

import spencerstudios.com.bungeelib.Bungee

class Splash2Activity : AppCompatActivity(), View.OnClickListener {

    /**
     * Assigned in onCreate; being lateinit, any access before that throws.
     */
    private lateinit var mViewModel: Splash2ActivityViewModel
    /**
     * Pager used only when two or more ads are loaded.
     */
    private lateinit var mBanner: ConvenientBanner<LaunchAdBanner>
    /**
     * Shared by both observers and the click handlers; each successful parse replaces its
     * contents, so it holds whichever response was converted last.
     */
    val mAdList = ArrayList<LaunchAdBanner>()

    /**
     * Read from the default shared preferences, staying 0 when no value is stored.
     */
    private var mUserId = 0
    /**
     * Remaining ticks shown in the skip label; starting at 3 with 1300 ms per tick, the main
     * screen opens about 3.9 s after start unless the user leaves first.
     */
    private var mCountdown = 3
    /**
     * Created with the activity on the main thread, so posted ticks run there and may update
     * views.
     */
    private val mHandler = Handler()
    /**
     * True only while a tick is posted and not yet run, so cancellation happens only when
     * something is pending.
     */
    private var mIsMyRunnableActive = false
    private val mRunnable = MyRunnable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_2)

        val defSP = PreferenceManager.getDefaultSharedPreferences(this@Splash2Activity)
        mUserId = defSP.getInt("PK_USER_ID", 0)

        mViewModel = ViewModelProviders.of(this).get(Splash2ActivityViewModel::class.java)

        // Observing with this activity as owner means values arrive only while it is started and
        // stop after it is destroyed.
        mViewModel.getBanner(false, 0,0,0,0)
                .observe(this,  android.arch.lifecycle.Observer { result ->
                    if (result != null && result.success) {
                        val adList = result.data
                        if (adList != null) {
                            // Parsing runs off the main thread, while onPostExecute runs on the
                            // main thread, so mAdList and the views are only changed there.
                            object : AsyncTask<List<GetAdsForAppModel?>?, Void, List<LaunchAdBanner>>() {
                                override fun doInBackground(vararg params: List<GetAdsForAppModel?>?): List<LaunchAdBanner> {
                                    val parsedList = ArrayList<LaunchAdBanner>()
                                    val models = params[0]
                                    if (models != null) {
                                        for (ad in models) {
                                            if (ad != null) {
                                                val adId = ad.adid
                                                // A missing image URL becomes an empty string so
                                                // LaunchAdBanner always receives a non-null value.
                                                val img = ad.imgUrl ?: ""
                                                // Only content type 1 counts as a product; any other
                                                // value, such as 2 or null, yields ARTICLE.
                                                val type = if (ad.linkContentType == 1) LaunchAdBanner.Companion.AdType.PRODUCT else LaunchAdBanner.Companion.AdType.ARTICLE
                                                // Codes 1 to 3 map to their own product types; any
                                                // other code, for example 0 or 7, falls to
                                                // MUSIC_MEETING.
                                                val productType = when (ad.linkProductType) {
                                                    1 -> LaunchAdBanner.Companion.AdProductType.NEARBY_PRODUCT
                                                    2 -> LaunchAdBanner.Companion.AdProductType.CONCERT
                                                    3 -> LaunchAdBanner.Companion.AdProductType.FANS_AID
                                                    else -> LaunchAdBanner.Companion.AdProductType.MUSIC_MEETING
                                                }
                                                val contentId = ad.linkContentId
                                                val version = ad.linkProductVersion

                                                val adBanner = LaunchAdBanner(adId, img, type, productType, contentId, version)
                                                parsedList.add(adBanner)
                                            }
                                        }
                                    }
                                    return parsedList
                                }

                                /**
                                 * Clearing before adding makes a later response replace the list
                                 * rather than append to it; loadBanner then picks the layout
                                 * again.
                                 */
                                override fun onPostExecute(result: List<LaunchAdBanner>?) {
                                    if (result != null) {
                                        mAdList.clear()
                                        mAdList.addAll(result)
                                        loadBanner()
                                    }
                                }
                            }.execute(adList)
                        }
                    }
                })

        // Same conversion as above for the second source; if both succeed, the list converted last
        // wins.
        mViewModel.getBanner2(false)
                .observe(this,  android.arch.lifecycle.Observer { result ->
                    if (result != null && result.success) {
                        val adList = result.data
                        if (adList != null) {
                            object : AsyncTask<List<GetAdsForAppModel?>?, Void, List<LaunchAdBanner>>() {
                                override fun doInBackground(vararg params: List<GetAdsForAppModel?>?): List<LaunchAdBanner> {
                                    val parsedList = ArrayList<LaunchAdBanner>()
                                    val models = params[0]
                                    if (models != null) {
                                        for (ad in models) {
                                            if (ad != null) {
                                                val adId = ad.adid
                                                val img = ad.imgUrl ?: ""
                                                val type = if (ad.linkContentType == 1) LaunchAdBanner.Companion.AdType.PRODUCT else LaunchAdBanner.Companion.AdType.ARTICLE
                                                val productType = when (ad.linkProductType) {
                                                    1 -> LaunchAdBanner.Companion.AdProductType.NEARBY_PRODUCT
                                                    2 -> LaunchAdBanner.Companion.AdProductType.CONCERT
                                                    3 -> LaunchAdBanner.Companion.AdProductType.FANS_AID
                                                    else -> LaunchAdBanner.Companion.AdProductType.MUSIC_MEETING
                                                }
                                                val contentId = ad.linkContentId
                                                val version = ad.linkProductVersion

                                                val adBanner = LaunchAdBanner(adId, img, type, productType, contentId, version)
                                                parsedList.add(adBanner)
                                            }
                                        }
                                    }
                                    return parsedList
                                }

                                override fun onPostExecute(result: List<LaunchAdBanner>?) {
                                    if (result != null) {
                                        mAdList.clear()
                                        mAdList.addAll(result)
                                        loadBanner()
                                    }
                                }
                            }.execute(adList)
                        }
                    }
                })

        // Found before any observer callback can run, because LiveData delivers values only after
        // the activity has started.
        mBanner = findViewById(R.id.banner)

        // Shows the starting count before the first tick fires.
        setCountdownText()
        startTimer()

        mViewModel.getBanner2(true)

        // The same view acts as the countdown label and the skip button.
        val txtSkip: TextView = findViewById(R.id.txtSkip)
        txtSkip.setOnClickListener(this)
        findViewById<ImageView>(R.id.imgMain).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.txtSkip -> {
                // Removing the pending tick keeps it from opening Main2Activity a second time
                // after the user skipped.
                if (mIsMyRunnableActive) {
                    mIsMyRunnableActive = false
                    mHandler.removeCallbacks(mRunnable)
                }
                startActivity(Intent(this, Main2Activity::class.java))
                Bungee.fade(this@Splash2Activity)
                finish()
            }
            R.id.imgMain -> {
                // A tap on the single image opens the first ad; with an empty list the tap does
                // nothing.
                if (mAdList.size > 0) {
                    goToAdDetail(mAdList[0])
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending tick so it cannot run against an activity that has already been
        // destroyed.
        if (mIsMyRunnableActive) {
            mHandler.removeCallbacks(mRunnable)
        }
    }

    private fun setCountdownText() {
        val txtCountdown: TextView = findViewById(R.id.txtSkip)
        // The label is a fixed prefix followed by the count in parentheses; with a count of 2 it
        // ends in "(2)".
        txtCountdown.text = "跳过($mCountdown)"
    }

    private fun startTimer() {
        // The flag is set right after posting so that the cancel paths know a tick is pending.
        mHandler.postDelayed(mRunnable, 1300)
        mIsMyRunnableActive = true
    }

    internal fun loadBanner() {
        // Stops an AsyncTask that finishes late from touching views of an activity that is
        // finishing.
        if (isFinishing) return
        // With zero ads the layout stays exactly as inflated.
        when (mAdList.size) {
            0 -> {

            }
            1 -> {
                // INVISIBLE hides the pager but keeps its space in the layout, while the single
                // image is shown and loaded by Glide.
                findViewById<ConvenientBanner<*>>(R.id.banner).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.imgMain).visibility = View.VISIBLE
                Glide.with(this)
                        .load(mAdList[0].img)
                        .into(findViewById<ImageView>(R.id.imgMain))
            }
            else -> {
                findViewById<ConvenientBanner<*>>(R.id.banner).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imgMain).visibility = View.GONE
                // The pages come from mAdList itself, so the clicked position indexes straight
                // into the same list.
                mBanner.setPages(
                        CBViewHolderCreator<LaunchAdBanner.Companion.BannerHolder> { LaunchAdBanner.Companion.BannerHolder() }, mAdList
                ).setOnItemClickListener { position ->
                    val ad = mAdList[position]
                    goToAdDetail(ad)
                }.setPageIndicator(intArrayOf(R.drawable.banner_dot_normal, R.drawable.banner_dot_focus))
                // Looping is off, so paging stops at the last ad instead of wrapping around.
                mBanner.setCanLoop(false)
            }
        }
    }

    /**
     * The countdown is cancelled first, so a tick cannot also open the main screen; the user goes
     * straight to the detail screen and the splash closes.
     */
    private fun goToAdDetail(ad: LaunchAdBanner) {
        if (mIsMyRunnableActive) {
            mIsMyRunnableActive = false

            mHandler.removeCallbacks(mRunnable)
        }

        when (ad.adType) {
            LaunchAdBanner.Companion.AdType.ARTICLE -> {
                val intent = Intent(this@Splash2Activity, NewsDetailActivity::class.java)
                // Articles open with their content id and IS_FREE set to true.
                intent.putExtra("CONTENT_ID", ad.contentId)
                intent.putExtra("IS_FREE", true)
                startActivity(intent)
            }

            LaunchAdBanner.Companion.AdType.PRODUCT -> {
                when (ad.adProductType) {
                    LaunchAdBanner.Companion.AdProductType.NEARBY_PRODUCT -> {
                        val intent = Intent(this@Splash2Activity, NearbyProductDetailActivity::class.java)
                        intent.putExtra("PRODUCT_ID", ad.contentId)
                        intent.putExtra("VERSION", ad.productVersion)
                        startActivity(intent)
                    }

                    LaunchAdBanner.Companion.AdProductType.CONCERT -> {
                        val intent = Intent(this@Splash2Activity, ConcertDetailActivity::class.java)
                        intent.putExtra("PRODUCT_ID", ad.contentId)
                        intent.putExtra("VERSION", ad.productVersion)
                        startActivity(intent)
                    }

                    LaunchAdBanner.Companion.AdProductType.FANS_AID -> {
                        val intent = Intent(this@Splash2Activity, FansAidDetailActivity::class.java)
                        intent.putExtra("PRODUCT_ID", ad.contentId)
                        intent.putExtra("VERSION", ad.productVersion)
                        startActivity(intent)
                    }

                    LaunchAdBanner.Companion.AdProductType.MUSIC_MEETING -> {
                        // Music meetings reuse the concert detail screen and are told apart only
                        // by ORDER_TYPE 4.
                        val intent = Intent(this@Splash2Activity, ConcertDetailActivity::class.java)
                        intent.putExtra("PRODUCT_ID", ad.contentId)
                        intent.putExtra("VERSION", ad.productVersion)
                        intent.putExtra("ORDER_TYPE", 4)
                        startActivity(intent)
                    }
                }
            }
        }
        // Finishing in every branch, even when no screen was started, removes the splash from the
        // back stack.
        finish()
    }

    // Ticks the skip countdown; opens the main screen once it reaches zero.
    inner class MyRunnable : Runnable {
        override fun run() {
            // The posted tick has now been used up, so the flag is cleared; startTimer sets it
            // again only if another tick is posted.
            mIsMyRunnableActive = false
            mCountdown--

            setCountdownText()

            // Trace from 3: the first run gives 2 and reposts, the second gives 1 and reposts, the
            // third gives 0 and opens the main screen; using <= also covers a count already at or
            // below 0.
            if (mCountdown <= 0) {
                val intent = Intent(this@Splash2Activity, Main2Activity::class.java)
                startActivity(intent)
                Bungee.fade(this@Splash2Activity)
                finish()
            } else {
                startTimer()
            }
        }
    }
}
