/*
 * Collects the second step of an artist, trainee or company certification application: it uploads
 * four images, verifies a phone number by SMS code, and submits everything together with values
 * passed in by the previous screen. initData reads the intent extras and subscribes to four
 * ViewModel LiveData streams, and the click handlers then trigger uploads, code requests and the
 * final submit, whose results reach those same observers. The mutable mImageType is shared between
 * the tap that picks an image, the compressed-file callback that previews it, and the upload
 * observer that stores the returned URL, so the three run in that order for one image at a time.
 */
package com.caldalix.eentertainment.ui

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.preference.PreferenceManager
import android.support.v4.app.FragmentActivity
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.listeners.OnLongClickListener
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig
import com.maning.mndialoglibrary.MStatusDialog
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.viewmodel.CertifyArtist2ActivityViewModel
import com.caldalix.eentertainment.ui.CertifyArtist2Activity.Companion.ImageType
import com.caldalix.eentertainment.ui.common.activity.ImageSelectBaseActivity
import com.caldalix.eentertainment.ui.common.view.CountdownView
import com.caldalix.eentertainment.util.GlideImageEngine
import com.caldalix.eentertainment.util.KeyboardUtils
import com.caldalix.eentertainment.util.amIVip
import com.caldalix.eentertainment.util.isCellphoneNumber
import com.caldalix.eentertainment.util.isIdCardNumber
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.caldalix.util.LogUtil
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_certify_artist_2.*

import java.io.File

/**
 * Screen state lives in private fields: the applicant details are filled once from the intent,
 * while the four image URLs and the server code start empty and fill in as network responses
 * arrive.
 */
@Suppress("PrivatePropertyName")
class CertifyArtist2Activity : ImageSelectBaseActivity(), View.OnClickListener {

    /**
     * Read from default SharedPreferences in initData and left at 0 when the key is absent.
     */
    private var mUserId: Int = 0
    /**
     * Selects the letter label in initViews (1, 2 or 3) and is sent both to getImageUrl and to
     * submit; it defaults to 1 when the extra is missing.
     */
    private var mType: Int = 0
    private var mGender: Int = 0
    private var mCardType: Int = 0
    //legal entity card type
    private var mLegalEntityCardType: Int = 0
    private var mName = ""
    private var mBirthday = ""
    private var mIDcardNum = ""
    private var mCompany = ""
    private var mPersonIntroduction = ""

    /**
     * Each of these four stays empty until a successful upload for its ImageType; btnSubmit
     * refuses to submit while any is still empty.
     */
    private var mLicenseUrl = ""
    private var mFrontUrl = ""
    private var mBackUrl = ""
    private var mLetterUrl = ""

    private var mCompanyCode = ""
    private var mCompanyLegalEntity = ""
    private var mLegalEntityCardNum = ""
    /**
     * Records which of the four image slots the current pick belongs to, so the preview target and
     * the URL field that receives the upload result stay matched.
     */
    private var mImageType = ImageType.LICENSE

    /**
     * Filled by the getImageUrl observer and shown by the txtPreview image browser; before a
     * response arrives the browser is given an empty URL.
     */
    private var mLetterTemplateUrl = ""

    /**
     * Holds the data field of the last successful getCode response, and btnSubmit compares the
     * typed code against it.
     */
    private var mServerCode = ""

    private val mImageEngine by lazy {
        GlideImageEngine()
    }

    private lateinit var mViewModel: CertifyArtist2ActivityViewModel

    override fun getMLayoutResId() = R.layout.activity_certify_artist_2

    /**
     * Reads the intent extras and subscribes to results before making any real request, so no
     * response can arrive before its observer is registered.
     */
    override fun initData() {
        intent.apply {
            mType = getIntExtra("APPLY_TYPE", 1)

            mName = getStringExtra(NAME)
            mGender = getIntExtra(GENDER, 1)
            mBirthday = getStringExtra(BIRTHDAY)
            mIDcardNum = getStringExtra(ID_CARD_NUM)
            mCompany = getStringExtra(COMPANY)
            mPersonIntroduction = getStringExtra(PERSON_INTRODUCTION)

            mCardType = getIntExtra(CARD_TYPE, 1)

            mCompanyCode = getStringExtra(COMPANY_CODE)
            mCompanyLegalEntity = getStringExtra(COMPANY_LEGAL_ENTITY)
            mLegalEntityCardType = getIntExtra(LEGAL_ENTITY_CARD_TYPE, 1)
            mLegalEntityCardNum = getStringExtra(LEGAL_ENTITY_CARD_NUM)
        }

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        mUserId = sharedPreferences.getInt("PK_USER_ID", 0)

        mViewModel = ViewModelProviders.of(this).get(CertifyArtist2ActivityViewModel::class.java)
        // Each ViewModel call here passes false with placeholder arguments only to obtain a
        // LiveData to observe; the real values are sent by the calls passing true, made later from
        // onClick, handleCompressedImageFile and the end of this method.
        mViewModel.submit(false, 0, 0, "",
                0, "", "", "", "", "",
                "", "", "", 0, "", "", "",
                "", "", "", 0, "", "", "", "")
                .observe(this, Observer { it ->
                    LatteLoader.stopLoading()
                    if (it == null) return@Observer

                    showToast(this, it.msg ?: "")
                    // Success alone is not enough: the application must also be accepted, and only
                    // then are other screens notified through a local broadcast and this screen
                    // closed.
                    if (it.success && it.applicationResult) {
                        LocalBroadcastManager.getInstance(this)
                                .sendBroadcast(Intent("com.caldalix.eentertainment.ON_APPLICATION_SUCCESS"))
                        finish()
                    }
                })

        mViewModel.uploadPicture(false, null)
                .observe(this, Observer {
                    LatteLoader.stopLoading()
                    if (it == null) return@Observer

                    showToast(this, it.msg ?: "")
                    if (it.success) {
                        // The URL is written to whichever slot mImageType names when the response
                        // arrives, which is the slot tapped most recently.
                        when (mImageType) {
                            ImageType.LICENSE -> mLicenseUrl = it.imgeUrl ?: ""
                            ImageType.FRONT -> mFrontUrl = it.imgeUrl ?: ""
                            ImageType.BACK -> mBackUrl = it.imgeUrl ?: ""
                            ImageType.LETTER -> mLetterUrl = it.imgeUrl ?: ""
                        }
                    }
                })

        mViewModel.getImageUrl(false, 0)
                .observe(this, Observer {
                    if (it == null) return@Observer

                    mLetterTemplateUrl = it
                })

        mViewModel.getCode(false, "", 0)
                .observe(this, Observer {
                    if (it == null) return@Observer

                    if (it.success) {
                        showToast(this, "验证码发送成功")
                        mServerCode = it.data ?: ""
                        LogUtil.w(TAG, "mServerCode received")
                    } else {
                        showToast(this, if (TextUtils.isEmpty(it.msg)) "验证码发送失败" else it.msg!!)
                    }
                })

        // The only real request made at startup, fetching the letter template for the current
        // application type.
        mViewModel.getImageUrl(true, mType)
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "申请认证"

        // For any mType other than 1, 2 or 3 the label keeps the text from the layout, and the
        // missing-letter toast at submit reads that label.
        when (mType) {
            1 -> findViewById<TextView>(R.id.txtLabelArtistCertificationLetter).text = "艺人认证函"
            2 -> findViewById<TextView>(R.id.txtLabelArtistCertificationLetter).text = "练习生认证函"
            3 -> findViewById<TextView>(R.id.txtLabelArtistCertificationLetter).text = "企业认证函"
        }

        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgLicense).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgLegalPersonFront).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgLegalPersonBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgArtistCertificationLetter).setOnClickListener(this)
        findViewById<TextView>(R.id.txtPreview).setOnClickListener(this)
        findViewById<CountdownView>(R.id.txtGetCode).setOnClickListener(this)

    }

    /**
     * The four image views share one flow: set mImageType, then open the base class's selection
     * dialog, which leads on to handleCompressedImageFile.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgLicense -> {
                mImageType = ImageType.LICENSE
                showImageSelectDialog()
            }

            R.id.imgLegalPersonFront -> {
                mImageType = ImageType.FRONT
                showImageSelectDialog()
            }

            R.id.imgLegalPersonBack -> {
                mImageType = ImageType.BACK
                showImageSelectDialog()
            }

            R.id.imgArtistCertificationLetter -> {
                mImageType = ImageType.LETTER
                showImageSelectDialog()
            }

            R.id.txtPreview -> {
                MNImageBrowser.with(this)
                        .setIndicatorHide(true)
                        .setCurrentPosition(0)
                        .setImageEngine(mImageEngine)
                        .setImageUrl(mLetterTemplateUrl)
                        .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                        .setOnLongClickListener(object : OnLongClickListener {
                            override fun onLongClick(activity: FragmentActivity, imageView: ImageView, position: Int, url: String) {
                                showSaveImageDialog(activity, imageView)
                            }
                        })
                        .show(txtPreview)
            }

            R.id.txtGetCode -> {
                // A running countdown blocks repeat taps, so only one code request is in flight
                // per countdown.
                if (txtGetCode.isCounting) return

                if (KeyboardUtils.isSoftInputVisible(this as Activity)) {
                    KeyboardUtils.hideSoftInput(this)
                }

                // This field is read as the phone number both here and at submit.
                val contactPhone = inputLegalPersonDocType.text.toString()
                if (TextUtils.isEmpty(contactPhone)) {
                    showToast(this, "请输入手机号")
                    return
                }
                if (!contactPhone.isCellphoneNumber()) {
                    showToast(this, "手机号不正确")
                    return
                }

                // The countdown starts before the request is sent, so taps are blocked even while
                // the response is pending.
                txtGetCode.start()
                mViewModel.getCode(true, contactPhone, 2)
            }

            // Checks run in a fixed order and stop at the first failure: the four images, then
            // contact name, ID number and its format, phone and its format, and finally the code.
            // For example, with all images uploaded but the phone field empty, only the phone
            // prompt is shown and nothing is sent.
            R.id.btnSubmit -> {
                val linkmanName = inputName.text.toString()
                val contactPhone = inputLegalPersonDocType.text.toString()
                val linkmanIdCard = inputIdCard.text.toString()
                val inputCode = inputLegalPersonIdCard.text.toString()

                if (mLicenseUrl == "") {
                    showToast(this, "请上传企业工商营业执照")
                    return
                }

                if (mFrontUrl == "") {
                    showToast(this, "请上传法人证件正面照片")
                    return
                }

                if (mBackUrl == "") {
                    showToast(this, "请上传法人证件反面照片")
                    return
                }

                if (mLetterUrl == "") {
                    showToast(this, "请上传${findViewById<TextView>(R.id.txtLabelArtistCertificationLetter).text}")
                    return
                }

                if (linkmanName == "") {
                    showToast(this, "请输入联系人")
                    return
                }

                if (linkmanIdCard == "") {
                    showToast(this, "请输入联系人证件号码")
                    return
                }

                if (!isIdCardNumber(linkmanIdCard)) {
                    showToast(this, "身份证号不正确")
                    return
                }

                if (contactPhone == "") {
                    showToast(this, "请输入联系电话")
                    return
                }

                if (!contactPhone.isCellphoneNumber()) {
                    showToast(this, "手机号码不正确")
                    return
                }

                // Because an empty code is rejected here first, the equality check below cannot
                // pass while no code has yet been received.
                if (inputCode == "") {
                    showToast(this, "请输入验证码")
                    return
                }

                if (inputCode != mServerCode) {
                    showToast(this, "验证码错误")
                    return
                }

                // The loader shown here is hidden by the submit observer in initData whenever a
                // result arrives.
                LatteLoader.showLoading(this)
                // Passes the intent-provided details together with the uploaded URLs and the
                // contact fields typed on this screen; empty strings fill the argument positions
                // this screen has no value for.
                mViewModel.submit(true, mType, mUserId, mName, mGender,
                        "", mBirthday, mIDcardNum, mCompany, "",
                        mPersonIntroduction, "", mLicenseUrl, mCardType, mLetterUrl,
                        linkmanName, contactPhone, linkmanIdCard, mCompanyCode,
                        mCompanyLegalEntity, mLegalEntityCardType, mLegalEntityCardNum, mFrontUrl, mBackUrl,
                        inputCode)
            }
        }
    }

    /**
     * Called by the base class with the compressed image; the local file is previewed at once in
     * the slot chosen by mImageType while the upload runs, and the loader is hidden by the upload
     * observer.
     */
    override fun handleCompressedImageFile(file: File) {
        LatteLoader.showLoading(this)

        Glide.with(this)
                .load(file)
                .into(when (mImageType) {
                    ImageType.LICENSE -> findViewById<ImageView>(R.id.imgLicense)
                    ImageType.FRONT -> findViewById<ImageView>(R.id.imgLegalPersonFront)
                    ImageType.BACK -> findViewById<ImageView>(R.id.imgLegalPersonBack)
                    ImageType.LETTER -> findViewById<ImageView>(R.id.imgArtistCertificationLetter)
                })

        mViewModel.uploadPicture(true, file)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a countdown that is still running when the screen is destroyed.
        if (findViewById<CountdownView>(R.id.txtGetCode).isCounting) {
            findViewById<CountdownView>(R.id.txtGetCode).stop()
        }
    }

    /**
     * Opened by a long press in the template browser; only dialog position 1 acts, asking for
     * storage write permission and then running amIVip on the pressed image view, whose callback
     * shows a success status dialog. Any other position does nothing.
     */
    private fun showSaveImageDialog(activity: FragmentActivity, imageView: ImageView) {
        DownloadImageDialog(object : DownloadImageDialog.OnItemClickListener {
            override fun onClick(position: Int) {
                when (position) {
                    1 -> AndPermission.with(this@CertifyArtist2Activity)
                            .runtime()
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .onGranted {
                                amIVip(this@CertifyArtist2Activity, imageView) {
                                    MStatusDialog(activity).show("保存成功",
                                            activity.resources.getDrawable(R.drawable.icon_save_success))
                                }
                            }
                            .start()
                }
            }
        }).show(activity.supportFragmentManager, "")
    }

    /**
     * The public constants are the intent extra keys read in initData, so a caller starting this
     * screen must put its values under these names.
     */
    companion object {
        private const val TAG = "CertifyArtist2"

        const val NAME = "NAME"
        const val GENDER = "GENDER"
        const val BIRTHDAY = "BIRTHDAY"
        const val ID_CARD_NUM = "ID_CARD_NUM"
        const val COMPANY = "COMPANY"
        const val PERSON_INTRODUCTION = "PERSON_INTRODUCTION"

        const val CARD_TYPE = "CARD_TYPE"

        const val COMPANY_CODE = "COMPANY_CODE"
        const val COMPANY_LEGAL_ENTITY = "COMPANY_LEGAL_ENTITY"
        const val LEGAL_ENTITY_CARD_TYPE = "LEGAL_ENTITY_CARD_TYPE"
        const val LEGAL_ENTITY_CARD_NUM = "LEGAL_ENTITY_CARD_NUM"

        /**
         * One value per upload slot; the when expressions over it in the upload observer and
         * handleCompressedImageFile list every value, so adding a new one means updating both.
         */
        enum class ImageType {
            LICENSE, FRONT, BACK, LETTER
        }
    }

}
