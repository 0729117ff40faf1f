/*
 * Shows the user's saved addresses in a list and lets them add, edit, delete, mark as default or,
 * in pick mode, return one to the calling screen. initData reads the user id and pick flag, builds
 * the adapter, and subscribes to the view model's address, default and delete LiveData; initViews
 * then binds the list and starts the first load. Delete and set-default actions are remembered in
 * mTargetDeleteAddress and mTargetDefaultAddress until their result arrives. Edits come back
 * through onActivityResult and patch the edited item in place instead of reloading.
 */
package com.caldalix.eentertainment.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.preference.PreferenceManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Address
import com.caldalix.eentertainment.data.adapter.AddressAdapter
import com.caldalix.eentertainment.data.viewmodel.ManageAddressActivityViewModel
import com.caldalix.eentertainment.ui.NewAddressActivity.Companion.ADDRESS_CITY
import com.caldalix.eentertainment.ui.NewAddressActivity.Companion.ADDRESS_COUNTY
import com.caldalix.eentertainment.ui.NewAddressActivity.Companion.ADDRESS_DEFAULT
import com.caldalix.eentertainment.ui.NewAddressActivity.Companion.ADDRESS_DETAIL
import com.caldalix.eentertainment.ui.NewAddressActivity.Companion.ADDRESS_ID
import com.caldalix.eentertainment.ui.NewAddressActivity.Companion.ADDRESS_PHONE
import com.caldalix.eentertainment.ui.NewAddressActivity.Companion.ADDRESS_PROVINCE
import com.caldalix.eentertainment.ui.NewAddressActivity.Companion.ADDRESS_RECEIVER
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.showToast
import com.caldalix.ui.loader.LatteLoader
import kotlinx.android.synthetic.main.activity_manage_address.*

import java.util.ArrayList

/**
 * The pick flag is read under IS_PICK_ADDRESS, so a caller wanting an address back starts this
 * screen for a result with that extra set to true.
 */
class ManageAddressActivity : SimpleBaseActivity(), View.OnClickListener {
    companion object {
        private const val TAG = "ManageAddress"
        private const val REQUEST_CODE_NEW_ADDRESS = 1
        private const val REQUEST_CODE_EDIT_ADDRESS = 2
        const val IS_PICK_ADDRESS = "IS_PICK_ADDRESS"
    }

    /**
     * Backing list shared with the adapter; observers mutate it in place and then notify the
     * adapter, so it must not be replaced with a new list.
     */
    private val mList = ArrayList<Address>()

    override fun getMLayoutResId() = R.layout.activity_manage_address

    /**
     * Uses mAdapter and mViewModel, which are lateinit and assigned in initData, so initData has
     * to run before this.
     */
    override fun initViews() {
        mTvToolbarTitle?.text = "我的地址"

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter

        // The loader started here is stopped by the address observer registered in initData when
        // the list arrives.
        LatteLoader.showLoading(this)
        mViewModel.getAddress(true, mUserId)

        btnAdd.setOnClickListener(this)
    }

    /**
     * Stays 0 when no PK_USER_ID preference is stored, and that 0 is still sent with every
     * request.
     */
    private var mUserId: Int = 0

    private var mIsPickAddress = false

    private lateinit var mAdapter: AddressAdapter

    private lateinit var mViewModel: ManageAddressActivityViewModel

    /**
     * The item whose edit screen is open, kept so its fields can be overwritten when that screen
     * returns a result.
     */
    private var mEditedAddress: Address? = null

    override fun initData() {
        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        mUserId = pref.getInt("PK_USER_ID", 0)

        val intent = intent
        intent?.run {
            mIsPickAddress = getBooleanExtra(IS_PICK_ADDRESS, false)
        }

        // Four callbacks are passed in this order: edit, set default, delete, and item selection.
        mAdapter = AddressAdapter(mList, { item ->
            mEditedAddress = item

            val targetIntent = Intent(this@ManageAddressActivity, NewAddressActivity::class.java)
            targetIntent.apply {
                putExtra(ADDRESS_ID, item.id)
                putExtra(ADDRESS_RECEIVER, item.name)
                putExtra(ADDRESS_PHONE, item.phone)
                putExtra(ADDRESS_PROVINCE, item.province)
                putExtra(ADDRESS_CITY, item.city)
                putExtra(ADDRESS_COUNTY, item.county)
                putExtra(ADDRESS_DETAIL, item.detail)
                putExtra(ADDRESS_DEFAULT, item.checked)
            }
            startActivityForResult(targetIntent, REQUEST_CODE_EDIT_ADDRESS)
        }, { item: Address ->
            mTargetDefaultAddress = item

            LatteLoader.showLoading(this)
            // The clicked item is held in mTargetDefaultAddress so the setDefault observer knows
            // which row to check once the server answers.
            mViewModel.setDefault(true, mUserId, item.id, 1)
        }, { item: Address ->
            mTargetDeleteAddress = item

            LatteLoader.showLoading(this)
            mViewModel.delete(true, mUserId, item.id)
        }, { item: Address ->
            if (mIsPickAddress) {
                // Carries the same fields as the edit intent except the default flag.
                val targetIntent = Intent()
                targetIntent.apply {
                    putExtra(ADDRESS_ID, item.id)
                    putExtra(ADDRESS_RECEIVER, item.name)
                    putExtra(ADDRESS_PHONE, item.phone)
                    putExtra(ADDRESS_PROVINCE, item.province)
                    putExtra(ADDRESS_CITY, item.city)
                    putExtra(ADDRESS_COUNTY, item.county)
                    putExtra(ADDRESS_DETAIL, item.detail)
                }
                setResult(Activity.RESULT_OK, targetIntent)
                finish()
            }
        })

        // The calls made with false here are used only to obtain the LiveData to observe; the
        // requests themselves are sent by the calls made with true.
        val viewModel = ViewModelProviders.of(this).get(ManageAddressActivityViewModel::class.java)
        val liveData = viewModel.getAddress(false)
        liveData.observe(this, Observer {
            LatteLoader.stopLoading()

            it?.let {
                mList.clear()
                mList.addAll(it)

                mAdapter.notifyDataSetChanged()
            }
        })

        // Checks are updated only when the result reports success; otherwise only the toast is
        // shown.
        viewModel.setDefault(false)
                .observe(this, Observer {
                    LatteLoader.stopLoading()

                    if (it != null) {
                        showToast(this, it.msg ?: "服务器异常")

                        if (it.success) {
                            // Unchecks the previous default before checking the target, so at most
                            // one row is checked after a successful change.
                            mList.find { a -> a.checked }?.let { address ->
                                address.checked = false
                                mAdapter.notifyItemChanged(mList.indexOf(address))
                            }

                            mTargetDefaultAddress?.let { address ->
                                address.checked = true
                                mAdapter.notifyItemChanged(mList.indexOf(address))
                                // Cleared so a later result without a new click does not re-check
                                // the same row.
                                mTargetDefaultAddress = null
                            }
                        }

                    }
                })

        viewModel.delete(false)
                .observe(this, Observer { result ->
                    LatteLoader.stopLoading()

                    result?.let {
                        showToast(this, it.msg ?: "服务器异常")

                        if (it.success) {
                            mTargetDeleteAddress?.let { address ->
                                val index = mList.indexOf(address)
                                mList.remove(address)
                                mAdapter.notifyItemRemoved(index)
                            }
                        }
                    }
                })

        mViewModel = viewModel
    }

    private var mTargetDeleteAddress: Address? = null
    private var mTargetDefaultAddress: Address? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnAdd -> {
                startActivityForResult(Intent(this, NewAddressActivity::class.java), REQUEST_CODE_NEW_ADDRESS)
            }
        }
    }

    /**
     * Results with any other request code or a non-OK result code are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_NEW_ADDRESS -> {
                if (resultCode == Activity.RESULT_OK) {
                    LatteLoader.showLoading(this)
                    // A new address has no local object to patch, so the whole list is fetched
                    // again.
                    mViewModel.getAddress(true, mUserId)
                }
            }
            REQUEST_CODE_EDIT_ADDRESS -> {
                if (resultCode == Activity.RESULT_OK) {
                    mEditedAddress?.run {
                        if (data != null) {
                            name = data.getStringExtra(ADDRESS_RECEIVER)
                            phone = data.getStringExtra(ADDRESS_PHONE)
                            province = data.getStringExtra(ADDRESS_PROVINCE)
                            city = data.getStringExtra(ADDRESS_CITY)
                            county = data.getStringExtra(ADDRESS_COUNTY)
                            detail = data.getStringExtra(ADDRESS_DETAIL)

                            // Rebuilds the combined display string from the parts, e.g. province
                            // "A", city "B", county "C", detail "D" give "ABCD".
                            address = "$province$city$county$detail"

                            checked = data.getBooleanExtra(ADDRESS_DEFAULT, false)
                            if (checked) {
                                // Compares by reference so only the edited object itself is
                                // skipped, keeping a single default row in the list.
                                mList.filter { a -> a !== this && a.checked }.forEach { a ->
                                    a.checked = false
                                    mAdapter.notifyItemChanged(mList.indexOf(a))
                                }
                            }

                            mAdapter.notifyItemChanged(mList.indexOf(this))

                            // Cleared only when data was returned; an OK result without data
                            // leaves the reference set.
                            mEditedAddress = null
                        }
                    }
                }
            }
        }
    }
}
