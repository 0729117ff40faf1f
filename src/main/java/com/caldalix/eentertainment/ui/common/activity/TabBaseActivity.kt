/*
 * Base activity for a tabbed page: a MagicIndicator tab strip placed over a ViewPager of
 * fragments. initViews first asks the subclass for colors, indicator width, text size, titles and
 * fragments. It then builds a CommonNavigator whose adapter creates one equally weighted title
 * view per entry in mTitleList, plus a fixed-width line indicator. Tapping a title moves the
 * ViewPager. Each page change is forwarded to a FragmentContainerHelper, which animates the
 * indicator, and then to pageChange. mTitleList and mFragmentList are indexed together, so they
 * are expected to line up one to one. handleViews runs last, after all wiring is done.
 */
package com.caldalix.eentertainment.ui.common.activity

import android.content.Context
import android.graphics.Color
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.animation.OvershootInterpolator
import com.caldalix.eentertainment.R
import com.caldalix.ui.view.NoSlidingViewPaper
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * tab切换页
 */
abstract class TabBaseActivity : SimpleBaseActivity() {

    //切换选卡
    protected lateinit var mMagicIndicator: MagicIndicator
    //切换选卡容器
    protected lateinit var mViewPager: NoSlidingViewPaper
    //切换选项未选中时的颜色
    protected var mNormalColor: String = ""
    //切换选项选中时的颜色
    protected var mSelectedColor: String = ""
    //指示器的宽度（dp值）
    protected var mIndicatorWidth: Double = 10.0
    //切换选项文本大小（sp值）
    protected var mTextSize: Float = 12f
    //切换选项标签
    protected val mTitleList = ArrayList<String>()
    //切换页列表
    protected val mFragmentList = ArrayList<Fragment>()
    //菜单切换辅助类
    protected lateinit var mFragmentContainerHelper: FragmentContainerHelper

    /**
     * The subclass hooks run before the navigator is built, because its adapter reads the colors,
     * sizes and lists they fill in.
     */
    override fun initViews() {
        mMagicIndicator = findViewById(R.id.magicIndicator)
        mViewPager = findViewById(R.id.viewPaper)
        //初始化颜色值
        initColors()
        //设置指示器的宽度
        setIndicatorWidth()
        //设置文本大小
        setTextSize()
        //初始化标题列表和Fragment列表
        initTitleAndFragmentList()
        //创建MagicIndicator
        val commonNavigator = CommonNavigator(this)
        //各标签平分宽度
        commonNavigator.isAdjustMode = true
        // Titles come from mTitleList while pages come from mFragmentList, so a tap on title i
        // selects page i.
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            //页面标题数量
            override fun getCount(): Int = mTitleList.size

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at lineWidth rather than the title width. At a
                // density of 3, the default 10 dp gives about 30 px.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = UIUtil.dip2px(context, 2.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, mIndicatorWidth).toFloat()
                indicator.setColors(Color.parseColor(mSelectedColor))
                return indicator
            }

            override fun getTitleView(context: Context, i: Int): IPagerTitleView {
                val simplePagerTitleView = SimplePagerTitleView(context)
                simplePagerTitleView.text = mTitleList[i]
                simplePagerTitleView.normalColor = Color.parseColor(mNormalColor)
                simplePagerTitleView.selectedColor = Color.parseColor(mSelectedColor)
                simplePagerTitleView.textSize = mTextSize
                simplePagerTitleView.setOnClickListener {
                    // Only the page is changed here; the indicator follows through the page-change
                    // listener below.
                    mViewPager.setCurrentItem(i)
                }
                return simplePagerTitleView
            }

            // Each tab gets the same weight, so in adjust mode three tabs take a third of the
            // width each.
            override fun getTitleWeight(context: Context?, index: Int): Float {
                return 1.0f
            }

        }
        mMagicIndicator.navigator = commonNavigator
        // The helper drives the indicator's switch animation, using an overshoot curve and a 300
        // ms duration.
        mFragmentContainerHelper = FragmentContainerHelper(mMagicIndicator)
        //设置弹性差值器
        mFragmentContainerHelper.setInterpolator(OvershootInterpolator(2.0f))
        mFragmentContainerHelper.setDuration(300)
        // FragmentPagerAdapter returns the prebuilt fragment for each position instead of creating
        // new ones.
        mViewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return mFragmentList[position]
            }

            override fun getCount(): Int {
                return mFragmentList.size
            }
        }
        //保留所有页面，不销毁
        if (mFragmentList.isNotEmpty()) {
            // Setting the limit to size minus one keeps every page alive. For example, four
            // fragments give a limit of three. The guard avoids setting a negative limit when
            // there are no fragments.
            mViewPager.offscreenPageLimit = mFragmentList.size - 1
        }
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The helper is notified first so the indicator animates, and then the subclass
                // reacts in pageChange.
                mFragmentContainerHelper.handlePageSelected(position)
                //页面变化
                pageChange(position)
            }
        })

        // Called last, so the subclass can use the fully wired indicator and pager.
        handleViews()
    }

    /**
     * 颜色初始化
     */
    abstract fun initColors()

    /**
     * 设置指示器的宽度
     */
    abstract fun setIndicatorWidth()

    /**
     * 设置文本的大小
     */
    abstract fun setTextSize()

    /**
     * 初始化标题和Fragment
     */
    abstract fun initTitleAndFragmentList()

    /**
     * 切换页更改
     */
    abstract fun pageChange(position: Int)

    /**
     * 视图初始化完成后的其他处理
     */
    abstract fun handleViews()


}
