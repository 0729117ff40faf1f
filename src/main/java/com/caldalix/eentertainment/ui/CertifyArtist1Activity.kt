/*
 * Collects the first step of an artist certification application and checks it against the apply
 * type taken from the launching intent. It then passes every field on to CertifyArtist2Activity as
 * intent extras. initData stores the apply type, and initViews uses it to relabel or hide
 * sections, wire click handling and register a local broadcast receiver. Clicks open lazily built
 * date and document-type pickers, whose callbacks fill the matching inputs and keep the chosen
 * DocType in fields that the Next handler checks. The receiver finishes this screen when the
 * application-success action is broadcast, and onDestroy unregisters it.
 */
package com.caldalix.eentertainment.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.constraint.ConstraintLayout
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.DocType
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.eentertainment.util.CONST_DOC_TYPE_LIST
import com.caldalix.eentertainment.util.KeyboardUtils
import com.caldalix.eentertainment.util.isCorporateOrganizationCode
import com.caldalix.eentertainment.util.isIdCardNumber
import com.caldalix.eentertainment.util.isPassportNumber
import com.caldalix.eentertainment.util.toTime
import com.caldalix.ui.showToast

/**
 * The activity is its own click listener, and onClick dispatches on the clicked view's id.
 */
class CertifyArtist1Activity : SimpleBaseActivity(), View.OnClickListener {

    /**
     * 申请类型
     * 1：专业艺人；2：练习生；3：企业。
     */
    private var mApplyType = 1

    /**
     * Built on first show. The selected date is written to inputBirthday as yyyy-MM-dd text, and
     * that text is the only birthday value checked and forwarded.
     */
    private val mBirthdayPicker: TimePickerView by lazy {
        TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            findViewById<EditText>(R.id.inputBirthday).setText(date.time.toTime("yyyy-MM-dd"))
        }).build()
    }

    /**
     * Set only by the document-type picker callback. It stays null until the user picks, and the
     * Next handler treats null as missing for apply types 1 and 2.
     */
    private var mDocType: DocType? = null

    /**
     * Options picker over CONST_DOC_TYPE_LIST. options1 is the selected row's index in that same
     * list, so it maps straight back to a DocType; for example, row 0 gives
     * CONST_DOC_TYPE_LIST[0].
     */
    private val mDocTypePicker: OptionsPickerView<DocType> by lazy {
        val pickerView: OptionsPickerView<DocType> = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            mDocType = CONST_DOC_TYPE_LIST[options1]
            findViewById<EditText>(R.id.inputDocType).setText(mDocType!!.name)
        }).build()
        pickerView.setPicker(CONST_DOC_TYPE_LIST)
        pickerView
    }

    /**
     * Legal person's document type, null until picked. It is required whenever the apply type is
     * not 2.
     */
    private var mDocTypeLegalPerson: DocType? = null

    /**
     * Built the same way as mDocTypePicker but writes only the legal person field and input, so
     * the two selections stay independent.
     */
    private val mDocTypeLegalPersonPicker: OptionsPickerView<DocType> by lazy {
        val pickerView: OptionsPickerView<DocType> = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            mDocTypeLegalPerson = CONST_DOC_TYPE_LIST[options1]
            findViewById<EditText>(R.id.inputLegalPersonDocType).setText(mDocTypeLegalPerson!!.name)
        }).build()
        pickerView.setPicker(CONST_DOC_TYPE_LIST)
        pickerView
    }

    override fun getMLayoutResId(): Int {
        return R.layout.activity_certify_artist_1
    }

    /**
     * Falls back to 1 (professional artist) when the extra is absent. initViews reads this value,
     * so it must run first.
     */
    override fun initData() {
        mApplyType = intent.getIntExtra("APPLY_TYPE", 1)
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "申请认证"

        // Types 1 and 2 only relabel the intro. Type 3 hides the personal sections and relabels
        // the company field. Any other value leaves the layout unchanged.
        when(mApplyType){
            1 -> {
                findViewById<TextView>(R.id.txtLabelPersonalInfo).text = "艺人简介："
            }
            2 -> {
                findViewById<TextView>(R.id.txtLabelPersonalInfo).text = "练习生简介："
            }
            3 -> {
                findViewById<ConstraintLayout>(R.id.constraintLayoutName).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.constraintLayoutGender).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.constraintLayoutBirthday).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.constraintLayoutDocType).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.constraintLayoutIdCard).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.constraintLayoutPersonalInfo).visibility = View.GONE
                findViewById<TextView>(R.id.txtLabelCompany).text = "企业名称"
            }
        }

        findViewById<TextView>(R.id.txtSelectDocType).setOnClickListener(this)
        findViewById<Button>(R.id.btnNext).setOnClickListener(this)
        findViewById<TextView>(R.id.txtSelectBirthday).setOnClickListener(this)
        findViewById<TextView>(R.id.txtSelectLegalPersonDocType).setOnClickListener(this)

        // Registered here and unregistered in onDestroy. The receiver reacts to this one action.
        mReceiver = MyReceiver()
        val filter = IntentFilter()
        filter.addAction("com.caldalix.eentertainment.ON_APPLICATION_SUCCESS")
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The soft keyboard is hidden first so the picker does not appear alongside it; the
            // other two picker branches repeat this.
            R.id.txtSelectBirthday -> {
                if (KeyboardUtils.isSoftInputVisible(this)) {
                    KeyboardUtils.hideSoftInput(this)
                }
                mBirthdayPicker.show()
            }
            R.id.txtSelectLegalPersonDocType -> {
                if (KeyboardUtils.isSoftInputVisible(this)) {
                    KeyboardUtils.hideSoftInput(this)
                }
                mDocTypeLegalPersonPicker.show()
            }
            R.id.txtSelectDocType -> {
                if (KeyboardUtils.isSoftInputVisible(this)) {
                    KeyboardUtils.hideSoftInput(this)
                }
                mDocTypePicker.show()
            }
            R.id.btnNext -> {
                // All fields are read whatever the apply type, so hidden inputs contribute their
                // current text, usually empty.
                val name = findViewById<EditText>(R.id.inputName).text.toString()
                // The female button maps to 2; male or no selection maps to 1.
                val gender = if (findViewById<RadioGroup>(R.id.radioGroupGender).checkedRadioButtonId == R.id.radioButtonFemale) 2 else 1
                val birthday = findViewById<EditText>(R.id.inputBirthday).text.toString()
                val idCard = findViewById<EditText>(R.id.inputIdCard).text.toString()
                val company = findViewById<EditText>(R.id.inputCompany).text.toString()
                val personalIntro = findViewById<EditText>(R.id.inputPersonalInfo).text.toString()
                val corporateOrganizationCode = findViewById<EditText>(R.id.inputCorporateOrganizationCode).text.toString()
                val legalPersonName = findViewById<EditText>(R.id.inputLegalPersonName).text.toString()
                val legalPersonIdCard = findViewById<EditText>(R.id.inputLegalPersonIdCard).text.toString()


                // Checks run top to bottom, and the first failure shows a toast and returns
                // without navigating. Empty tests compare with an empty string, so text of only
                // spaces passes.
                if (mApplyType == 1 || mApplyType == 2) {
                    if ("" == name) {
                        showToast(this, "请输入姓名")
                        return
                    }
                    if ("" == birthday) {
                        showToast(this, "请选择生日")
                        return
                    }
                    if (mDocType == null) {
                        showToast(this, "请选择证件类型")
                        return
                    }
                    if ("" == idCard) {
                        showToast(this, "请输入证件号码")
                        return
                    }
                    // Only ids 1 and 2 have a format check. Any other document type accepts
                    // whatever number was typed.
                    when (mDocType?.id) {
                        1 -> {
                            if (!isIdCardNumber(idCard)) {
                                showToast(this, "身份证号不正确")
                                return
                            }
                        }
                        2 -> {
                            if (!isPassportNumber(idCard)) {
                                showToast(this, "护照号码不正确")
                                return
                            }
                        }
                    }
                    if ("" == personalIntro) {
                        showToast(this, "请输入艺人介绍")
                        return
                    }
                }
                // True for types 1 and 3 and for any unexpected value. So a professional artist
                // must fill both the personal block above and the company block, while a trainee
                // skips the company block.
                if (mApplyType != 2) {
                    if ("" == company) {
                        showToast(this, "请输入企业名称")
                        return
                    }
                    if ("" == corporateOrganizationCode) {
                        showToast(this, "请输入企业组织机构代码")
                        return
                    }
                    if (!isCorporateOrganizationCode(corporateOrganizationCode)) {
                        showToast(this, "企业组织机构代码不正确")
                        return
                    }
                    if ("" == legalPersonName) {
                        showToast(this, "请输入法人姓名")
                        return
                    }
                    if (mDocTypeLegalPerson == null) {
                        showToast(this, "请选择法人证件类型")
                        return
                    }
                    if ("" == legalPersonIdCard) {
                        showToast(this, "请输入法人证件号码")
                        return
                    }
                    when (mDocTypeLegalPerson?.id) {
                        1 -> {
                            if (!isIdCardNumber(legalPersonIdCard)) {
                                showToast(this, "法人身份证号不正确")
                                return
                            }
                        }
                        2 -> {
                            if (!isPassportNumber(legalPersonIdCard)) {
                                showToast(this, "法人护照号码不正确")
                                return
                            }
                        }
                    }
                }

                // Reached only when every applicable check passed. Extras for skipped sections are
                // still sent, usually as empty strings.
                val intent = Intent(this, CertifyArtist2Activity::class.java)
                intent.putExtra("APPLY_TYPE", mApplyType)
                intent.putExtra("NAME", name)
                intent.putExtra("GENDER", gender)
                intent.putExtra("BIRTHDAY", birthday)
                intent.putExtra("ID_CARD_NUM", idCard)
                intent.putExtra("COMPANY", company)
                intent.putExtra("PERSON_INTRODUCTION", personalIntro)
                // Defaults to 1 when no type was picked, which happens for apply type 3 because
                // the personal document section is hidden.
                intent.putExtra("CARD_TYPE", mDocType?.id ?: 1)
                intent.putExtra("COMPANY_CODE", corporateOrganizationCode)
                intent.putExtra("COMPANY_LEGAL_ENTITY", legalPersonName)
                // Defaults to 1 when no legal person type was picked, which validation allows only
                // for apply type 2.
                intent.putExtra("LEGAL_ENTITY_CARD_TYPE", mDocTypeLegalPerson?.id ?: 1)
                intent.putExtra("LEGAL_ENTITY_CARD_NUM", legalPersonIdCard)
                startActivity(intent)
            }
        }
    }

    private lateinit var mReceiver : MyReceiver

    /**
     * Finishing on the success action removes this screen, so it does not stay under later screens
     * after that broadcast.
     */
    private inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.caldalix.eentertainment.ON_APPLICATION_SUCCESS" -> {
                    finish()
                }
            }
        }
    }

    /**
     * Unregisters the receiver registered in initViews so the LocalBroadcastManager no longer
     * holds this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
    }
}
