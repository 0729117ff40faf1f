/*
 * Runs activity setup in a fixed order in onCreate. It sets the content layout, then calls
 * initData, then wires an optional toolbar, then looks up the title view, and last calls
 * initViews. Because of this order, subclasses can rely on their data being ready and the layout
 * inflated when they build views.
 */
package com.caldalix.eentertainment.ui.common.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.caldalix.eentertainment.R

/**
 * 基础页面类，带可选的 Toolbar 标题栏
 */
@SuppressLint("Registered")
abstract class SimpleBaseActivity : BaseActivity() {

    //Toolbar标题栏
    protected var mTvToolbarTitle: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置Activity的UI样式
        setContentView(getMLayoutResId())
        //初始化数据，必须在initView之前
        initData()
        //获取Toolbar标题栏
        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        //Toolbar标题栏不为空
        toolbar?.let {
            // The built-in title is hidden because a separate tv_toolbar_title view shows the page
            // title.
            setSupportActionBar(it)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            //设置返回按钮
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // The toolbar's back arrow closes this activity.
            it.setNavigationOnClickListener{
                finish()
            }
        }
        //页面标题
        mTvToolbarTitle = findViewById(R.id.tv_toolbar_title)
        //初始化视图
        initViews()
    }

    /**
     * 获取Activity的UI样式，用于setContentView
     */
    abstract fun getMLayoutResId(): Int

    /**
     * 初始化数据，必须在initView之前
     */
    abstract fun initData()

    /**
     * 初始化视图
     */
    abstract fun initViews()


}
