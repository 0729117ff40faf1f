/*
 * Collects a trainee's certification details from a form, checks that every field is filled, and
 * sends them through CertifyTraineeActivityViewModel. initData reads the stored user id and
 * attaches one observer to the view model's submit result. onClick then copies the form into the
 * fields below and calls submit again with the real values. The observer stops the loader that
 * onClick starts, shows the response message, and closes the screen only when both success and
 * applicationResult are true.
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
import com.bigkoo.pickerview.view.TimePickerView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.viewmodel.CertifyTraineeActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.eentertainment.util.KeyboardUtils
import com.caldalix.eentertainment.util.toTime
import com.caldalix.ui.showToast
import com.caldalix.ui.loader.LatteLoader

class CertifyTraineeActivity : SimpleBaseActivity(), View.OnClickListener {
    /**
     * Read from PK_USER_ID in the default shared preferences; it stays 0 when nothing was stored,
     * and that 0 is then sent with the request.
     */
    private var mUserId: Int = 0
    private var mName = ""
    /**
     * Set in onClick to 2 when the female radio button is checked, otherwise 1, which includes the
     * case where no button is checked.
     */
    private var mGender = 1
    private var mBirthday = ""
    private var mIdCardNum = ""
    private var mCompany = ""
    private var mCompanyIntro = ""
    private var mPersonalIntro = ""

    private lateinit var mViewModel: CertifyTraineeActivityViewModel
    private lateinit var mBirthdayPicker: TimePickerView


    override fun getMLayoutResId(): Int = R.layout.activity_certify_trainee

    override fun initData() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(this@CertifyTraineeActivity)
                .getInt("PK_USER_ID", 0)
        mViewModel = ViewModelProviders.of(this)[CertifyTraineeActivityViewModel::class.java]
        // This call passes false and blank values only to get a result to observe. The submit in
        // onClick discards its return value, so this observer is the only place in this class
        // where a response is handled.
        mViewModel.submit(
                false, 0, 0, "", 0, "",
                "", "", "", "",
                "", "", "", 0, "",
                "", "", "", "", "",
                0, "", "", "", ""
        ).observe(this, Observer { response ->
            LatteLoader.stopLoading()
            if (response!=null) {
                showToast(this, response.msg ?: "")
                if (response.success && response.applicationResult) finish()
            }
        })
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "申请认证"

        // The picked date is formatted as yyyy-MM-dd, for example 1990-03-05, and written into the
        // birthday field, which onClick later reads back and checks.
        mBirthdayPicker = TimePickerBuilder(this@CertifyTraineeActivity) { date, _ ->
            findViewById<EditText>(R.id.inputBirthday).setText(date.time.toTime("yyyy-MM-dd"))
        }.build()

        findViewById<Button>(R.id.btnAdd).setOnClickListener(this)
        findViewById<TextView>(R.id.txtSelectBirthday).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.txtSelectBirthday -> {
                // The soft keyboard is hidden first so it does not stay open over the picker.
                if (KeyboardUtils.isSoftInputVisible(this@CertifyTraineeActivity))
                    KeyboardUtils.hideSoftInput(this@CertifyTraineeActivity)
                mBirthdayPicker.show()
            }
            R.id.btnAdd -> {
                mName = findViewById<EditText>(R.id.inputName).text.toString()
                mGender = if (findViewById<RadioGroup>(R.id.radioGroupGender).checkedRadioButtonId == R.id.radioButtonFemale) 2 else 1
                mBirthday = findViewById<EditText>(R.id.inputBirthday).text.toString()
                mIdCardNum = findViewById<EditText>(R.id.inputIdCard).text.toString()
                mCompany = findViewById<EditText>(R.id.inputCompany).text.toString()
                mCompanyIntro = findViewById<EditText>(R.id.inputCompanyInfo).text.toString()
                mPersonalIntro = findViewById<EditText>(R.id.inputPersonalInfo).text.toString()
                // Fields are checked in form order, and the first empty one shows its prompt and
                // ends the click. Only an exact empty string fails, so a field holding just spaces
                // passes.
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
                // The loader shown here is stopped by the observer registered in initData.
                LatteLoader.showLoading(this)
                mViewModel.submit(
                        true, 2, mUserId, mName, mGender, "",
                        mBirthday, mIdCardNum, mCompany, mCompanyIntro, mPersonalIntro,
                        "", "", 0, "", "",
                        "", "", "", "",
                        0, "", "", "", ""
                )
            }
        }
    }
}
