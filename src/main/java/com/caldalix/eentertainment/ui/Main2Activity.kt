/*
 * Hosts a five-page bottom-tab pager and a blurred overlay with buttons for starting a text or
 * image post, and offers an upgrade when a newer build is published. onCreate works in order: it
 * observes the view model's version data, binds views, builds the pager, registers a local
 * broadcast receiver, starts deleting the external cache in the background, and then calls
 * getVersion(true). Broadcasts from the pages reach MyReceiver, which opens login, shows the
 * overlay or opens a post editor, and onDestroy unregisters it. mLastTime is shared by onCreate
 * and the tab listener to throttle tab events.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import com.chaychan.library.BottomBarLayout
import com.github.mmin18.widget.RealtimeBlurView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.viewmodel.Main2ActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.BaseActivity
import com.caldalix.ui.showToast
import com.caldalix.ui.view.NoSlidingViewPaper
import com.caldalix.util.ActivityCollector
import com.caldalix.util.AppUtils
import com.caldalix.util.FileUtils

class Main2Activity : BaseActivity(), View.OnClickListener {

    companion object {
        private const val TAG = "Main2Activity"
    }

    /**
     * Kept so onCreate can call getVersion again after the observer is attached.
     */
    private lateinit var mViewModel: Main2ActivityViewModel

    /**
     * Overlay holding the post buttons; always shown and hidden together with the blur view.
     */
    private lateinit var mTextOrImg: ConstraintLayout
    private lateinit var mFabBack: FloatingActionButton
    private lateinit var mFabImg: FloatingActionButton
    private lateinit var mFabText: FloatingActionButton

    /**
     * Pages by tab index; instantiateItem overwrites entries with the instances the fragment
     * manager actually attaches, so the casts in the tab listener reach live fragments.
     */
    private val mFragmentList = ArrayList<Fragment>()
    private lateinit var mFragmentPagerAdapter: FragmentPagerAdapter

    /**
     * Time in milliseconds of the last accepted tab event.
     */
    private var mLastTime: Long = 0

    private lateinit var mReceiver: MyReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_2)

        val viewModel = ViewModelProviders.of(this)[Main2ActivityViewModel::class.java]
        // Null values are ignored, and the dialog appears only when the remote versionCode is
        // strictly greater than the installed one: 12 against 11 shows it, 11 against 11 does not.
        viewModel.getVersion(false).observe(this, Observer {
            it ?: return@Observer

            val currentVersion = AppUtils.getVersionCode(this)
            val latestVersion = it.versionCode
            val packageUrl = it.packageUrl
            if (latestVersion > currentVersion) {
                AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("发现新版本" + it.versionNum + "，请升级")
                        .setPositiveButton("去升级") { _, _ -> update(packageUrl) }
                        .setNegativeButton("以后再说") { _, _ -> }
                        .show()
            }
        })

        mViewModel = viewModel
        mTextOrImg = findViewById(R.id.textOrImg)
        mFabBack = findViewById(R.id.fabBack)
        mFabImg = findViewById(R.id.fabImg)
        mFabText = findViewById(R.id.fabText)

        initViewPager()

        findViewById<RealtimeBlurView>(R.id.blurView)
                .setOnClickListener(this)
        mFabBack.setOnClickListener(this)
        mFabImg.setOnClickListener(this)
        mFabText.setOnClickListener(this)

        // Created before registration because onDestroy unregisters this same instance.
        mReceiver = MyReceiver()

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.caldalix.eentertainment.PERSONAL_CENTER_LOGIN")
        intentFilter.addAction("com.caldalix.eentertainment.ON_HOME_TOPIC_CLICK")
        intentFilter.addAction("com.caldalix.eentertainment.ON_HOME_TEXT_TOPIC_CLICK")
        intentFilter.addAction("com.caldalix.eentertainment.ON_HOME_IMAGE_TOPIC_CLICK")
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter)

        clearCache()

        // Stamping the time here makes the tab listener drop any selection within the first two
        // seconds after creation.
        mLastTime = System.currentTimeMillis()

        // Called after the observer above is attached, so whatever this publishes reaches it.
        mViewModel.getVersion(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
    }

    /**
     * With the overlay hidden, back calls ActivityCollector.finishAll; with it shown, back only
     * closes the overlay.
     */
    override fun onBackPressed() {
        val blurView = findViewById<RealtimeBlurView>(R.id.blurView)
        if (blurView.visibility != View.VISIBLE)
            ActivityCollector.finishAll()
        else
            hideBlur()
    }

    private fun initViewPager() {
        mFragmentList.add(MediaTabbedFragment())
        mFragmentList.add(ShopHeaderPopsUpFragment())
        mFragmentList.add(EHeaderPopsUpFragment())
        mFragmentList.add(MHeaderPopsUpFragment())
        mFragmentList.add(PersonalCenterFragment())

        mFragmentPagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = mFragmentList[position]
            // After recreation the manager can return a restored fragment without calling getItem,
            // so the list is updated to point at it.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position) as Fragment
                mFragmentList[position] = fragment
                return fragment
            }
            override fun getCount(): Int = mFragmentList.size
        }

        findViewById<NoSlidingViewPaper>(R.id.viewPaper1).apply {
            adapter = mFragmentPagerAdapter
            // A limit of size - 1, here 4, keeps all five pages alive while switching tabs.
            offscreenPageLimit = mFragmentList.size - 1
        }
        findViewById<BottomBarLayout>(R.id.bnv1)
                .setViewPager(findViewById(R.id.viewPaper1))

        findViewById<BottomBarLayout>(R.id.bnv1)
                .apply {
                    // Starts on the third tab, index 2.
                    setCurrentItem(2)
                }
        findViewById<BottomBarLayout>(R.id.bnv1)
                .setOnItemSelectedListener { _, selected, tabIndex ->
                    val time = System.currentTimeMillis()
                    // An event 1500 ms after mLastTime is dropped and leaves mLastTime unchanged;
                    // one 2500 ms after is accepted and restamps it.
                    if (time - mLastTime < 2000) {
                        return@setOnItemSelectedListener
                    }
                    mLastTime = time
                    // Refresh runs only when both reported indices match; tab 0 is refreshed by
                    // broadcast, tabs 1 to 3 through their stored fragments, and tab 4 has no
                    // case.
                    if (tabIndex == selected) {
                        when (tabIndex) {
                            0 -> {
                                LocalBroadcastManager.getInstance(this@Main2Activity)
                                        .sendBroadcast(Intent("com.caldalix.eentertainment.REFRESH_MEDIA"))
                            }
                            1 -> {
                                val fragment = mFragmentList[1] as ShopHeaderPopsUpFragment
                                fragment.refresh()
                            }
                            2 -> {
                                val fragment = mFragmentList[2] as EHeaderPopsUpFragment
                                fragment.refresh()
                            }
                            3 -> {
                                val fragment = mFragmentList[3] as MHeaderPopsUpFragment
                                fragment.refresh()
                            }
                        }
                    }
                }
    }

    /**
     * Blur view clicks match no branch, so they have no effect here; the post buttons open the
     * editor before hiding the overlay.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fabBack -> hideBlur()
            R.id.fabImg -> {
                openPostImage()

                hideBlur()
            }
            R.id.fabText -> {
                openPostText()

                hideBlur()
            }
        }
    }

    private fun hideBlur() {
        mTextOrImg.visibility = View.GONE
        findViewById<RealtimeBlurView>(R.id.blurView)
                .visibility = View.GONE
    }

    private fun clearCache() {
        object : AsyncTask<Unit, Unit, Unit>() {
            override fun doInBackground(vararg params: Unit?) {
                // Returns without deleting when there is no external cache directory; the
                // anonymous task keeps a reference to this activity until it finishes.
                FileUtils.deleteDir(externalCacheDir?.path ?: return)
            }
        }.execute()
    }

    /**
     * Opens the text editor with fixed extras 0, 0 and 1; it slides up while this screen stays
     * still.
     */
    private fun openPostText() {
        val intent = Intent(this, EditTopicTextActivity::class.java)
        intent.putExtra("STAR_ID", 0)
        intent.putExtra("POST_ENTRY", 0)
        intent.putExtra("RELATED_TYPE", 1)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
    }

    /**
     * Same extras and transition as openPostText, but opens the image editor.
     */
    private fun openPostImage() {
        val intent = Intent(this, EditTopicImgActivity::class.java)
        intent.putExtra("STAR_ID", 0)
        intent.putExtra("POST_ENTRY", 0)
        intent.putExtra("RELATED_TYPE", 1)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
    }

    /**
     * A null or blank URL shows a toast; otherwise the URL goes out as an ACTION_VIEW intent for
     * another app to handle.
     */
    internal fun update(url: String?) {
        if (url.isNullOrBlank())
            showToast(this, "获取安装包失败")
        else
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Inner so it can start activities and change this activity's views; it only receives the four
     * actions registered in onCreate.
     */
    inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Null intents or contexts are ignored.
            intent ?: return
            context ?: return

            when (intent.action) {
                "com.caldalix.eentertainment.PERSONAL_CENTER_LOGIN" -> {
                    Intent(this@Main2Activity, LoginActivity::class.java)
                            .run {
                                startActivity(this)
                                overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
                            }
                }
                "com.caldalix.eentertainment.ON_HOME_TOPIC_CLICK" -> {
                    // Shows the overlay; back, fabBack or choosing a post type hides it again.
                    findViewById<RealtimeBlurView>(R.id.blurView).visibility = View.VISIBLE
                    mTextOrImg.visibility = View.VISIBLE
                }
                "com.caldalix.eentertainment.ON_HOME_TEXT_TOPIC_CLICK" -> {
                    openPostText()
                }
                "com.caldalix.eentertainment.ON_HOME_IMAGE_TOPIC_CLICK" -> {
                    openPostImage()
                }
            }
        }
    }
}
