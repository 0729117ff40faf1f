/*
 * Hosts five pages in a ViewPager that a bottom navigation bar drives, plus an overlay with a blur
 * layer and buttons for posting text or images. onCreate binds the views, builds the pager, styles
 * and wires the navigation bar, then registers a local broadcast receiver. The receiver either
 * opens the login screen or shows the overlay. The overlay's buttons start an editor and close it,
 * and the back key also closes it before it can finish the activity. Tab changes move the pager,
 * and reselecting a tab asks that page to refresh.
 */
package com.caldalix.eentertainment.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.LocalBroadcastManager
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.ui.common.activity.BaseActivity
import com.caldalix.ui.util.BottomNavigationViewHelper
import com.caldalix.util.LogUtil

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), View.OnClickListener {
    // Pages in navigation order: 0 media, 1 shop, 2 e, 3 m, 4 personal center. The reselect
    // listener casts by these fixed indices, so reordering the list breaks those casts.
    private val mFragmentList = ArrayList<Fragment>()
    private lateinit var mFragmentPagerAdapter: FragmentPagerAdapter
    private lateinit var mFabBack: FloatingActionButton
    private lateinit var mFabImg: FloatingActionButton
    private lateinit var mFabText: FloatingActionButton
    // Assigned and registered in onCreate, then unregistered with the same instance in onDestroy.
    private lateinit var mReceiver: MyReceiver
    private lateinit var mTextOrImg: ConstraintLayout

    private val mTextOrImgDialog: TextOrImgDialog by lazy {
        TextOrImgDialog.newInstance(
            {
                //点击了文字
                val intent = Intent(this, EditTopicTextActivity::class.java)
                intent.putExtra("STAR_ID", 0)
                intent.putExtra("POST_ENTRY", 0)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
            }
        ) {
            //点击了图片
            val intent = Intent(this, EditTopicImgActivity::class.java)
            intent.putExtra("STAR_ID", 0)
            intent.putExtra("POST_ENTRY", 0)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // These ids resolve only after setContentView; blurView, bnv1 and viewPaper1 are reached
        // through synthetic accessors instead.
        mTextOrImg = findViewById(R.id.textOrImg)
        mFabBack = findViewById(R.id.fabBack)
        mFabImg = findViewById(R.id.fabImg)
        mFabText = findViewById(R.id.fabText)

        // initViewPager sets bnv1.selectedItemId before initBNV installs the selection listener,
        // so that first selection does not pass through the listener or swap in a checked icon.
        initViewPager()
        initBNV()

        blurView.setOnClickListener(this)
        mFabBack.setOnClickListener(this)
        mFabImg.setOnClickListener(this)
        mFabText.setOnClickListener(this)

        // Listens for two app-local actions: a login request and a home topic click that shows the
        // overlay.
        mReceiver = MyReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.caldalix.eentertainment.PERSONAL_CENTER_LOGIN")
        intentFilter.addAction("com.caldalix.eentertainment.ON_HOME_TOPIC_CLICK")
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is an inner class holding this activity, so it is removed here to stop it
        // outliving the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
    }

    private fun initViewPager() {
        mFragmentList.add(MediaTabbedFragment())
        mFragmentList.add(ShopHeaderPopsUpFragment())
        mFragmentList.add(EHeaderPopsUpFragment())
        mFragmentList.add(MHeaderPopsUpFragment())
        mFragmentList.add(PersonalCenterFragment())

        mFragmentPagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int) = mFragmentList[position]

            // When the FragmentManager already holds a fragment for this position, as after a
            // restore, the superclass returns that one without calling getItem. Writing it back
            // keeps mFragmentList[position] pointing at the fragment actually shown, which the
            // reselect refresh calls rely on.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position) as Fragment
                mFragmentList[position] = fragment
                return fragment
            }

            override fun getCount() = mFragmentList.size
        }

        viewPaper1.adapter = mFragmentPagerAdapter
        // With five pages, a limit of 4 keeps every page alive from any position, so switching
        // tabs does not recreate fragments.
        viewPaper1.offscreenPageLimit = 4
        // Starts on the middle page and selects the matching third menu item, so pager and bar
        // agree.
        viewPaper1.currentItem = 2
        bnv1.selectedItemId = bnv1.menu.getItem(2).itemId
    }

    private fun initBNV() {
        // A null tint keeps each drawable's own colors, so the checked and unchecked images
        // swapped in by the listener show as drawn.
        bnv1.itemIconTintList = null
        BottomNavigationViewHelper.disableShiftMode(bnv1)
        val menuView: BottomNavigationMenuView
        // The first child of the BottomNavigationView is the menu view, which has one child per
        // menu item.
        menuView = bnv1.getChildAt(0) as BottomNavigationMenuView

        val displayMetrics = resources.displayMetrics
        // Values are in dp and converted to pixels. At a density of 2, the middle icon becomes 88
        // px square with 20 px of top padding, and the others 80 px with 32 px.
        for (i in 0 until menuView.childCount) {
            val iconView = menuView.getChildAt(i).findViewById<View>(R.id.icon)
            val layoutParams = iconView.layoutParams
            val padding: Float
            val height: Float
            val width: Float
            // the middle item gets a larger icon with less top padding
            if (i == 2) {
                padding = 10f
                height = 44f
                width = 44f
            } else {
                padding = 16f
                height = 40f
                width = 40f
            }
            // Only the top padding is non-zero, and a 0 dp value converts to 0 px.
            iconView.setPadding(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, displayMetrics).toInt(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, displayMetrics).toInt(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, displayMetrics).toInt(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, displayMetrics).toInt()
            )
            layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, displayMetrics).toInt()
            layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, displayMetrics).toInt()
            iconView.layoutParams = layoutParams
        }


        // Every selection first restores all unchecked icons, then marks the chosen item and moves
        // the pager to its index. Returning true lets the bar show the item as selected; an
        // unknown id returns false and leaves the selection unchanged.
        bnv1.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                resetToDefaultIcon()

                return when (item.itemId) {
                    R.id.media -> {
                        LogUtil.w(TAG, "Selected")
                        item.setIcon(R.drawable.nav_media_checked)
                        viewPaper1.currentItem = 0
                        true
                    }
                    R.id.shop -> {
                        item.setIcon(R.drawable.nav_shop_checked)
                        viewPaper1.currentItem = 1
                        true
                    }
                    R.id.e -> {
                        item.setIcon(R.drawable.nav_e_checked)
                        viewPaper1.currentItem = 2
                        true
                    }
                    R.id.m -> {
                        item.setIcon(R.drawable.nav_m_checked)
                        viewPaper1.currentItem = 3
                        true
                    }
                    R.id.personal_center -> {
                        item.setIcon(R.drawable.nav_personal_center_checked)
                        viewPaper1.currentItem = 4
                        true
                    }
                    else -> false
                }
            }
        })

        // Fires only when the current tab is tapped again. Media refreshes through a local
        // broadcast, the next three call refresh on the fragment at their fixed index, and
        // personal center does nothing.
        bnv1.setOnNavigationItemReselectedListener { item ->
            when (item.itemId) {
                R.id.media -> {
                    //刷新媒体界面
                    LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(Intent("com.caldalix.eentertainment.REFRESH_MEDIA"))
                }
                R.id.shop -> {
                    //刷新商城界面
                    val fragment = mFragmentList[1] as ShopHeaderPopsUpFragment
                    fragment.refresh()
                }
                R.id.e -> {
                    //刷新E孵化器界面
                    val fragment = mFragmentList[2] as EHeaderPopsUpFragment
                    fragment.refresh()
                }
                R.id.m -> {
                    //刷新M播工厂界面
                    val fragment = mFragmentList[3] as MHeaderPopsUpFragment
                    fragment.refresh()
                }
            }
        }
    }

    // Each id must exist in the menu, because findItem returns null for a missing id and setIcon
    // on it would throw.
    private fun resetToDefaultIcon() {
        val menu = bnv1.menu
        menu.findItem(R.id.media).setIcon(R.drawable.nav_media)
        menu.findItem(R.id.shop).setIcon(R.drawable.nav_shop)
        menu.findItem(R.id.e).setIcon(R.drawable.nav_e)
        menu.findItem(R.id.m).setIcon(R.drawable.nav_m)
        menu.findItem(R.id.personal_center).setIcon(R.drawable.nav_personal_center)
    }

    override fun onBackPressed() {
        // While the overlay is showing, back only closes it instead of leaving the activity.
        if (blurView.visibility == View.VISIBLE) {
            hideBlur()
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.blurView -> {
                // clicks on the blur layer are consumed without action
            }
            R.id.fabBack -> {
                hideBlur()
            }
            R.id.fabText -> {
                // Both extras are 0 on this path. The editor slides up while this screen stays
                // still, and the overlay is closed so it is gone on return.
                val intent = Intent(this, EditTopicTextActivity::class.java)
                intent.putExtra("STAR_ID", 0)
                intent.putExtra("POST_ENTRY", 0)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)

                hideBlur()
            }
            R.id.fabImg -> {
                // Same as the text button, but it opens the image editor.
                val intent = Intent(this, EditTopicImgActivity::class.java)
                intent.putExtra("STAR_ID", 0)
                intent.putExtra("POST_ENTRY", 0)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)

                hideBlur()
            }
        }
    }

    // Undoes the topic-click broadcast: hides the panel and the blur layer and shows the
    // navigation bar again.
    private fun hideBlur() {
        mTextOrImg.visibility = View.GONE
        blurView.visibility = View.GONE
        bnv1.visibility = View.VISIBLE
    }

    companion object {
        private const val TAG = "MainActivity"
        private const val TEXT_OR_IMG_DIALOG_TAG = "TEXT_OR_IMG_DIALOG_TAG"
    }

    inner class MyReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Null context or intent is ignored.
            if (context != null && intent != null) {
                when (intent.action) {
                    "com.caldalix.eentertainment.PERSONAL_CENTER_LOGIN" -> {
                        // Uses the outer activity, not the receiver's context, so the start and
                        // the transition apply to this activity.
                        val loginIntent = Intent(this@MainActivity, LoginActivity::class.java)
                        startActivity(loginIntent)
                        overridePendingTransition(R.anim.slide_up_enter_fast, R.anim.stay_still)
                    }
                    "com.caldalix.eentertainment.ON_HOME_TOPIC_CLICK" -> {
                        // INVISIBLE hides the bar but keeps its layout space, while the blur layer
                        // and the text-or-image panel appear on top.
                        bnv1.visibility = View.INVISIBLE
                        blurView.visibility = View.VISIBLE
                        mTextOrImg.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
