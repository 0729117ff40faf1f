/*
 * Shows a form for adding or editing a shipping address and sends the saved address back to the
 * screen that opened it. initData treats an ADDRESS_ID above 0 as an edit and fills the fields
 * from the intent extras. It also reads the user id from the default shared preferences and
 * observes the view model's save result. The save button reads the inputs, checks them and calls
 * saveAddress(true, ...). The map button first makes sure coarse location permission is granted,
 * then opens ConfirmShippingAddressActivity, whose result fills in province, city, county and
 * detail. Both directions use the extra keys in the companion object.
 */
package com.caldalix.eentertainment.ui

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.viewmodel.NewAddressActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import kotlinx.android.synthetic.main.activity_new_address.*

class NewAddressActivity : SimpleBaseActivity(), View.OnClickListener {
    override fun initViews() {
        mTvToolbarTitle?.text = "新增地址"
        btnSave.setOnClickListener(this)
        imgBtnMap.setOnClickListener(this)
    }

    override fun getMLayoutResId(): Int = R.layout.activity_new_address

    override fun onClick(v: View?) {
        if (v?.id == R.id.btnSave) {
            //保存地址
            mReceiver = inputName.text.toString()
            mPhone = inputPhone.text.toString()
            mDetailedAddress = inputDetail.text.toString()
            mIsDefault = if (switchDefault.isChecked) 1 else 0

            // The loader shown here is closed by the save observer set up in initData, so initData
            // must have run before a click.
            if (isSubmitOk()) {
                LatteLoader.showLoading(this)
                mViewModel.saveAddress(true,mId,mUserId,mUserName,mReceiver,mPhone,mProvince,mCity,mCounty,mDetailedAddress,mIsDefault)
            }
        } else if (v?.id == R.id.imgBtnMap) {
            //打开地图
            val deniedPermissions = ArrayList<String>()

            if (ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(ACCESS_COARSE_LOCATION)
            }

            if (deniedPermissions.isEmpty()) {
                onMapPermissionGranted()
            } else {
                // Request code 1 is checked again in onRequestPermissionsResult. A grant there
                // opens the map, just as an existing grant does here.
                ActivityCompat.requestPermissions(this,deniedPermissions.toTypedArray(),1)
            }

        }
    }

    private fun isSubmitOk(): Boolean {
        // The fields are checked in order and only the first empty one gets a toast. For example,
        // with a name but no phone, only the phone message appears.
        if (mReceiver == "") {
            showToast("请输入姓名")
            return false
        }
        if (mPhone == "") {
            showToast("请输入手机号码")
            return false
        }
        if (mProvince == "") {
            showToast("省不能为空")
            return false
        }
        if (mCity == "") {
            showToast("市不能为空")
            return false
        }
        if (mCounty == "") {
            showToast("区县不能为空")
            return false
        }
        if (mDetailedAddress == "") {
            showToast("请输入详细地址")
            return false
        }
        return true
    }

    private fun onMapPermissionGranted() {
        val intent = Intent(this,ConfirmShippingAddressActivity::class.java)
        // Request code 1 here belongs to the activity-result channel, which is handled in
        // onActivityResult apart from the permission code of the same number.
        startActivityForResult(intent,1)
    }

    private var mIsDefault = 0
    private var mUserId = 0

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        var isPermitted = true
        if (requestCode == 1) {
            // An empty grantResults does nothing. A single denied entry stops the loop and the map
            // stays closed, with no message shown.
            if (grantResults.isNotEmpty()) {
                for (i in grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        isPermitted = false
                        break
                    }
                }
                if (isPermitted) {
                    onMapPermissionGranted()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
         if (requestCode == 1) {
             if (resultCode == Activity.RESULT_OK) {
                 //从地图页面接收信息
                 if (data != null) {
                     // All four values are replaced together from the map page, which overwrites
                     // any detail the user had typed.
                     mProvince = data.getStringExtra(ADDRESS_PROVINCE)
                     mCity = data.getStringExtra(ADDRESS_CITY)
                     mCounty = data.getStringExtra(ADDRESS_COUNTY)
                     mDetailedAddress = data.getStringExtra(ADDRESS_DETAIL)
                 }

                 // The area view shows the three parts run together with no separator, so "A", "B"
                 // and "C" show as "ABC".
                 inputArea.setText(mProvince + mCity + mCounty)
                 inputDetail.setText(mDetailedAddress)
             }
         }
    }

    private var mId = -1
    private var mUserName = ""
    private var mReceiver = ""
    private var mPhone = ""
    private var mProvince = ""
    private var mCity = ""
    private var mCounty = ""
    private var mDetailedAddress = ""

    private lateinit var mViewModel: NewAddressActivityViewModel

    override fun initData() {
        val intent = intent
        if (intent != null) {
            mId = intent.getIntExtra(ADDRESS_ID,-1)
            // Any id of 0 or below, including the default -1, keeps the empty fields and is
            // treated as a new address. That id is still sent to saveAddress as it is.
            if (mId > 0) {
                mReceiver = intent.getStringExtra(ADDRESS_RECEIVER)
                mPhone = intent.getStringExtra(ADDRESS_PHONE)
                mProvince = intent.getStringExtra(ADDRESS_PROVINCE)
                mCity = intent.getStringExtra(ADDRESS_CITY)
                mCounty = intent.getStringExtra(ADDRESS_COUNTY)
                mDetailedAddress = intent.getStringExtra(ADDRESS_DETAIL)
                mIsDefault = if (intent.getBooleanExtra(ADDRESS_DEFAULT,false)) 1 else 0
            }
        }

        //获取用户id
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        mUserId = preferences.getInt("PK_USER_ID",0)

        inputName.setText(mReceiver)
        inputPhone.setText(mPhone)
        inputArea.setText(mProvince + mCity + mCounty)
        inputDetail.setText(mDetailedAddress)
        // The stored 1/0 flag drives the switch, and onClick reads it back from the switch as 1 or
        // 0.
        switchDefault.isChecked = mIsDefault == 1

        mViewModel = ViewModelProviders.of(this).get(NewAddressActivityViewModel::class.java)
        mViewModel.saveAddress(false)
                .observe(this, Observer {
                    // Every emission, including null (a failed request), closes the loader. The
                    // toast falls back to a fixed message when msg is missing.
                    LatteLoader.stopLoading()
                    showToast(it?.msg?:"服务器异常")
                    // A failed save keeps the form open, so only a saved address goes back.
                    if (it?.success != true) return@Observer
                    val intent = Intent()
                    // The result carries the form values kept in this activity, not anything from
                    // the response. ADDRESS_ID is not sent back.
                    intent.putExtra(ADDRESS_RECEIVER,mReceiver)
                    intent.putExtra(ADDRESS_PHONE,mPhone)
                    intent.putExtra(ADDRESS_PROVINCE,mProvince)
                    intent.putExtra(ADDRESS_CITY,mCity)
                    intent.putExtra(ADDRESS_COUNTY,mCounty)
                    intent.putExtra(ADDRESS_DETAIL,mDetailedAddress)
                    intent.putExtra(ADDRESS_DEFAULT,mIsDefault == 1)
                    setResult(Activity.RESULT_OK,intent)
                    finish()

                })
    }

    companion object {
        const val ADDRESS_ID = "ADDRESS_ID"
        const val ADDRESS_RECEIVER = "ADDRESS_RECEIVER"
        const val ADDRESS_PHONE = "ADDRESS_PHONE"
        const val ADDRESS_PROVINCE = "ADDRESS_PROVINCE"
        const val ADDRESS_CITY = "ADDRESS_CITY"
        const val ADDRESS_COUNTY = "ADDRESS_COUNTY"
        const val ADDRESS_DETAIL = "ADDRESS_DETAIL"
        const val ADDRESS_DEFAULT = "ADDRESS_DEFAULT"
    }
}
