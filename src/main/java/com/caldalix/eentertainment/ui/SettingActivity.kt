/*
 * Runs the account settings screen. It shows the profile passed in by the caller and lets the user
 * change the avatar, star display and group-chat visibility, bind a phone number, resign the
 * webmaster role or log out. Each accepted change is sent to other screens as a local broadcast.
 * Each view-model method is first called with false and placeholder arguments, and an observer is
 * attached to what it returns; later calls with true and real values come from user actions, and
 * their results are handled by those observers. Changing the avatar takes two steps: the
 * compressed file is uploaded, then the returned path is passed to changeAvatar.
 */
package com.caldalix.eentertainment.ui

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.support.v4.app.ActivityCompat
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.listeners.OnLongClickListener
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig
import com.maning.mndialoglibrary.MStatusDialog
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.PersonalInfo
import com.caldalix.eentertainment.data.viewmodel.SettingActivityViewModel
import com.caldalix.eentertainment.mimc.common.SimpleMIMCMsgListener
import com.caldalix.eentertainment.mimc.common.UserManager
import com.caldalix.eentertainment.ui.common.activity.ImageSelectBaseActivity
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.eentertainment.util.GlideImageEngine
import com.caldalix.eentertainment.util.amIVip
import com.caldalix.ui.showToast
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.util.LogUtil
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_setting.*
import java.io.File

class SettingActivity : ImageSelectBaseActivity(), View.OnClickListener {

    companion object {
        private const val TAG = "SettingActivity"
        private const val DOWNLOAD_IMAGE_DIALOG_TAG = "DOWNLOAD_IMAGE_DIALOG_TAG"
        private const val MSG_SAVE_IMAGE = 1

        const val SETTING_AVATAR = "SETTING_AVATAR"
        const val SETTING_PHONE = "SETTING_PHONE"
        const val SETTING_IS_SHOW_STARS = "SETTING_IS_SHOW_STARS"
        const val SETTING_IS_SHOW_GROUP_CHAT = "SETTING_IS_SHOW_GROUP_CHAT"

        private const val REQUEST_PERSONAL_INFO = 1
        private const val REQUEST_BIND_PHONE = 2
    }

    /**
     * Set in initViews and used as the context for the storage permission request in
     * showListDialog.
     */
    var mContext: Context? = null

    /**
     * Read from the default preferences key PK_USER_ID. It stays 0 when the key is missing, and 0
     * is then what every view-model call and the chat logout lookup receive.
     */
    var mUserId = 0

    /**
     * Full avatar URL from the last successful upload. It is kept until changeAvatar succeeds, so
     * the profile and the broadcast get the full URL rather than the imgeUrl value sent to the
     * server.
     */
    var mNewAvatar = ""
    /**
     * Registered with UserManager on every onResume.
     */
    private val mOnHandleMIMCMsgListener = SimpleMIMCMsgListener()

    private lateinit var mViewModel: SettingActivityViewModel

    /**
     * Profile passed in under PERSONAL_INFO. It is null if the caller sent none; the views then
     * keep their layout state and the phone row shows as unbound.
     */
    private var mPersonalInfo: PersonalInfo? = null

    override fun getMLayoutResId() = R.layout.activity_setting

    /**
     * Receives the compressed picked image. The loader stays up until the upload observer stops
     * it, and imgAvatar shows the local file before the server confirms the change.
     */
    override fun handleCompressedImageFile(file: File) {
        LatteLoader.showLoading(this)
        Glide.with(this).load(file).into(imgAvatar)
        mViewModel.uploadPicture(true, file)
    }

    override fun initData() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK_USER_ID", 0)

        mPersonalInfo = intent.getParcelableExtra("PERSONAL_INFO")

        val model = ViewModelProviders.of(this).get(SettingActivityViewModel::class.java)

        // Second avatar step. On success, the in-memory profile and the broadcast both get
        // mNewAvatar. The toast shows the server message either way, or an empty string when it is
        // null.
        model.changeAvatar(false, 0, "")
            .observe(this, Observer {
                it?.let {
                    showToast(this, it.msg ?: "")

                    if (it.success) {
                        mPersonalInfo?.avatar = mNewAvatar

                        val intent = Intent("com.caldalix.eentertainment.ON_AVATAR_EDIT")
                        intent.putExtra(SETTING_AVATAR, mNewAvatar)
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                    }
                }
            })

        // First avatar step. On success, imgeUrl goes to changeAvatar and allImgeUrl is kept for
        // the broadcast. On failure, only the message is shown and imgAvatar keeps the local
        // preview.
        model.uploadPicture(false)
            .observe(this, Observer {
                LatteLoader.stopLoading()

                it?.let {
                    if (it.success) {
                        mNewAvatar = it.allImgeUrl ?: ""
                        model.changeAvatar(true, mUserId, it.imgeUrl ?: "")
                    } else {
                        showToast(this, it.msg ?: "")
                    }
                }
            })


        // The broadcast value is read from switchStar when the result arrives, not taken from the
        // response.
        model.changeShowStars(false, 0, 0)
            .observe(this, Observer {
                it?.let {
                    LogUtil.w(TAG, it.msg ?: "")

                    if (it.success) {
                        val intent = Intent("com.caldalix.eentertainment.ON_IS_SHOW_STARS_EDIT")
                        intent.putExtra(SETTING_IS_SHOW_STARS, switchStar.isChecked)
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                    }
                }
            })

        // Same as the stars observer: the value is read from switchGroupChat at the time the
        // result arrives.
        model.changeGroupChat(false, 0, 0)
            .observe(this, Observer {
                it?.let {
                    LogUtil.w(TAG, it.msg ?: "")

                    if (it.success) {
                        val intent = Intent("com.caldalix.eentertainment.ON_IS_SHOW_GROUP_CHAT_EDIT")
                        intent.putExtra(SETTING_IS_SHOW_GROUP_CHAT, switchGroupChat.isChecked)
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                    }
                }
            })


        // Result of resigning the webmaster role. The loader started by the confirm dialog is
        // stopped for any result. The row is hidden and the broadcast sent only when success is
        // true and status is 4; any other status leaves the row visible after the toast.
        model.logoutWebMaster(false, 0)
            .observe(this, Observer {
                LatteLoader.stopLoading()

                it?.let {
                    showToast(this, it.msg ?: "")

                    if (it.success) {
                        if (it.status == 4) {
                            constraintLayoutWriteOff.visibility = View.GONE

                            val intent = Intent("com.caldalix.eentertainment.ON_WEBMASTER_WRITE_OFF")
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                        }
                    }
                }
            })


        // Observer for the request started by mHandler on MSG_SAVE_IMAGE; the result is only
        // logged.
        model.isVip(false, 0)
            .observe(this, Observer {
                LogUtil.w(TAG, "11111111111111111111111111111111")
            })

        // Assigned last. The switch and dialog listeners from initViews call this lateinit field,
        // so they must not fire before initData has run.
        mViewModel = model
    }

    override fun initViews() {
        mContext = this

        mTvToolbarTitle?.text = "设置"

        // Without a profile, the avatar, both switches and the write-off row keep their layout
        // state.
        mPersonalInfo?.let {
            Glide.with(this).load(it.avatar).apply(GLIDE_OPTIONS_AVATAR).into(imgAvatar)

            switchStar.isChecked = it.isShowStars
            switchGroupChat.isChecked = it.isShowGroupChat

            // The write-off row is shown only for the WEBMASTER role.
            constraintLayoutWriteOff.visibility = if (it.role == PersonalInfo.Companion.Role.WEBMASTER) View.VISIBLE else View.GONE
        }

        // TextUtils.isEmpty treats null and "" the same, so a missing profile also lands here. The
        // else branch's !! relies on isEmpty having returned false, which means both mPersonalInfo
        // and cellphone are non-null.
        if (TextUtils.isEmpty(mPersonalInfo?.cellphone)) {
            txtPhone.text = "未绑定"
            constraintLayoutPhone.setOnClickListener(this)
        } else {
            txtPhone.text = mPersonalInfo!!.cellphone
            constraintLayoutPhone.setOnClickListener(this)
        }

        imgAvatar.setOnClickListener(this)

        constraintLayoutCheckout.setOnClickListener(this)

        constraintLayoutPersonalInfo.setOnClickListener(this)

        constraintLayoutAvatar.setOnClickListener(this)

        // The switches are set from the profile before these listeners are attached, so loading
        // the profile sends no request. Each later toggle sends 1 for on and 0 for off.
        switchStar.setOnCheckedChangeListener { compoundButton, isChecked ->
            mViewModel.changeShowStars(true, mUserId, if (isChecked) 1 else 0)
        }

        switchGroupChat.setOnCheckedChangeListener { compoundButton, isChecked ->
            mViewModel.changeGroupChat(true, mUserId, if (isChecked) 1 else 0)
        }


        constraintLayoutHelp.setOnClickListener(this)

        constraintLayoutWriteOff.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.constraintLayoutCheckout -> {
                // Logout order: remove the stored user id, broadcast CHECK_OUT with type 1, log
                // the chat user out only if it is online, then finish.
                val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
                editor.remove("PK_USER_ID")
                editor.apply()

                val intent = Intent("com.caldalix.eentertainment.CHECK_OUT")
                intent.putExtra("IK_CHECK_OUT_TYPE", 1)
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

                // newUser is called with the same id string for the online check and again for the
                // logout.
                val user = UserManager.getInstance()?.newUser(mUserId.toString())
                if (user != null && user.isOnline) {
                    LogUtil.w(TAG, "------------------------logout")
                    UserManager.getInstance()?.newUser(mUserId.toString())?.logout()
                }
                finish()
            }
            R.id.constraintLayoutAvatar -> {
                showImageSelectDialog()
            }
            R.id.constraintLayoutPersonalInfo -> {
                val intent = Intent(this, PersonalInfoActivity::class.java)
                intent.putExtra("PERSONAL_INFO", mPersonalInfo)
                startActivityForResult(intent, REQUEST_PERSONAL_INFO)
            }
            // A long press stores the browser activity and URL for the save path, then opens the
            // save dialog. The !! operators assume the library passes non-null values.
            R.id.imgAvatar -> {
                mPersonalInfo?.let {
                    MNImageBrowser.with(this)
                        .setIndicatorHide(true)
                        .setCurrentPosition(0)
                        .setImageEngine(mImageEngine)
                        .setImageUrl(it.avatar)
                        .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                        .setOnLongClickListener(object : OnLongClickListener {
                            override fun onLongClick(activity: FragmentActivity?, view: ImageView?, position: Int, url: String?) {
                                mSaveImageActivity = activity
                                mDownloadImageUrl = url!!
                                showListDialog(activity!!, view!!)
                            }
                        })
                        .show(imgAvatar)
                }
            }
            R.id.constraintLayoutPhone -> {
                startActivityForResult(Intent(this, BindCellphoneActivity::class.java), REQUEST_BIND_PHONE)
            }
            R.id.constraintLayoutHelp -> {
                startActivity(Intent(this, OpinionActivity::class.java))
            }
            R.id.constraintLayoutWriteOff -> {
                // The request and the loader start only after the user confirms; the negative
                // button just dismisses the dialog.
                AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("您确定要注销站长身份吗？")
                    .setPositiveButton("确定") { dialog, which ->
                        LatteLoader.showLoading(this)
                        mViewModel.logoutWebMaster(true, mUserId)
                    }
                    .setNegativeButton("取消") { dialog, which -> }
                    .show()
            }
        }
    }

    /**
     * Both cases ignore resultCode and act whenever data is non-null. If data lacks PERSONAL_INFO,
     * getParcelableExtra returns null and mPersonalInfo becomes null; the views are not refreshed
     * here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQUEST_PERSONAL_INFO -> {
                data?.let {
                    mPersonalInfo = it.getParcelableExtra("PERSONAL_INFO")
                }
            }
            REQUEST_BIND_PHONE -> {
                data?.let {
                    val phone = it.getStringExtra(SETTING_PHONE)
                    mPersonalInfo?.cellphone = phone
                    txtPhone.text = phone

                    // Once a phone is bound, the phone row stops responding to clicks.
                    constraintLayoutPhone.setOnClickListener(null)
                }
            }
        }
    }

    /**
     * Set on every resume, so UserManager holds this screen's listener while it is visible.
     */
    override fun onResume() {
        super.onResume()
        UserManager.getInstance()?.setHandleMIMCMsgListener(mOnHandleMIMCMsgListener)
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Only position 1 is handled. Once storage permission is granted, amIVip receives the image
     * view and a callback that shows the success dialog on the browser activity.
     */
    private fun showListDialog(activity: FragmentActivity, imageView: ImageView) {
        DownloadImageDialog(object : DownloadImageDialog.OnItemClickListener {
            override fun onClick(position: Int) {
                when (position) {
                    1 -> {
                        AndPermission.with(mContext)
                            .runtime()
                            .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .onGranted(object : Action<List<String>> {
                                override fun onAction(data: List<String>?) {
                                    amIVip(this@SettingActivity, imageView) {
                                        MStatusDialog(activity).show("保存成功", activity.resources.getDrawable(R.drawable.icon_save_success))
                                    }

                                }
                            }).start()
                    }
                }
            }
        }).show(activity.supportFragmentManager, "")
    }


    /**
     * Saves at once if WRITE_EXTERNAL_STORAGE is already held. Otherwise it requests the
     * permission with code 1, the same value as MSG_SAVE_IMAGE, which onRequestPermissionsResult
     * checks.
     */
    fun tryToSave() {
        val permissions = ArrayList<String>()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (permissions.isEmpty()) {
            saveImage()
        } else {
            ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 1)
        }
    }

    /**
     * Shows the status dialog on the activity stored by the long press; it does nothing if none
     * was stored.
     */
    private fun saveImage() {
        mSaveImageActivity?.let {
            MStatusDialog(it).show("保存成功", it.resources.getDrawable(R.drawable.icon_save_success))
        }
    }

    /**
     * Created on first access; its save click goes to tryToSave.
     */
    private val mDownloadImageDialog: DownloadImageDialog2 by lazy {
        DownloadImageDialog2().apply {
            onSaveClick = { tryToSave() }
        }
    }

    private var mSaveImageActivity: FragmentActivity? = null
    private var mDownloadImageUrl = ""

    /**
     * Looks only at request code MSG_SAVE_IMAGE and returns at the first permission that was not
     * granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == MSG_SAVE_IMAGE) {
            if (grantResults.isNotEmpty()) {
                for (i in grantResults.indices) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        return
                    }
                }
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the activity. MSG_SAVE_IMAGE starts the isVip request, whose result reaches the
     * observer registered in initData.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                MSG_SAVE_IMAGE -> mViewModel.isVip(true, mUserId)
            }
        }

    }

    /**
     * Created on first use, when the avatar browser opens.
     */
    private val mImageEngine: GlideImageEngine by lazy {
        GlideImageEngine()
    }
}
