/*
 * Collects a star choice for a webmaster-privilege application and submits it with the applicant
 * details passed in by the launching Intent. initData reads those extras and the stored user id,
 * then registers one observer on the view model's submit result. The Next button later calls
 * submit with every field and shows the loader that the observer stops. Tapping the name field
 * opens StarListActivity under request code 1, and onActivityResult stores the returned star.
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
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Star
import com.caldalix.eentertainment.data.net.BaseResponse
import com.caldalix.eentertainment.data.viewmodel.WebmasterPrivilegePickStarActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast

class WebmasterPrivilegePickStarActivity : SimpleBaseActivity(), View.OnClickListener {

    /**
     * These are Intent extra keys the caller must fill; initData copies each one into the matching
     * field below.
     */
    companion object {
        const val MASTER_NAME = "MASTER_NAME"
        const val MASTER_PHONE = "MASTER_PHONE"
        const val MASTER_ID_CARD = "MASTER_ID_CARD"
        const val MASTER_IMG_FRONT = "MASTER_IMG_FRONT"
        const val MASTER_IMG_BACK = "MASTER_IMG_BACK"
        const val MASTER_IMG_HAND = "MASTER_IMG_HAND"
    }

    private var mName = ""
    private var mPhone = ""
    private var mIdCard = ""
    private var mImgFront = ""
    private var mImgBack = ""
    private var mImgHand = ""
    private var mUserId = 0
    /**
     * This stays null until a star comes back from StarListActivity, and onClick refuses to submit
     * while it is null.
     */
    private var mStar: Star? = null

    private lateinit var mViewModel: WebmasterPrivilegePickStarActivityViewModel

    override fun initData() {
        intent.run {
            mName = getStringExtra(MASTER_NAME)
            mPhone = getStringExtra(MASTER_PHONE)
            mIdCard = getStringExtra(MASTER_ID_CARD)
            mImgFront = getStringExtra(MASTER_IMG_FRONT)
            mImgBack = getStringExtra(MASTER_IMG_BACK)
            mImgHand = getStringExtra(MASTER_IMG_HAND)
        }

        // The id is read from default shared preferences and stays 0 when the key is absent.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("PK_USER_ID", 0)

        mViewModel = ViewModelProviders.of(this).get(WebmasterPrivilegePickStarActivityViewModel::class.java)
        // The observer is registered once here, so it serves every later tap. The loader is
        // stopped before the null check, so even a null response clears the loading indicator
        // shown in onClick.
        mViewModel.submit(false).observe(this, Observer<BaseResponse> {
            LatteLoader.stopLoading()
            it ?: return@Observer
            // On success the result screen opens with state 0, a local broadcast announces the
            // submission inside the app, and this screen finishes. Otherwise the server message,
            // or an empty string, is toasted.
            if (it.success) {
                val intent = Intent(this, CertifyResultActivity::class.java)
                intent.putExtra("APPLICATION_STATE", 0)
                this.startActivity(intent)

                val broadcastMgr = LocalBroadcastManager.getInstance(this)
                broadcastMgr.sendBroadcast(Intent("com.caldalix.eentertainment.ON_WEBMASTER_APPLICATION_SUBMITTED"))

                finish()
            } else {
                showToast(this, it.msg ?: "")
            }
        })
    }

    override fun getMLayoutResId(): Int = R.layout.activity_webmaster_privilege_pick_star

    override fun initViews() {
        mTvToolbarTitle?.text = "站长特权"

        findViewById<Button>(R.id.btnNext).setOnClickListener(this)
        // The name field acts as a button: a click opens the star list instead of editing text.
        findViewById<EditText>(R.id.inputName).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnNext -> {
                val star = mStar ?: run {
                    showToast(this, "请选择明星")
                    return
                }

                LatteLoader.showLoading(this)
                mViewModel.submit(true, mUserId, star.id, mName, mIdCard, mImgFront, mImgBack, mImgHand, mPhone)
            }

            R.id.inputName -> {
                // Request code 1 must match the branch in onActivityResult.
                startActivityForResult(Intent(this, StarListActivity::class.java), 1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    // Cancelled picks and null data leave the current star unchanged.
                    data ?: return

                    // A missing SELECTED_STAR extra sets mStar back to null and empties the field.
                    mStar = data.getParcelableExtra("SELECTED_STAR")
                    val name = mStar?.name
                    findViewById<EditText>(R.id.inputName).setText(name)
                }
            }
        }
    }
}
