/*
 * Edits a user's profile: name, gender, birthday, signature and background image. initData reads
 * the PersonalInfo passed in the intent and the user id from default shared preferences, and
 * observes the view model's submit and upload results. initViews relies on that data: it fills the
 * form and builds the birthday picker. Picking an image previews it, uploads it and stores the
 * returned URLs, and tapping btnAdd reads the form and submits it with those URLs. On a successful
 * submit the PersonalInfo is updated, returned as the activity result and broadcast locally before
 * the screen closes.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.PersonalInfo
import com.caldalix.eentertainment.data.viewmodel.PersonalInfoActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.ImageSelectBaseActivity
import com.caldalix.eentertainment.util.KeyboardUtils
import com.caldalix.eentertainment.util.toTime
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast

import java.io.File
import java.util.Calendar
import java.util.Date

class PersonalInfoActivity: ImageSelectBaseActivity(), View.OnClickListener {
    /**
     * 1 for female and 0 for male, read from the radio group when btnAdd is tapped.
     */
    private var mSex = 0
    /**
     * Image URL taken from the upload response's imgeUrl and sent with submit; it stays empty
     * until an upload succeeds.
     */
    private var mPicUrl = ""
    /**
     * Starts as the stored backgroundUrl and is replaced by the upload's allImgeUrl; it is written
     * back into backgroundUrl after a successful submit.
     */
    private var mAbsolutePicUrl = ""
    /**
     * Read from the PK_USER_ID preference; 0 when the key is absent.
     */
    private var mUserId = 0
    private var mNickName = ""
    private var mSynopsis = ""
    private var mBirthDate = ""
    /**
     * Null when no PERSONAL_INFO extra was passed; the form then stays blank and the success
     * result carries null.
     */
    private var mPersonalInfo: PersonalInfo? = null
    private lateinit var mBirthdayPicker: TimePickerView
    private lateinit var mViewModel: PersonalInfoActivityViewModel

    override fun getMLayoutResId(): Int = R.layout.activity_personal_info

    override fun initData() {
        mPersonalInfo = intent.getParcelableExtra("PERSONAL_INFO")
        mBirthDate = mPersonalInfo?.birthday ?: ""
        mAbsolutePicUrl = mPersonalInfo?.backgroundUrl ?: ""

        mUserId = PreferenceManager.getDefaultSharedPreferences(this)
            .getInt("PK_USER_ID", 0)

        val viewModel = ViewModelProviders.of(this)
            .get(PersonalInfoActivityViewModel::class.java)

        // These placeholder arguments only obtain the stream to observe; onClick makes the real
        // request with the form values. Each reply stops the loader shown there and is toasted,
        // and only a successful reply updates and returns the profile.
        viewModel.submit(false, 0, "", "", 0, "", "").observe(this, Observer { response ->
            LatteLoader.stopLoading()
            response ?: return@Observer

            showToast(this, response.msg ?: "")

            if(response.success) {
                // Copies in the values captured when btnAdd was tapped, not the current form
                // contents.
                mPersonalInfo?.apply {
                    nickName = mNickName
                    gender = if (mSex == 1) PersonalInfo.Companion.Gender.FEMALE else PersonalInfo.Companion.Gender.MALE
                    birthday = mBirthDate
                    signaure = mSynopsis
                    backgroundUrl = mAbsolutePicUrl
                }

                val data = Intent()
                data.putExtra("PERSONAL_INFO", mPersonalInfo)
                setResult(Activity.RESULT_OK, data)

                // LocalBroadcastManager delivers this only to receivers registered inside the
                // app's own process.
                var intent = Intent("com.caldalix.eentertainment.ON_PERSONAL_INFO_EDIT")
                intent.putExtra("PERSONAL_INFO", mPersonalInfo)
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

                finish()
            }
        })

        // If an upload fails, the previous URLs are kept, so a later submit still sends the old
        // mPicUrl.
        viewModel.uploadPicture(false, null).observe(this, Observer { response ->
            LatteLoader.stopLoading()
            response ?: return@Observer
            showToast(this, response.msg ?: "")
            if(response.success) {
                mPicUrl = response.imgeUrl ?: ""
                mAbsolutePicUrl = response.allImgeUrl ?: ""
            }
        })

        mViewModel = viewModel
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "个人信息"

        mPersonalInfo ?.let {
            findViewById<EditText>(R.id.inputName).setText(it.nickName)
            findViewById<RadioGroup>(R.id.radioGroupGender).check(
                if(it.gender == PersonalInfo.Companion.Gender.FEMALE) R.id.radioButtonFemale
                else R.id.radioButtonMale
            )
            findViewById<EditText>(R.id.inputBirthday).setText(it.birthday)
            findViewById<EditText>(R.id.inputPersonalInfo).setText(it.signaure)
            findViewById<EditText>(R.id.inputBirthday).setText(it.birthday)

            // A null or blank URL leaves imgBg as the layout defines it.
            if(!it.backgroundUrl.isNullOrBlank()) {
                Glide.with(this)
                    .load(it.backgroundUrl)
                    .into(findViewById<ImageView>(R.id.imgBg))
            }
        }

        val birthdayPickerBuilder = TimePickerBuilder(this, object: OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                // mBirthDate starts from the stored birthday and is replaced here when a date
                // is picked.
                mBirthDate = date.time.toTime("yyyy-MM-dd")
                findViewById<EditText>(R.id.inputBirthday).setText(mBirthDate)
            }
        })

        // Preselect the stored birthday (yyyy-MM-dd) in the picker
        mPersonalInfo ?.birthday?.let { birthday->
            val birthdayArr = birthday.split("-")
            // A value that does not split into exactly three parts skips preselection, and the
            // picker keeps its own default date.
            if(birthdayArr.size != 3) return@let

            // Each part falls back on its own: a non-numeric year becomes 1990, a non-numeric
            // month 1 and a non-numeric day 3.
            val year = try {
                birthdayArr[0].toInt()
            }
            catch(e: NumberFormatException) {
                e.printStackTrace()
                1990
            }

            var month = 1
            try {
                month = birthdayArr[1].toInt()
            }
            catch(e: NumberFormatException) {
                e.printStackTrace()
            }

            val day = try {
                birthdayArr[2].toInt()
            }
            catch(e: NumberFormatException) {
                e.printStackTrace()
                3
            }

            val calendar = Calendar.getInstance()
            // Calendar months are zero-based, so "1995-07-12" gives set(1995, 6, 12). Calendar is
            // lenient by default, so "2001-02-30" rolls over to 2 March 2001.
            calendar.set(year, month - 1, day)

            birthdayPickerBuilder.setDate(calendar)
        }

        // Built after setDate so that the preselected date takes effect.
        mBirthdayPicker = birthdayPickerBuilder.build()

        findViewById<Button>(R.id.btnAdd).setOnClickListener(this)
        findViewById<TextView>(R.id.txtSelectBirthday).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgBg).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.txtSelectBirthday -> {
                if(KeyboardUtils.isSoftInputVisible(this)) KeyboardUtils.hideSoftInput(this)
                mBirthdayPicker.show()
            }
            R.id.imgBg -> {
                showImageSelectDialog()
            }
            R.id.btnAdd -> {
                mNickName = findViewById<EditText>(R.id.inputName).text.toString()
                mSynopsis = findViewById<EditText>(R.id.inputPersonalInfo).text.toString()
                mSex = if(findViewById<RadioGroup>(R.id.radioGroupGender).checkedRadioButtonId == R.id.radioButtonFemale) 1
                else 0

                // Only an exactly empty name is refused; a name of only spaces passes.
                if(mNickName == "") {
                    showToast(this, "输入姓名")
                    return
                }

                LatteLoader.showLoading(this)
                // mBirthDate is the picked date or else the stored birthday; the submit observer
                // stops the loader.
                mViewModel.submit(true, mUserId, mNickName, mSynopsis, mSex, mBirthDate, mPicUrl)
            }
        }
    }

    override fun handleCompressedImageFile(file: File) {
        // Shows the local file in imgBg at once and then uploads it; the upload observer stops the
        // loader and stores the returned URLs.
        LatteLoader.showLoading(this)
        Glide.with(this)
            .load(file)
            .into(findViewById<ImageView>(R.id.imgBg))

        mViewModel.uploadPicture(true, file)
    }

    companion object {
        private const val TAG = "PersonalInfo"
    }
}
