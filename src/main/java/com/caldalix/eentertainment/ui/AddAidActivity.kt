/*
 * Collects a new listing (main image, intro images, name, total price, gift selection, start and
 * end dates, description) and submits it through AddAidActivityViewModel. initData registers
 * observers on what uploadPicture, getGift and submit return when called with false. The rest of
 * the screen calls the same methods with true to start uploads, gift loading and submission.
 * mWhichImage records which image slot the current selection belongs to, so an upload result goes
 * to either mPicUrl or the tapped intro ImageBean. Gifts are chosen in PickGiftActivity under
 * request code 1, and its result replaces mPickGiftList.
 */
package com.caldalix.eentertainment.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.PickGift
import com.caldalix.eentertainment.data.viewmodel.AddAidActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.ImageSelectBaseActivity
import com.caldalix.eentertainment.util.KeyboardUtils
import com.caldalix.eentertainment.util.toTime
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.caldalix.ui.view.imageselector.ImageBean
import com.caldalix.ui.view.imageselector.ImageSelector
import kotlinx.android.synthetic.main.activity_add_aid.*
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.ArrayList

class AddAidActivity : ImageSelectBaseActivity(), View.OnClickListener {

    /**
     * Shared by the getGift observer, onActivityResult and submit; entries whose isSelected is
     * true become the submitted detail list.
     */
    private val mPickGiftList = ArrayList<PickGift>()
    private var mUserId = 0
    private var mProductPrice = 0.0
    /**
     * Becomes true only after PickGiftActivity returns RESULT_OK, and submit refuses to proceed
     * while it is false.
     */
    private var mHasSetCategory = false

    /**
     * Stays empty until a main-image upload succeeds; submit checks it against "" to block a
     * missing or still-uploading main image.
     */
    private var mPicUrl = ""
    private var mName = ""
    private var mProductIntroduction = ""
    private var mContentImges = ""
    private var mDetail = ""
    private var mSaleEndTime = ""
    private var mSaleStartTime = ""

    /**
     * Set only when the category is tapped while the gift list is empty, so the getGift observer
     * opens the picker and stops the loader just for that request.
     */
    private var mIsGoToPickGiftOnGetData = false

    private lateinit var mEndDatePicker: TimePickerView
    private lateinit var mStartDatePicker: TimePickerView
    private lateinit var mViewModel: AddAidActivityViewModel

    /**
     * Chooses where the next compressed image and its upload URL go; reset by each tap on the main
     * image or an intro image.
     */
    private var mWhichImage = WhichImage.MAIN

    override fun getMLayoutResId() = R.layout.activity_add_aid

    override fun initData() {
        // Falls back to 0 when no user id has been stored.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)
        mViewModel = ViewModelProviders.of(this).get(AddAidActivityViewModel::class.java)
        mViewModel.uploadPicture(false).observe(this, Observer {
            LatteLoader.stopLoading()
            // The loader is stopped before the null check so a null result never leaves the
            // spinner showing.
            it ?: return@Observer
            showToast(this, it.msg ?: "")
            if (it.success) {
                when (mWhichImage) {
                    WhichImage.MAIN -> mPicUrl = it.imgeUrl ?: ""
                    // Writes into the bean stored by setMImageBean on the intro tap; submit checks
                    // every intro bean for an empty remotePath.
                    WhichImage.INTRO -> getMImageBean()?.remotePath = it.imgeUrl ?: ""
                }
            }
        })
        mViewModel.getGift(false).observe(this, Observer {
            // The loader is shown only by the category-click path, so only that path stops it
            // here.
            if (mIsGoToPickGiftOnGetData) LatteLoader.stopLoading()
            it ?: return@Observer
            mPickGiftList.apply {
                clear()
                addAll(it)
            }
            // The flag is cleared before navigating so a later gift refresh does not reopen the
            // picker on its own.
            if (mIsGoToPickGiftOnGetData) {
                mIsGoToPickGiftOnGetData = false
                goToPickGift()
            }
        })
        mViewModel.submit(false).observe(this, Observer {
            LatteLoader.stopLoading()
            it ?: return@Observer
            showToast(this, it.msg ?: "")
            if (it.success) {
                // RESULT_OK tells the launching screen that the listing was saved.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

    }

    override fun initViews() {
        mTvToolbarTitle?.text = "添加商品"

        // Both pickers write the chosen date as yyyy-MM-dd text into their input, which is read
        // back at submit.
        mStartDatePicker = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            inputStartDate.setText(date.time.toTime("yyyy-MM-dd"))
        }).build()
        mEndDatePicker = TimePickerBuilder(this@AddAidActivity, OnTimeSelectListener { date, _ ->
            inputEndDate.setText(date.time.toTime("yyyy-MM-dd"))
        }).build()

        // Prefetches gifts so a category tap can usually open the picker without waiting.
        mViewModel.getGift(true)
        txtSelectMainImg.setOnClickListener(this)
        imageSelector.setMOnImageClickListener(object : ImageSelector.OnImageClickListener {
            override fun onImageClick(bean: ImageBean) {
                // Marks the upload as belonging to this bean before the image dialog opens.
                mWhichImage = WhichImage.INTRO
                setMImageBean(bean)
                showImageSelectDialog()
            }
        })
        inputCategory.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        inputStartDate.setOnClickListener(this)
        inputEndDate.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.txtSelectMainImg -> {
                mWhichImage = WhichImage.MAIN
                showImageSelectDialog()
            }
            R.id.inputCategory -> {
                if (mPickGiftList.isEmpty()) {
                    mIsGoToPickGiftOnGetData = true
                    LatteLoader.showLoading(this)
                    mViewModel.getGift(true)
                } else {
                    goToPickGift()
                }
            }
            R.id.btnSubmit -> {
                LatteLoader.showLoading(this)
                mName = inputName.text.toString()
                // Non-numeric or empty price text becomes 0.0, which then fails the "price <= 0"
                // check below.
                mProductPrice = try {
                    inputTotalPrice.text.toString().toDouble()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    0.0
                }
                mProductIntroduction = inputContent.text.toString()
                // For example, two intro images with remote paths a and b give
                // [{"pictureUrl":"a"},{"pictureUrl":"b"}].
                mContentImges = JSONArray().apply {
                    imageSelector.getMList().forEach {
                        put(JSONObject().apply {
                            put("pictureUrl", it.remotePath)
                        })
                    }
                }.toString()
                // Only gifts marked isSelected are included, with price sent as a string.
                mDetail = JSONArray().apply {
                    mPickGiftList.filter { it.isSelected }.forEach {
                        put(
                            JSONObject().apply {
                                put("dictName", it.title)
                                put("price", it.price.toString())
                                put("imgeUrl", it.relativeImgPath)
                            }
                        )
                    }
                }.toString()
                mSaleEndTime = inputEndDate.text.toString()
                mSaleStartTime = inputStartDate.text.toString()
                // The loader is stopped before validation and shown again only if every check
                // passes.
                LatteLoader.stopLoading()
                // Checks run in order and only the first failing one shows a toast; for example,
                // an empty name with no main image reports only the main image.
                when {
                    mPicUrl == "" -> showToast(this, "选择产品主图")
                    mName == "" -> showToast(this, "请输入应援名称")
                    mProductPrice <= 0 -> showToast(this, "输入应援总价")
                    !mHasSetCategory -> showToast(this, "请设置应援分类")
                    mSaleStartTime == "" -> showToast(this, "请选择开始日期")
                    mSaleEndTime == "" -> showToast(this, "请选择结束日期")
                    mProductIntroduction == "" -> showToast(this, "输入详细的应援介绍")
                    // An intro image whose upload has not finished still has remotePath "", set in
                    // handleCompressedImageFile.
                    imageSelector.getMList().any { it.remotePath == "" } -> showToast(this, "图片尚未上传完成")
                    else -> {
                        LatteLoader.showLoading(this)
                        // The values 3 and 0.0 are passed as fixed arguments; the rest come from
                        // the fields gathered above.
                        mViewModel.submit(
                            true,
                            mUserId,
                            mPicUrl,
                            mName,
                            3,
                            0.0,
                            mProductPrice,
                            mProductIntroduction,
                            mContentImges,
                            mDetail,
                            mSaleEndTime,
                            mSaleStartTime
                        )
                    }
                }
            }
            R.id.inputStartDate -> {
                // Hides the soft keyboard first so it does not cover the date picker.
                if (KeyboardUtils.isSoftInputVisible(this))
                    KeyboardUtils.hideSoftInput(this)
                mStartDatePicker.show()
            }
            R.id.inputEndDate -> {
                if (KeyboardUtils.isSoftInputVisible(this))
                    KeyboardUtils.hideSoftInput(this)
                mEndDatePicker.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the startActivityForResult call in goToPickGift.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val tmpList = data.getParcelableArrayListExtra<PickGift>("GIFT_LIST")
            mPickGiftList.clear()
            mPickGiftList.addAll(tmpList)
            // For example, three selected gifts show "已选择3种礼物"; mHasSetCategory is set even when
            // the count is zero.
            inputCategory.setText("已选择${mPickGiftList.filter { it.isSelected }.size}种礼物")
            mHasSetCategory = true
        }
    }

    /**
     * Shows the compressed image locally at once, clears its remote reference, then starts the
     * upload whose observer fills the reference back in.
     */
    override fun handleCompressedImageFile(file: File) {
        LatteLoader.showLoading(this)
        when (mWhichImage) {
            WhichImage.MAIN -> {
                // Cleared so submit is blocked until the new upload succeeds, instead of sending
                // the previous image's URL.
                mPicUrl = ""
                Glide.with(this).load(file).into(imgMain)
            }
            WhichImage.INTRO -> {
                getMImageBean()?.apply {
                    imageType = ImageBean.Companion.ImageType.LOCAL
                    path = file.path
                    // The empty remotePath marks this bean as not uploaded until the uploadPicture
                    // observer fills it.
                    remotePath = ""
                    imageSelector.loadItemImage(this)
                }
            }
        }
        mViewModel.uploadPicture(true, file)
    }

    private fun goToPickGift() {
        Intent(this, PickGiftActivity::class.java).apply {
            // The whole list is passed so the picker can show current selections; the result comes
            // back under the same key.
            putParcelableArrayListExtra("GIFT_LIST", mPickGiftList)
            startActivityForResult(this, 1)
        }
    }

    /**
     * MAIN is the single product image; INTRO is an entry in imageSelector.
     */
    private enum class WhichImage {
        MAIN, INTRO
    }

}
