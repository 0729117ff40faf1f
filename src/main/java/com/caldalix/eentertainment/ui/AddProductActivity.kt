/*
 * Runs a form screen for adding a product: a main picture, a name, a weight, an introduction text,
 * introduction pictures and a list of categories. Each picture is previewed locally and uploaded
 * at once through the view model, and the observer in initData stores the returned URL in mPicUrl
 * or in the clicked image bean. Categories are edited in ProductCategoryActivity and copied back
 * in onActivityResult. On submit, onClick gathers the fields, encodes the pictures and categories
 * as JSON strings, checks them in a fixed order, and only then calls the view model, whose
 * successful result closes the screen with RESULT_OK.
 */
package com.caldalix.eentertainment.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.ProductCategory
import com.caldalix.eentertainment.data.viewmodel.AddProductActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.ImageSelectBaseActivity
import com.caldalix.ui.showToast
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.view.imageselector.ImageBean
import com.caldalix.ui.view.imageselector.ImageSelector

import java.io.File

import kotlinx.android.synthetic.main.activity_add_product.*

import org.json.JSONArray
import org.json.JSONObject

class AddProductActivity : ImageSelectBaseActivity(), View.OnClickListener {
    /**
     * Decides where a picture upload result is stored. It is read when the result arrives, not
     * when the upload starts.
     */
    private var mWhichImage = WhichImage.MAIN
    private var mUserId = 0
    private var mWeight = 0.0
    /**
     * 商品主图
     */
    private var mPicUrl = ""
    private var mProductIntroduction = ""
    private var mContentImges = ""
    private var mDetail = ""

    private var mName = ""

    /**
     * Starts with one entry added in initData and is replaced wholesale by the list returned from
     * the category screen.
     */
    private val mProductCategoryList = arrayListOf<ProductCategory>()
    /**
     * Stays false until a category list comes back, so submission is refused even though the list
     * already holds its initial entry.
     */
    private var mHasSetCategory = false
    private lateinit var mViewModel: AddProductActivityViewModel

    override fun getMLayoutResId() = R.layout.activity_add_product

    /**
     * Shows the local file at once and clears the remote URL first, so the submit checks block
     * submission until this upload reports back. For INTRO, mImageBean is the bean clicked in
     * imageSelector.
     */
    override fun handleCompressedImageFile(file: File) {
        LatteLoader.showLoading(this)
        when (mWhichImage) {
            WhichImage.MAIN -> {
                mPicUrl = ""
                Glide.with(this).load(file).into(imgMain)
            }
            WhichImage.INTRO -> {
                mImageBean?.let {
                    it.imageType = ImageBean.Companion.ImageType.LOCAL
                    it.path = file.path
                    it.remotePath = ""
                    imageSelector.loadItemImage(it)
                }
            }
        }
        mViewModel.uploadPicture(true, file)
    }

    /**
     * A missing stored user id falls back to 0.
     */
    override fun initData() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
        mProductCategoryList.add(ProductCategory(1, "", false, 0.0, 0))
        mViewModel = ViewModelProviders.of(this).get(AddProductActivityViewModel::class.java)
        // These observers are registered once for the activity's lifetime. The calls with true, in
        // onClick and handleCompressedImageFile, are the ones that carry arguments.
        mViewModel.submit(false).observe(this, Observer {
            LatteLoader.stopLoading()
            it?.let {
                showToast(this, it.msg ?: "")
                // The screen closes with RESULT_OK only on success. On failure it stays open with
                // its inputs intact so the user can resubmit.
                if (it.success) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        })
        mViewModel.uploadPicture(false).observe(this, Observer {
            LatteLoader.stopLoading()
            it?.let {
                showToast(this, it.msg ?: "")
                // A failed upload leaves the URL empty, so the submit check keeps blocking until a
                // new upload succeeds.
                if (it.success) {
                    when (mWhichImage) {
                        WhichImage.MAIN -> {
                            mPicUrl = it.imgeUrl ?: ""
                        }
                        WhichImage.INTRO -> {
                            mImageBean?.let { imageBean ->
                                imageBean.remotePath = it.imgeUrl ?: ""
                            }
                        }
                    }
                }
            }
        })
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "添加商品"
        inputCategory.setOnClickListener(this)
        txtSelectMainImg.setOnClickListener(this)
        // Tapping an introduction image records it as the target, so the next compressed file
        // replaces that image rather than the main one.
        imageSelector.mOnImageClickListener = object : ImageSelector.OnImageClickListener {
            override fun onImageClick(bean: ImageBean) {
                mWhichImage = WhichImage.INTRO
                mImageBean = bean
                showImageSelectDialog()
            }
        }
        btnSubmit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.inputCategory -> {
                startActivityForResult(Intent(this, ProductCategoryActivity::class.java).apply {
                    // Request code 1 must match the branch in onActivityResult.
                    putParcelableArrayListExtra("CATEGORY_LIST", mProductCategoryList)
                }, 1)
            }
            R.id.txtSelectMainImg -> {
                mWhichImage = WhichImage.MAIN
                showImageSelectDialog()
            }
            R.id.btnSubmit -> {
                LatteLoader.showLoading(this)
                mName = inputName.text.toString()
                // For example, "12.5" gives 12.5. An empty or non-numeric text throws, becomes 0.0
                // and is rejected by the weight check below.
                try {
                    mWeight = inputWeight.text.toString().toDouble()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    mWeight = 0.0
                }
                mProductIntroduction = inputContent.text.toString()
                val contentImageArray = JSONArray()
                // Produces for example [{"pictureUrl":"<url>"}], one object per selected image.
                for (imageBean in imageSelector.mList) {
                    contentImageArray.put(JSONObject().apply {
                        put("pictureUrl", imageBean.remotePath)
                    })
                }
                mContentImges = contentImageArray.toString()

                // Each category becomes {"dictName":title,"price":"9.9","count":n}. The price is
                // sent as a string and the count as a number.
                val detailArray = JSONArray()
                for (productCategory in mProductCategoryList) {
                    detailArray.put(JSONObject().apply {
                        put("dictName", productCategory.title)
                        put("price", productCategory.price.toString())
                        put("count", productCategory.count)
                    })
                }
                mDetail = detailArray.toString()
                LatteLoader.stopLoading()

                // The checks run in this order and stop at the first failure with a toast. The
                // loader is already stopped, so nothing is left spinning.
                if (mPicUrl == "") {
                    showToast(this, "选择产品主图")
                    return
                }
                if (mName == "") {
                    showToast(this, "请输入商品名称")
                    return
                }
                if (!mHasSetCategory) {
                    showToast(this, "请设置商品分类")
                    return
                }
                if (mWeight <= 0) {
                    showToast(this, "输入商品重量")
                    return
                }
                if (mProductIntroduction == "") {
                    showToast(this, "输入详细的产品介绍")
                    return
                }
                // Any introduction image whose upload hasn't yet returned a URL blocks submission.
                if (imageSelector.mList.any { it.remotePath == "" }) {
                    showToast(this, "图片尚未上传完成")
                    return
                }
                LatteLoader.showLoading(this)
                mViewModel.submit(
                    true, mUserId, mPicUrl, mName, 1, mWeight, 0.0,
                    mProductIntroduction, mContentImges, mDetail
                )
            }
        }
    }

    /**
     * If the category screen is cancelled or returns no list, the previous list and the label are
     * kept.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.let {
                        it.getParcelableArrayListExtra<ProductCategory>("CATEGORY_LIST")
                            ?.apply {
                                mProductCategoryList.clear()
                                mProductCategoryList.addAll(this)
                                // A returned list of 3 entries shows "已设置3种分类".
                                inputCategory.setText("已设置${this.size}种分类")
                                mHasSetCategory = true
                            }

                    }
                }
            }
        }
    }

    enum class WhichImage {
        MAIN, INTRO
    }

    companion object {
        private const val TAG = "AddProduct"
    }

}
