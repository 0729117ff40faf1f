/*
 * Collects an institution certification form plus one license image and submits it through
 * CertifyInstitutionActivityViewModel. initData observes two LiveData streams from the view model.
 * The submit stream finishes the activity when the result has both success and applicationResult.
 * The upload stream stores the returned image URL as the remotePath of the inherited mImageBean.
 * Tapping an image in the ImageSelector records its bean and opens the inherited selection dialog;
 * handleCompressedImageFile then shows the local file in that slot and starts the upload. onClick
 * validates the fields, takes the first selector entry as the license, and submits with true and
 * the value 3.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.viewmodel.CertifyInstitutionActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.ImageSelectBaseActivity
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.caldalix.ui.view.imageselector.ImageBean
import com.caldalix.ui.view.imageselector.ImageSelector

import java.io.File

class CertifyInstitutionActivity : ImageSelectBaseActivity(), View.OnClickListener {

    private var mUserId = 0

    private lateinit var mViewModel: CertifyInstitutionActivityViewModel

    private var mName = ""
    private var mGender = 1
    private var mPhoneNum = ""
    private var mIdCardNum = ""
    private var mCompany = ""
    private var mCompanyIntro = ""
    /**
     * Filled from imageSelector.images[0]. As a member it keeps an earlier click's value when the
     * list is empty at a later click.
     */
    private var mLicenseUrl = ""

    override fun initData() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Stays 0 when PK_USER_ID is absent from default shared preferences.
        mUserId = preferences.getInt("PK_USER_ID", 0)

        val viewModel =
            ViewModelProviders.of(this).get(CertifyInstitutionActivityViewModel::class.java)
        viewModel.submit(
            false, 0, 0, "", 0, "", "", "", "", "", "", "", "", 0,
            "", "", "", "", "", "", 0, "", "", "", ""
        ).observe(this, Observer {
            LatteLoader.stopLoading()
            if (it != null) {
                showToast(this, it.msg ?: "")
                if (it.success && it.applicationResult) {
                    finish()
                }
            }
        })
        // The false call passes no file, and its returned LiveData is observed here. The call with
        // true and a file happens in handleCompressedImageFile.
        viewModel.uploadPicture(false).observe(this, Observer {
            // Stops the loader shown in handleCompressedImageFile, whatever the outcome.
            LatteLoader.stopLoading()
            if (it != null) {
                showToast(this, it.msg ?: "")
                if (it.success) {
                    // Writes into whichever bean mImageBean holds when the result arrives. A null
                    // imgeUrl is stored as an empty string.
                    mImageBean?.remotePath = it.imgeUrl?:""
                }
            }
        })
        mViewModel = viewModel
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "申请认证"
        val btnAdd = findViewById<Button>(R.id.btnAdd)
        btnAdd.setOnClickListener(this)
        val imageSelector = findViewById<ImageSelector>(R.id.imageSelector)
        imageSelector.setMOnImageClickListener(object :ImageSelector.OnImageClickListener{
            override fun onImageClick(bean: ImageBean) {
                // The bean is saved before the dialog opens because handleCompressedImageFile and
                // the upload observer both read mImageBean afterwards.
                mImageBean = bean
                showImageSelectDialog()
            }
        })
    }

    override fun handleCompressedImageFile(file: File) {
        LatteLoader.showLoading(this)
        // remotePath is cleared so the slot counts as local until the upload observer fills in the
        // URL. If mImageBean is null this block is skipped, but the upload below still runs.
        mImageBean?.let {
            it.imageType = ImageBean.Companion.ImageType.LOCAL
            it.path = file.path
            it.remotePath = ""
            findViewById<ImageSelector>(R.id.imageSelector).loadItemImage(it)
        }
        mViewModel.uploadPicture(true, file)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnAdd -> {
                val inputPerson = findViewById<EditText>(R.id.inputPerson)
                mName = inputPerson.text.toString()
                val radioGroupGender = findViewById<RadioGroup>(R.id.radioGroupGender)
                mGender =
                    if (radioGroupGender.checkedRadioButtonId == R.id.radioButtonFemale) 2 else 1
                val inputPhone = findViewById<EditText>(R.id.inputPhone)
                mPhoneNum = inputPhone.text.toString()
                val inputIdCard = findViewById<EditText>(R.id.inputIdCard)
                mIdCardNum = inputIdCard.text.toString()
                val inputInstitution = findViewById<EditText>(R.id.inputInstitution)
                mCompany = inputInstitution.text.toString()
                val inputInstitutionInfo = findViewById<EditText>(R.id.inputInstitutionInfo)
                mCompanyIntro = inputInstitutionInfo.text.toString()

                val imageSelector = findViewById<ImageSelector>(R.id.imageSelector)
                // The image list is read before validation, and only its first entry is used.
                if (imageSelector.images.isNotEmpty()) {
                    mLicenseUrl = imageSelector.images[0] as String
                }

                // Checks run in this order: name, phone, id card, institution, intro, license. The
                // first empty one shows its message and returns, and only exact empty strings are
                // rejected.
                if (mName == "") {
                    showToast(this, "输入姓名")
                    return
                }
                if (mPhoneNum == "") {
                    showToast(this, "输入电话")
                    return
                }
                if (mIdCardNum == "") {
                    showToast(this, "输入身份证号")
                    return
                }
                if (mCompany == "") {
                    showToast(this, "输入所属公司")
                    return
                }
                if (mCompanyIntro == "") {
                    showToast(this, "输入公司简介")
                    return
                }
                if (mLicenseUrl == "") {
                    showToast(this, "请上传营业执照")
                    return
                }
                // The loader is shown only after every check passes and is stopped by the submit
                // observer in initData.
                LatteLoader.showLoading(this)
                // The second argument is 3 here and 1 in the artist screen. The phone number fills
                // the sixth slot and the license URL is the thirteenth argument. The slots the
                // artist screen uses for birthday, personal intro and work link stay empty.
                mViewModel.submit(
                    true,
                    3,
                    mUserId,
                    mName,
                    mGender,
                    mPhoneNum,
                    "",
                    mIdCardNum,
                    mCompany,
                    mCompanyIntro,
                    "",
                    "",
                    mLicenseUrl,
                    0,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    0,
                    "",
                    "",
                    "",
                    ""
                )
            }
        }
    }

    override fun getMLayoutResId(): Int {
        return R.layout.activity_certify_institution
    }
}
