/*
 * Collects an artist certification form, checks it, and submits it through
 * CertifyArtistActivityViewModel. initData reads the user id from default shared preferences and
 * observes the LiveData returned by a submit call. That observer stops the loading spinner, shows
 * the returned message, and finishes the activity when the result reports both success and
 * applicationResult. initViews sets up a date picker that fills the birthday field, and it wires
 * the click listeners. onClick copies every field into the m-prefixed members, validates them in a
 * fixed order and calls submit again with true. mViewModel and mBirthdayPicker are lateinit, so
 * both init methods must run before any click is handled.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.viewmodel.CertifyArtistActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.eentertainment.util.KeyboardUtils
import com.caldalix.eentertainment.util.toTime
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast

class CertifyArtistActivity : SimpleBaseActivity(), View.OnClickListener {

    private lateinit var mViewModel: CertifyArtistActivityViewModel

    /**
     * Read from default shared preferences under PK_USER_ID. It stays 0 when the key is absent and
     * is sent as the third submit argument.
     */
    private var mUserId = 0

    private var mName = ""
    private var mGender = 1
    private var mBirthday = ""
    private var mIdCardNum = ""
    private var mCompany = ""
    private var mCompanyIntro = ""
    private var mPersonalIntro = ""
    private var mWorkUrl = ""

    private lateinit var mBirthdayPicker: TimePickerView

    override fun initData() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        mUserId = preferences.getInt("PK_USER_ID", 0)

        val viewModel =
            ViewModelProviders.of(this).get(CertifyArtistActivityViewModel::class.java)
        // Called with false and only empty or zero values, so no form data goes into this call.
        // Its returned LiveData is observed for this activity's lifecycle.
        viewModel.submit(
            false, 0, 0, "", 0, "", "", "", "", "", "", "", "", 0,
            "", "", "", "", "", "", 0, "", "", "", ""
        ).observe(this, Observer {
            // The spinner started in onClick is stopped first, so it is cleared even when the
            // result is null or a failure.
            LatteLoader.stopLoading()
            if (it != null) {
                showToast(this, it.msg ?: "")
                // The screen closes only when both flags are true. For example, success true with
                // applicationResult false just shows the message.
                if (it.success && it.applicationResult) {
                    finish()
                }
            }
        })
        mViewModel = viewModel
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "申请认证"
        // The picker's callback is the only code here that writes the birthday field. It formats
        // the chosen Date's millis as yyyy-MM-dd, for example 1990-05-21, and onClick later reads
        // that text back as mBirthday.
        mBirthdayPicker = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->

            val inputBirthday = findViewById<EditText>(R.id.inputBirthday)
            inputBirthday.setText(date.time.toTime("yyyy-MM-dd"))

        }).build()
        val btnAdd = findViewById<Button>(R.id.btnAdd)
        btnAdd.setOnClickListener(this)
        val txtSelectBirthday = findViewById<TextView>(R.id.txtSelectBirthday)
        txtSelectBirthday.setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.btnAdd -> {
                val inputName = findViewById<EditText>(R.id.inputName)
                mName = inputName.text.toString()

                val radioGroupGender = findViewById<RadioGroup>(R.id.radioGroupGender)
                // Any state other than the female button being checked gives 1, including no
                // selection, where checkedRadioButtonId is -1. Gender is never rejected by the
                // checks below.
                mGender =
                    if (radioGroupGender.checkedRadioButtonId == R.id.radioButtonFemale) 2 else 1

                val inputBirthday = findViewById<EditText>(R.id.inputBirthday)
                mBirthday = inputBirthday.text.toString()

                val inputIdCard = findViewById<EditText>(R.id.inputIdCard)
                mIdCardNum = inputIdCard.text.toString()

                val inputCompany = findViewById<EditText>(R.id.inputCompany)
                mCompany = inputCompany.text.toString()

                val inputCompanyInfo = findViewById<EditText>(R.id.inputCompanyInfo)
                mCompanyIntro = inputCompanyInfo.text.toString()

                val inputPersonalInfo = findViewById<EditText>(R.id.inputPersonalInfo)
                mPersonalIntro = inputPersonalInfo.text.toString()

                val inputWorkLink = findViewById<EditText>(R.id.inputWorkLink)
                mWorkUrl = inputWorkLink.text.toString()

                // Checks run in this order, and the first empty field shows its message and
                // returns, so only one message appears per tap. Only exact empty strings are
                // rejected, so a field holding spaces passes.
                if (mName == "") {
                    showToast(this, "输入姓名")
                    return
                }
                if (mBirthday == "") {
                    showToast(this, "请选择生日")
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
                if (mPersonalIntro == "") {
                    showToast(this, "输入个人简介")
                    return
                }
                if (mWorkUrl == "") {
                    showToast(this, "输入作品链接")
                    return
                }

                // The loader starts only after every check passes; the observer in initData is
                // what stops it.
                LatteLoader.showLoading(this)
                // Arguments are positional: true, 1, user id, name, gender, an empty sixth slot,
                // then birthday, id card, company, company intro, personal intro and work link.
                // The institution screen passes 3 in the second slot and its phone number in the
                // sixth.
                mViewModel.submit(
                    true,
                    1,
                    mUserId,
                    mName,
                    mGender,
                    "",
                    mBirthday,
                    mIdCardNum,
                    mCompany,
                    mCompanyIntro,
                    mPersonalIntro,
                    mWorkUrl,
                    "",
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
            R.id.txtSelectBirthday -> {
                // The soft keyboard is hidden first so it does not stay over the picker.
                if (KeyboardUtils.isSoftInputVisible(this)) {
                    KeyboardUtils.hideSoftInput(this)
                }
                mBirthdayPicker.show()
            }
        }
    }

    override fun getMLayoutResId(): Int {
        return R.layout.activity_certify_artist
    }
}
