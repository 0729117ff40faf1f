/*
 * Lets the user write a topic post with linked stars or trainees and images, then submits it.
 * initData reads the launch extras and the stored user id, and attaches observers to the view
 * model's post and upload results. It has to run before handleCompressedImageFile or onClick,
 * because both use the late-initialised view model. Each image is uploaded as soon as it is
 * compressed, and its remote path is stored back on the image bean; sending is refused until every
 * shown local image has one. Linked stars live in mStarList. A result from the selection screen
 * replaces that list, and removing a topic from the text shrinks it.
 */
package com.caldalix.eentertainment.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.preference.PreferenceManager
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.RObject
import com.caldalix.eentertainment.data.SelectTopicStar
import com.caldalix.eentertainment.data.viewmodel.EditTopicImgActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.ImageSelectBaseActivity
import com.caldalix.eentertainment.ui.common.view.TopicEditText
import com.caldalix.ui.showToast
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.view.imageselector.ImageBean
import com.caldalix.ui.view.imageselector.ImageSelector
import com.caldalix.util.LogUtil
import kotlinx.android.synthetic.main.activity_edit_topic_img.*
import java.io.File

class EditTopicImgActivity : ImageSelectBaseActivity(), View.OnClickListener {

    companion object {
        const val STAR_ID = "STAR_ID"
        const val POST_ENTRY = "POST_ENTRY"
        const val MAIN_STAR = "MAIN_STAR"
        const val RELATED_TYPE = "RELATED_TYPE"
        const val RELATED_TYPE_NONE = 0
        const val RELATED_TYPE_STAR = 1
        const val RELATED_TYPE_TRAINEE = 2
        const val ENTRY_HOMEPAGE = 0
        const val ENTRY_STAR = 1
        private const val TAG = "EditTopicImg"
        private const val REQUEST_SELECT_STAR = 1
    }

    private var mUserId: Int = 0
    private var mStarId: Int = 0
    private var mPostEntry: Int = 0
    private var mMainStar: SelectTopicStar? = null
    private val mStarList = ArrayList<SelectTopicStar>()
    /**
     * Holds one of the RELATED_TYPE_* values, and is 0, which is RELATED_TYPE_NONE, when the extra
     * is absent.
     */
    private var mRelatedType: Int = 0
    private var mHasSetStar = false

    /**
     * Joins the linked star ids with commas, so ids 3 and 7 give "3,7". An empty list gives an
     * empty string, but send stops before it reaches that case.
     */
    private val selectedIds: String
        get() {
            return mStarList.map { it.id }.joinToString(",")
        }

    /**
     * Marks the clicked image as local with the compressed file's path and clears its remote path.
     * The send check then treats the image as pending until the upload observer in initData stores
     * the returned URL.
     */
    override fun handleCompressedImageFile(file: File) {
        LatteLoader.showLoading(this)
        mImageBean?.let {
            it.imageType = ImageBean.Companion.ImageType.LOCAL
            it.path = file.path
            it.remotePath = ""
            imageSelector.loadItemImage(it)
        }
        mViewModel.uploadPicture(true, file)
    }

    override fun initData() {
        mStarId = intent.getIntExtra(STAR_ID, 0)
        mPostEntry = intent.getIntExtra(POST_ENTRY, 0)
        mMainStar = intent.getParcelableExtra(MAIN_STAR)
        mRelatedType = intent.getIntExtra(RELATED_TYPE, 0)
        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        // The user id is read from default shared preferences under this key, and is 0 if it was
        // never stored.
        mUserId = pref.getInt("PK_USER_ID", 0)

        // Both observers stop the loading indicator shown before an upload or a send, toast the
        // server message, and act only on success.
        ViewModelProviders.of(this).get(EditTopicImgActivityViewModel::class.java).apply {
            postTopic(
                false,
                "",
                0,
                "",
                "",
                0
            ).observe(this@EditTopicImgActivity, Observer {
                LatteLoader.stopLoading()
                it?.let {
                    showToast(this@EditTopicImgActivity, it.msg ?: "")
                    if (it.success) {
                        // On success, a local broadcast with this action is sent before the screen
                        // closes with the slide-down animation.
                        LocalBroadcastManager.getInstance(this@EditTopicImgActivity)
                            .sendBroadcast(Intent("com.caldalix.eentertainment.ON_TOPIC_POSTED"))
                        finish()
                        overridePendingTransition(
                            R.anim.stay_still, R.anim.slide_down_exit_fast
                        )
                    }
                }
            })
            uploadPicture(false, null).observe(this@EditTopicImgActivity, Observer {
                LatteLoader.stopLoading()
                it?.let {
                    showToast(this@EditTopicImgActivity, it.msg ?: "")
                    if (it.success) {
                        // The URL goes onto the current mImageBean, which fills the remote path
                        // that handleCompressedImageFile cleared and lets send pass its
                        // pending-upload check.
                        mImageBean?.remotePath = it.imgeUrl ?: ""
                        LogUtil.w(TAG, "imgurl=${it.imgeUrl}")
                    }
                }
            })

            // This is assigned last, so mViewModel holds the instance whose results are already
            // observed.
            mViewModel = this
        }
    }

    private lateinit var mViewModel: EditTopicImgActivityViewModel

    override fun initViews() {
        mTvToolbarTitle?.text = "我的话题"
        displayButtonText()
        // A main star passed at launch is linked and shown before the user picks any others.
        mMainStar?.let {
            mStarList.add(it)
            displayStars()
        }
        
        findViewById<TextView>(R.id.txtCancel).setOnClickListener(this)

        findViewById<TextView>(R.id.txtSend).setOnClickListener(this)

        imageSelector.mOnImageClickListener = object : ImageSelector.OnImageClickListener {
            override fun onImageClick(bean: ImageBean) {
                mImageBean = bean
                showImageSelectDialog()
            }
        }
        findViewById<Button>(R.id.btnSelect).setOnClickListener(this)

        findViewById<TopicEditText>(R.id.inputContent).setOnTopicRemovedListener(object : TopicEditText.OnTopicRemovedListener{
            override fun onTopicRemoved(`object`: RObject) {
                // A star matches when the removed topic's text equals its title wrapped on both
                // sides by the topic's rule string. Only the first match is unlinked, and then the
                // star line is refreshed.
                mStarList.firstOrNull { `object`.objectRule + it.title + `object`.objectRule == `object`.objectText }
                    ?.let {
                        mStarList.remove(it)
                        displayStars()
                    }
            }

        })
    }

    override fun getMLayoutResId(): Int = R.layout.activity_edit_topic_img

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.txtCancel -> {
                finish()
                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_exit_fast)
            }
            R.id.txtSend -> {
                // With no linked star, the select button's own label is shown as the prompt toast.
                if (mStarList.isEmpty()) {
                    showToast(this, btnSelect.text.toString())
                    return
                }
                val text = inputContent.text.toString()
                // Only exactly empty text is rejected here; text made only of whitespace passes.
                if (text == "") {
                    showToast(this, "输入文字")
                    return
                }

                // A shown local image without a remote path is still uploading or failed to upload.
                if (imageSelector.mList.any {
                        it.imageType == ImageBean.Companion.ImageType.LOCAL &&
                                !it.path.isNullOrEmpty() && it.remotePath.isNullOrEmpty()
                    }) {
                    showToast(this, "图片尚未上传完成")
                    return
                }

                // Joins the remote paths of every image in the selector with "€", so paths a and b
                // give "a€b".
                val pictures = imageSelector.mList.map {
                    it.remotePath
                }.joinToString("€")

                LatteLoader.showLoading(this)
                LogUtil.w(TAG, "pictures=$pictures")
                mViewModel.postTopic(true, selectedIds, mUserId, text, pictures, mRelatedType)
            }
            R.id.btnSelect -> {
                // The current list and related type go to the selection screen. The list it
                // returns replaces mStarList in onActivityResult.
                startActivityForResult(Intent(this, SelectTopicStarListActivity::class.java).apply {
                    putParcelableArrayListExtra("STAR_LIST", mStarList)
                    putExtra(RELATED_TYPE, mRelatedType)
                }, REQUEST_SELECT_STAR)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_exit_fast)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for this request that carries data is applied, so a cancelled
        // selection keeps the current stars.
        if (requestCode == REQUEST_SELECT_STAR && resultCode == Activity.RESULT_OK && data != null) {
            val list = data.getParcelableArrayListExtra<SelectTopicStar>("STAR_LIST")
            LogUtil.w(TAG, "1:${list?.size}")
            list?.let {
                // Newly selected stars are inserted as topics into the text
                for (i in list){
                    // Each returned star is checked by id against the old list before that list is
                    // replaced, so a star that was already linked is not inserted into the text
                    // again.
                    if (mStarList.none { it.id == i.id }) {
                        findViewById<TopicEditText>(R.id.inputContent).setObject(RObject(i.title))
                    }
                }
                mStarList.clear()
                mStarList.addAll(list)
                LogUtil.w(TAG, "2:${mStarList.size}")
                displayStars()
                mHasSetStar = true
            }
        }
    }

    private fun displayStars() {
        // Each title is wrapped in # and the titles are separated by spaces, so A and B give "#A#
        // #B#".
        findViewById<TextView>(R.id.txtStars).setText(mStarList.map {
            "#${it.title}#"
        }.joinToString(" "))
    }

    private fun displayButtonText(){
        // Only the trainee type gets the trainee label; the none and star types share the other
        // label.
        if (mRelatedType == RELATED_TYPE_TRAINEE) {
            btnSelect.text = "选择关联练习生"
        } else {
            btnSelect.text = "选择关联明星"
        }
    }
}
