/*
 * Collects a trainee application form, uploads three photos and a video through
 * JoinAsTraineeActivityViewModel, then submits everything with the stored user id. initData
 * attaches observers to the view model's join, picture and video results once. onClick,
 * handleCompressedImageFile and handleVideoFile later call those same methods with true and real
 * data. Each real call shows the loader first, and each observer stops it and toasts the message.
 * mImageType is shared between the tap that picks a photo, the preview target and the observer
 * that stores the returned URL, so it decides which URL field is filled.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.preference.PreferenceManager
import android.view.View

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.viewmodel.JoinAsTraineeActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.VideoSelectBaseActivity
import com.caldalix.eentertainment.util.isCellphoneNumber
import com.caldalix.eentertainment.util.isEmail
import com.caldalix.eentertainment.util.toTime
import com.caldalix.eentertainment.util.KeyboardUtils
import com.caldalix.ui.showToast
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.util.LogUtil
import kotlinx.android.synthetic.main.activity_join_as_trainee.*

import java.io.File

/**
 * 加入练习生
 */
class JoinAsTraineeActivity : VideoSelectBaseActivity(), View.OnClickListener {

    /**
     * Assigned inside initData's apply block, so initData must run before any click or file
     * handler touches it.
     */
    private lateinit var mViewModel: JoinAsTraineeActivityViewModel

    /**
     * Selects which photo slot (front, left 45° or right 45°) a picked image previews into and
     * which URL field its upload result fills.
     */
    enum class ImageType {
        FRONT,
        LEFT,
        RIGHT
    }

    private var mSex: Int = 0
    private var mName: String = ""
    private var mIdol: String = ""
    private var mHobby: String = ""
    private var mPhone: String = ""
    private var mEmail: String = ""
    private var mSpecialty: String = ""

    private var mImageType: ImageType = ImageType.FRONT

    private var mImageUrl: String = ""
    private var mImageUrlLeft: String = ""
    private var mImageUrlRight: String = ""
    private var mVideoUrl: String = ""

    /**
     * Read from default shared preferences under PK_USER_ID; it stays 0 when the key is missing.
     */
    private var mUserId: Int = 0

    override fun getMLayoutResId(): Int = R.layout.activity_join_as_trainee

    override fun initData() {

        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)

        ViewModelProviders.of(this)
                .get(JoinAsTraineeActivityViewModel::class.java)
                .apply {
                    // Called with false and placeholder arguments so the observer is attached
                    // before any submission; onClick later calls join with true and the form
                    // values.
                    join(false, 0, 0, "", "", 0.0, 0.0, "", "", "", "", "", "", "", "", "")
                            .observe(this@JoinAsTraineeActivity, Observer {
                        // Pairs with the showLoading before each real call, so the loader closes
                        // whether the result succeeded or not.
                        LatteLoader.stopLoading()
                        it?.apply {
                            showToast(this@JoinAsTraineeActivity, msg ?: "")
                            if (success) {
                                // The screen closes only on success; on failure the message is
                                // shown and the form stays filled in.
                                this@JoinAsTraineeActivity.finish()
                            }
                        }
                    })
                    uploadPicture(false, null).observe(this@JoinAsTraineeActivity, Observer {
                        LatteLoader.stopLoading()
                        it?.apply {
                            showToast(this@JoinAsTraineeActivity, msg ?: "")
                            if (success) {
                                // mImageType is read when the result arrives, not when the upload
                                // started, so it must still name the slot that was tapped for this
                                // upload.
                                when (mImageType) {
                                    ImageType.FRONT -> {
                                        mImageUrl = imgeUrl ?: ""
                                    }
                                    ImageType.LEFT -> {
                                        mImageUrlLeft = imgeUrl ?: ""
                                    }
                                    ImageType.RIGHT -> {
                                        mImageUrlRight = imgeUrl ?: ""
                                    }
                                }
                            }
                        }
                    })
                    uploadVideo(false, null).observe(this@JoinAsTraineeActivity, Observer {
                        LatteLoader.stopLoading()
                        it?.apply {
                            showToast(this@JoinAsTraineeActivity, msg ?: "")
                            if (success) {
                                // The video URL comes back in the same imgeUrl field used for
                                // pictures.
                                mVideoUrl = imgeUrl ?: ""
                            }
                        }
                    })

                    mViewModel = this
                }

    }

    override fun initViews() {

        mTvToolbarTitle?.text = "加入练习生"

        inputBirthday.setOnClickListener(this)
        btnAdd.setOnClickListener(this)
        imgUploadImg.setOnClickListener(this)
        imgUploadImgLeft.setOnClickListener(this)
        imgUploadImgRight.setOnClickListener(this)
        imgUploadVideo.setOnClickListener(this)

    }

    private var mBirthDate: String = ""
    /**
     * Built lazily on first tap and then reused; the chosen date is formatted as yyyy-MM-dd, shown
     * in inputBirthday and kept in mBirthDate, which the submit check tests instead of the field
     * text.
     */
    private val mBirthdayPicker by lazy {
        TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            mBirthDate = date.time.toTime("yyyy-MM-dd")
            inputBirthday.setText(mBirthDate)
        }).build()
    }

    private var mWeight: Double = 0.0
    private var mHeight: Double = 0.0

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.inputBirthday -> {
                // Closes the soft keyboard so it does not stay open over the picker.
                if (KeyboardUtils.isSoftInputVisible(this)) {
                    KeyboardUtils.hideSoftInput(this)
                }
                mBirthdayPicker.show()
            }
            R.id.btnAdd -> {

                mName = inputName.text.toString()
                // Female maps to 1; any other checked state, including none, maps to 0.
                mSex = if (radioGroupGender.checkedRadioButtonId == R.id.radioButtonFemale) 1 else 0
                // Empty or unparseable input becomes 0.0, which then fails the 130 minimum below;
                // for example "abc" gives 0.0 and the "输入身高" toast.
                mHeight = try {
                    inputHeight.text.toString().toDouble()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    0.0
                }
                mWeight = try {
                    inputWeight.text.toString().toDouble()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    0.0
                }
                mIdol = inputStar.text.toString()
                mHobby = inputHobby.text.toString()
                mPhone = inputPhone.text.toString()
                mEmail = inputEmail.text.toString()
                mSpecialty = inputSpecialty.text.toString()

                // Checks run in form order and stop at the first failure with its toast; nothing
                // is sent and no loader is shown until all of them pass.
                if (mName == "") {
                    showToast(this, "输入姓名")
                    return
                }

                if (mBirthDate == "") {
                    showToast(this, "选择出生日期")
                    return
                }

                // Heights below 130 and weights below 30 count as not entered, so 129.5 is
                // rejected while 130 passes.
                if (mHeight < 130) {
                    showToast(this, "输入身高")
                    return
                }

                if (mWeight < 30) {
                    showToast(this, "输入体重")
                    return
                }

                if (mIdol == "") {
                    showToast(this, "输入明星")
                    return
                }

                if (mHobby == "") {
                    showToast(this, "输入爱好")
                    return
                }

                if (mPhone == "") {
                    showToast(this, "输入手机号码")
                    return
                }

                // Empty phone and email get their own prompt first; the format checks only run on
                // non-empty text.
                if (!mPhone.isCellphoneNumber()) {
                    showToast(this, "手机号码不正确")
                    return
                }

                if (mEmail == "") {
                    showToast(this, "输入邮箱")
                    return
                }

                if (!mEmail.isEmail()) {
                    showToast(this, "邮箱不正确")
                    return
                }

                if (mSpecialty == "") {
                    showToast(this, "输入特长")
                    return
                }

                // Each URL is set only by a successful upload result, so a photo that was
                // previewed but failed to upload still blocks submission.
                if (mImageUrl == "") {
                    showToast(this, "上传照片")
                    return
                }

                if (mImageUrlLeft == "") {
                    showToast(this, "上传左侧45°照片")
                    return
                }

                if (mImageUrlRight == "") {
                    showToast(this, "上传右侧45°照片")
                    return
                }

                if (mVideoUrl == "") {
                    showToast(this, "上传视频")
                    return
                }

                LatteLoader.showLoading(this@JoinAsTraineeActivity)
                // Arguments are positional and must match join's order: weight before height, and
                // the video URL before the left and right photo URLs.
                mViewModel.join(true, mUserId, mSex, mName, mBirthDate, mWeight, mHeight, mIdol, mHobby, mPhone, mEmail, mSpecialty, mImageUrl, mVideoUrl, mImageUrlLeft, mImageUrlRight)
            }
            R.id.imgUploadImg -> {
                mImageType = ImageType.FRONT
                showImageSelectDialog()
            }
            R.id.imgUploadImgLeft -> {
                mImageType = ImageType.LEFT
                showImageSelectDialog()
            }
            R.id.imgUploadImgRight -> {
                mImageType = ImageType.RIGHT
                showImageSelectDialog()
            }
            R.id.imgUploadVideo -> {
                pickVideo()
            }
        }
    }

    /**
     * Receives a compressed image, previews it in the view for the current mImageType, then
     * uploads it; the uploadPicture observer stores the URL and stops the loader.
     */
    override fun handleCompressedImageFile(file: File) {
        LatteLoader.showLoading(this@JoinAsTraineeActivity)
        Glide.with(this@JoinAsTraineeActivity).load(file).into(when (mImageType) {
            ImageType.FRONT -> {
                imgUploadImg
            }
            ImageType.LEFT -> {
                imgUploadImgLeft
            }
            ImageType.RIGHT -> {
                imgUploadImgRight
            }
        })
        mViewModel.uploadPicture(true, file)
    }

    /**
     * Shows the video drawable in place of the preview when Glide cannot load the picked file.
     */
    private val mOption: RequestOptions by lazy {
        RequestOptions().error(R.drawable.video)
    }

    override fun handleVideoFile(file: File) {

        // The limit is 1024 × 1024 × 100 = 104,857,600 bytes; a 104,857,601-byte file is rejected
        // before any loader or upload starts.
        if (file.length() > 1024 * 1024 * 100) {
            showToast(this, "视频大小超过了100M")
            return
        }
        LogUtil.w(TAG, file.path)

        LatteLoader.showLoading(this@JoinAsTraineeActivity)
        // The preview comes from the local file; mVideoUrl is set only when the uploadVideo
        // observer sees success.
        Glide.with(this@JoinAsTraineeActivity).load(file).apply(mOption).into(imgUploadVideo)
        mViewModel.uploadVideo(true, file)
    }

    companion object {
        private const val TAG = "JoinAsTrainee"
    }
}
