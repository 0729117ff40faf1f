/*
 * Walks the user through uploading three identity photos (front, back and held in hand), then
 * passes the collected data to the next screen. Tapping a photo area records the active slot in
 * mImgType and opens the image picker. The compressed file arrives in handleCompressedImageFile,
 * which previews it and starts the upload. The observer set up in initData then files the returned
 * URL under whichever slot mImgType names when the response arrives. Next proceeds only once all
 * three URLs are non-empty, and a local broadcast closes this screen when the application is
 * submitted.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.constraint.ConstraintLayout
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.net.UploadPictureResponse
import com.caldalix.eentertainment.data.viewmodel.WebmasterUploadDocActivityViewModel
import com.caldalix.eentertainment.ui.common.activity.ImageSelectBaseActivity
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.caldalix.util.LogUtil

import java.io.File

class WebmasterUploadDocActivity : ImageSelectBaseActivity(), View.OnClickListener {

    companion object {
        private const val TAG = "Webmaster"

        /**
         * Slot identifiers; mImgType holds one of them so that an upload response can be matched
         * to its photo.
         */
        private enum class ImgType { FRONT, BACK, HAND }
    }

    /**
     * Stays FRONT until another area is tapped, and must not change between picking a file and
     * getting its response, or the URL lands in the wrong slot.
     */
    private var mImgType = ImgType.FRONT
    /**
     * Uploaded URL for each slot; an empty string means not uploaded yet, which is what the Next
     * checks in onClick test.
     */
    private var mImgFront = ""
    private var mImgBack = ""
    private var mImgHand = ""
    private lateinit var mReceiver: MyReceiver
    /**
     * Applicant details read from the incoming intent and forwarded unchanged to the next screen.
     */
    private var mName = ""
    private var mPhone = ""
    private var mIdCard = ""
    private lateinit var mViewModel: WebmasterUploadDocActivityViewModel

    override fun getMLayoutResId(): Int = R.layout.activity_webmaster_upload_doc

    override fun initData() {
        mName = intent.getStringExtra("MASTER_NAME")
        mPhone = intent.getStringExtra("MASTER_PHONE")
        mIdCard = intent.getStringExtra("MASTER_ID_CARD")
        mViewModel =
            ViewModelProviders.of(this).get(WebmasterUploadDocActivityViewModel::class.java)
                .apply {
                    // The returned observable is watched for upload responses;
                    // handleCompressedImageFile later calls this with true and the file to start
                    // an upload.
                    uploadPicture(false)
                        .observe(this@WebmasterUploadDocActivity,
                            Observer<UploadPictureResponse> {
                                // Ends the loader shown in handleCompressedImageFile, whether or
                                // not the upload succeeded.
                                LatteLoader.stopLoading()

                                it?.apply {
                                    // The server message is shown on success and failure alike,
                                    // and falls back to an empty string when it is null.
                                    showToast(this@WebmasterUploadDocActivity, msg ?: "")

                                    if (this.success) {
                                        LogUtil.w(TAG, imgeUrl)
                                        LogUtil.w(TAG, allImgeUrl)

                                        // Store the uploaded URL for the slot that was being picked
                                        when (mImgType) {
                                            // A null imgeUrl stores an empty string, so the slot
                                            // still counts as missing at the Next check.
                                            ImgType.FRONT -> mImgFront = imgeUrl ?: ""
                                            ImgType.BACK -> mImgBack = imgeUrl ?: ""
                                            ImgType.HAND -> mImgHand = imgeUrl ?: ""
                                        }
                                    }
                                }
                            })
                }
    }

    override fun initViews() {
        mTvToolbarTitle?.text = "站长特权"

        findViewById<ConstraintLayout>(R.id.constraintLayoutFront).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.constraintLayoutBack).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.constraintLayoutHand).setOnClickListener(this)
        findViewById<Button>(R.id.btnNext).setOnClickListener(this)

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this screen.
        mReceiver = MyReceiver()

        LocalBroadcastManager.getInstance(this)
            .registerReceiver(
                mReceiver,
                IntentFilter("com.caldalix.eentertainment.ON_WEBMASTER_APPLICATION_SUBMITTED")
            )
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.constraintLayoutFront -> {
                mImgType = ImgType.FRONT
                showImageSelectDialog()
            }

            R.id.constraintLayoutBack -> {
                mImgType = ImgType.BACK
                showImageSelectDialog()
            }

            R.id.constraintLayoutHand -> {
                mImgType = ImgType.HAND
                showImageSelectDialog()
            }

            R.id.btnNext -> {

                // Checks run front, back, then hand, so each tap reports only the first missing
                // photo.
                if (mImgFront == "") {
                    showToast(this, "请上传身份证正面照片")
                    return
                }

                if (mImgBack == "") {
                    showToast(this, "请上传身份证背面照片")
                    return
                }

                if (mImgHand == "") {
                    showToast(this, "请上传手持身份证照片")
                    return
                }

                // The three text fields from the incoming intent and the three uploaded URLs are
                // passed on under matching extra keys.
                Intent(this, WebmasterPrivilegePickStarActivity::class.java)
                    .apply {
                        putExtra("MASTER_NAME", mName)
                        putExtra("MASTER_PHONE", mPhone)
                        putExtra("MASTER_ID_CARD", mIdCard)
                        putExtra("MASTER_IMG_FRONT", mImgFront)
                        putExtra("MASTER_IMG_BACK", mImgBack)
                        putExtra("MASTER_IMG_HAND", mImgHand)
                        startActivity(this)
                    }
            }
        }
    }

    override fun handleCompressedImageFile(file: File) {

        LatteLoader.showLoading(this)

        // The preview appears before the upload completes, so it stays visible even if the upload
        // later fails.
        when (mImgType) {
            ImgType.FRONT -> {
                findViewById<TextView>(R.id.txtFront).visibility = View.GONE
                Glide.with(this).load(file).into(findViewById<ImageView>(R.id.imgFront))
            }

            ImgType.BACK -> {
                findViewById<TextView>(R.id.txtBack).visibility = View.GONE
                Glide.with(this).load(file).into(findViewById<ImageView>(R.id.imgBack))
            }

            ImgType.HAND -> {
                findViewById<TextView>(R.id.txtHand).visibility = View.GONE
                Glide.with(this).load(file).into(findViewById<ImageView>(R.id.imgHand))
            }
        }

        mViewModel.uploadPicture(true, file)
    }

    override fun onDestroy() {
        super.onDestroy()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver)
    }

    inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context != null && intent != null) {
                // Any delivery of the registered action with a non-null context and intent closes
                // this screen.
                this@WebmasterUploadDocActivity.finish()
            }
        }

    }
}
