/*
 * Composes a topic post that must be linked to at least one selected star before it can be sent.
 * The launching intent supplies the starting star, entry point and related type, and the user id
 * comes from default shared preferences. The selected stars live in one list that is shown as
 * "#title#" tags. The star picker replaces that list through onActivityResult, and removing a tag
 * from the editor removes the matching star. Sending calls the view model's postTopic with the
 * comma-joined ids, and the observer registered in onCreate handles the response.
 */
package com.caldalix.eentertainment.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.RObject
import com.caldalix.eentertainment.data.SelectTopicStar
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.viewmodel.EditTopicTextActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.BaseActivity
import com.caldalix.eentertainment.ui.common.view.TopicEditText
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.caldalix.util.LogUtil

class EditTopicTextActivity : BaseActivity(), View.OnClickListener {
    //明星ID
    private var mStarId = 0

    /* 帖子发送的入口，0：首页、1：名人 */
    private var mPostEntry = 0
    //主要明星
    private var mMainStar : SelectTopicStar? = null
    //关联类型 0-无 1-关联明星 2-关联练习生
    private var mRelatedType = 0
    /**
     * Set to true once a picker result has been applied.
     */
    private var mHasSetStar = false
    private var mUserId = 0
    private lateinit var mTvToolbarTitle: TextView
    //发布话题
    private lateinit var mViewModel: EditTopicTextActivityViewModel
    //已经选择的明星列表
    private val mStarList = ArrayList<SelectTopicStar>()
    //获取所有明星id（半角逗号分隔）
    private fun getSelectedIds(): String {
        val ids = mStarList.map {
            it.id.toString()
        }
        return ids.joinToString(",")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_topic_text)

        val intent = intent
        //明星ID
        mStarId = intent.getIntExtra(STAR_ID, 0)
        /* 帖子发送的入口，0：首页、1：名人 */
        mPostEntry = intent.getIntExtra(POST_ENTRY, 0)
        mMainStar = intent.getParcelableExtra(MAIN_STAR)
        mRelatedType = intent.getIntExtra(RELATED_TYPE, 0)

        //每个用户唯一标识用于数据请求
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        // Falls back to 0 when no user id has been stored.
        mUserId = sp.getInt("PK_USER_ID", 0)

        mTvToolbarTitle = findViewById(R.id.tv_toolbar_title)
        mTvToolbarTitle.text = "我的话题"

        // Must run after mRelatedType is read from the intent, because the button label depends on
        // it.
        displayButtonText()
        mViewModel = ViewModelProviders.of(this@EditTopicTextActivity).get(EditTopicTextActivityViewModel::class.java)
        // The observer stops the loader started in onClick and shows the server message, using a
        // blank message when it is null. On success it broadcasts the topic-posted action so
        // listeners can refresh, then closes with the slide-down animation.
        mViewModel.postTopic(false, "", 0, "", "", 0).observe(this, Observer<BaseResponse> {
            LatteLoader.stopLoading()
            it?.let { selectTopicTextData ->
                showToast(this, selectTopicTextData.msg ?: "")
                //成功
                if (selectTopicTextData.success) {
                    //通知话题已发布，刷新
                    LocalBroadcastManager.getInstance(this).sendBroadcast(
                        Intent("com.caldalix.eentertainment.ON_TOPIC_POSTED")
                    )
                    finish()
                    //动画
                    overridePendingTransition(R.anim.stay_still, R.anim.slide_down_exit_fast)
                }
            }
        })

        //如果主要明星不为空，加入已选明星并显示
        mMainStar?.let {
            mStarList.add(it)
            //主要明星不为空，不做检测（不管主要明星是否被删除）
            displayStars()
        }

        findViewById<TextView>(R.id.txtSend).setOnClickListener(this)
        findViewById<TextView>(R.id.txtCancel).setOnClickListener(this)
        findViewById<Button>(R.id.btnSelect).setOnClickListener(this)

        val inputContent = findViewById<TopicEditText>(R.id.inputContent)
        inputContent.setOnTopicRemovedListener(object : TopicEditText.OnTopicRemovedListener{
            override fun onTopicRemoved(topic: RObject) {
                // A removed tag matches a star when its text equals the rule wrapped around the
                // title, so rule "#" and title "A" match "#A#". Only the first matching star is
                // removed.
                val star = mStarList.find {
                    topic.objectRule + it.title + topic.objectRule == topic.objectText
                }
                if (star != null) {
                    //删除明星后，更新选中的明星列表
                    mStarList.remove(star)
                    displayStars()
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.txtSend -> {
                // With no star selected, the button's current label, such as "选择关联明星", is shown as
                // the prompt.
                if (mStarList.isEmpty()) {
                    val btnSelect = findViewById<Button>(R.id.btnSelect)
                    showToast(this, btnSelect.text.toString())
                    return
                }

                //输入正文
                val editContent = findViewById<TopicEditText>(R.id.inputContent)
                val textContent = editContent.text.toString()
                // Only a completely empty text is rejected, so whitespace-only text is still sent.
                if (textContent == "") {
                    showToast(this, "输入文字")
                    return
                }
            LatteLoader.showLoading(this)
            val relatedType = if (mStarList.isEmpty()) {
                LogUtil.w(TAG, "111111111111111111111")
                //没有关联的明星时，关联类型为无
                RELATED_TYPE_NONE
            } else {
                LogUtil.w(TAG, "2222222222222222222222")
                mRelatedType
            }
            LogUtil.w(TAG, "relatedType=$relatedType")
            mViewModel.postTopic(true,getSelectedIds(), mUserId, textContent,"", relatedType)
        }
        R.id.txtCancel -> {
            finish()
            overridePendingTransition(R.anim.stay_still, R.anim.slide_down_exit_fast)
        }
        R.id.btnSelect -> {
            // The current selection and related type go to the picker, and its answer comes back
            // in onActivityResult under REQUEST_SELECT_STAR.
            val intent = Intent(this, SelectTopicStarListActivity::class.java)
            intent.putParcelableArrayListExtra("STAR_LIST", mStarList)
            intent.putExtra(RELATED_TYPE, mRelatedType)
            startActivityForResult(intent, REQUEST_SELECT_STAR)
        }
    }
}

override fun onBackPressed() {
    super.onBackPressed()
    overridePendingTransition(R.anim.stay_still, R.anim.slide_down_exit_fast)
}

override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Other request codes, a cancelled picker and a null intent are all ignored.
    if (requestCode == REQUEST_SELECT_STAR && resultCode == Activity.RESULT_OK && data != null) {
        //处理返回的明星列表
        val starList: ArrayList<SelectTopicStar>? = data.getParcelableArrayListExtra<SelectTopicStar>("STAR_LIST")
        LogUtil.w(TAG,"1:"+starList?.size)
        starList?.let {
            //1,输入框(放入新明星，未存在的)
            for (s in it) {
                if (!mStarList.any {star -> star.id == s.id }) {
                    val inputContent = findViewById<TopicEditText>(R.id.inputContent)
                    inputContent.setObject(RObject(s.title))
                }
            }
            //2,更新明星列表（覆盖）

            mStarList.clear()
            // The returned list replaces the selection completely rather than merging into it.
            mStarList.addAll(it)
            LogUtil.w(TAG,"2:"+mStarList.size)
            displayStars()
            mHasSetStar = true
        }
    }
}

/**
 * 显示已选择的明星
 */
private fun displayStars() {
    val star = findViewById<TextView>(R.id.txtStars)
    val nameList = mStarList.map {
        "#"+it.title+"#"
    }
    // The titles "A" and "B" are shown as "#A# #B#", and an empty list clears the text.
    star.text = nameList.joinToString(" ")
}

    private fun displayButtonText() {
        val btnSelect = findViewById<Button>(R.id.btnSelect)
        // Any type other than trainee, including none, gets the star label.
        if (mRelatedType == RELATED_TYPE_TRAINEE) {
            btnSelect.text = "选择关联练习生"
        } else {
            btnSelect.text = "选择关联明星"
        }
    }

/**
 * These are the intent extra keys and their accepted values. Entry is 0 for the home page and 1
 * for a star, and the related type is 0 for none, 1 for a star and 2 for a trainee.
 */
companion object {
    const val STAR_ID = "STAR_ID"
    /* 帖子发送的入口，0：首页、1：名人 */
    const val POST_ENTRY ="POST_ENTRY"
    const val RELATED_TYPE = "RELATED_TYPE"
    const val MAIN_STAR = "MAIN_STAR"
    const val ENTRY_HOMEPAGE = 0
    const val ENTRY_STAR = 1
    //话题关联类型 0-无 1-关联明星 2-关联练习生
    const val RELATED_TYPE_NONE = 0
    const val RELATED_TYPE_STAR = 1
    const val RELATED_TYPE_TRAINEE = 2
    private const val REQUEST_SELECT_STAR = 1
    private const val TAG = "EditTopic"
    }
}
