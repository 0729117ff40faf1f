/*
 * Builds a tab screen in which a row of equal-width text titles with a sliding underline sits
 * above a ViewPager of child fragments. Subclasses supply the colors, underline width, text size
 * and the matching title and fragment lists through the abstract hooks, which initView calls
 * before anything reads those values. A title tap changes the pager page. Each selected page moves
 * the underline through FragmentContainerHelper and is then passed to pageChange.
 */
package com.caldalix.eentertainment.ui.common.fragment

import android.content.Context
import android.graphics.Color
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.animation.OvershootInterpolator
import com.caldalix.eentertainment.R
import com.caldalix.ui.fragment.BaseFragment
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

abstract class TabBaseFragment : BaseFragment() {

    /**
     * Color strings for unselected and selected titles; the selected one also colors the
     * underline. Both go through Color.parseColor, so initColors must set them to a form it
     * accepts, such as "#FF4081", before the title views are built.
     */
    protected var mNormalColor = ""
    protected var mSelectedColor = ""
    /**
     * Underline width in dp, turned into pixels with dip2px; the default 10.0 gives 30 px on a
     * density-3 screen.
     */
    protected var mIndicatorWidth = 10.0
    protected var mTextSize = 12f

    protected lateinit var mMagicIndicator: MagicIndicator
    protected lateinit var mViewPager: ViewPager
    protected lateinit var mFragmentContainerHelper :FragmentContainerHelper

    /**
     * Titles and fragments are matched by index, so tab i shows mTitleList[i] over
     * mFragmentList[i], and both lists need the same number of items.
     */
    protected val mTitleList = ArrayList<String>()
    protected val mFragmentList = ArrayList<Fragment>()

    override fun initView() {


        mMagicIndicator = mView.findViewById(R.id.magicIndicator)
        mViewPager = mView.findViewById(R.id.viewPaper)

        // These hooks must run before the navigator is assigned to mMagicIndicator, because that
        // assignment builds the title and indicator views, which read the colors, sizes and lists
        // set here.
        initColors()
        setIndicatorWidth()
        setTextSize()

        initTitleAndFragmentList()

        val navigator = CommonNavigator(mContext)
        // Adjust mode spreads the titles across the full width by weight; with every weight 1f,
        // four tabs each take a quarter.
        navigator.isAdjustMode = true

        navigator.adapter = object : CommonNavigatorAdapter(){

            override fun getCount(): Int = mTitleList.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView = SimplePagerTitleView(context)
                commonPagerTitleView.text = mTitleList[index]
                commonPagerTitleView.normalColor = Color.parseColor(mNormalColor)
                commonPagerTitleView.selectedColor = Color.parseColor(mSelectedColor)
                commonPagerTitleView.textSize = mTextSize
                // A tap only moves the pager; the underline follows through onPageSelected below.
                commonPagerTitleView.setOnClickListener { mViewPager.currentItem = index }
                return commonPagerTitleView
            }


            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at lineWidth rather than at the title's width, so
                // every tab gets the same underline, 2 dp tall.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = UIUtil.dip2px(context, 2.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, mIndicatorWidth).toFloat()
                indicator.setColors(Color.parseColor(mSelectedColor))
                return indicator
            }

            override fun getTitleWeight(context: Context?, index: Int): Float {
                return 1f
            }

        }

        mMagicIndicator.navigator = navigator
        // The helper animates the indicator to a selected index; with OvershootInterpolator(2.0f)
        // the line passes its target and springs back within 300 ms.
        mFragmentContainerHelper = FragmentContainerHelper(mMagicIndicator)
        mFragmentContainerHelper.setInterpolator(OvershootInterpolator(2.0f))
        mFragmentContainerHelper.setDuration(300)


        mViewPager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment = mFragmentList[position]
            override fun getCount(): Int = mFragmentList.size
        }
        // A limit of size-1 keeps every fragment alive while swiping, so with three tabs the pager
        // keeps two pages besides the current one.
        if(mFragmentList.isNotEmpty()) {
            mViewPager.offscreenPageLimit = mFragmentList.size-1
        }
        // Only page selection moves the indicator, so it jumps once a swipe settles instead of
        // tracking the finger.
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener(){
            override fun onPageSelected(position: Int) {
                mFragmentContainerHelper.handlePageSelected(position)
                pageChange(position)
            }
        })

        // handleViews runs last, once both adapters and the page listener are in place.
        handleViews()

    }

    abstract fun initColors()
    abstract fun setIndicatorWidth()
    abstract fun setTextSize()
    abstract fun initTitleAndFragmentList()
    abstract fun handleViews()
    abstract fun pageChange(position: Int)

}
