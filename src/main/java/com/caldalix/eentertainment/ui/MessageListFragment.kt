/*
 * Shows the signed-in user's message list as a single page and keeps it in step with deletions,
 * incoming chat messages and read events. The view model's LiveData results come back to observers
 * registered once in initExtraView. The adapter's callbacks either start a delete request or open
 * the sender's avatar in an image browser. mDeleteMessage carries the chosen message from the
 * delete callback to handleDeleteResult. New MIMC messages trigger a restore request, and the
 * local "single message read" broadcast triggers a full refresh.
 */
package com.caldalix.eentertainment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.preference.PreferenceManager
import android.support.v4.app.FragmentActivity
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.widget.ImageView

import com.maning.imagebrowserlibrary.MNImageBrowser
import com.maning.imagebrowserlibrary.listeners.OnLongClickListener
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig
import com.maning.mndialoglibrary.MStatusDialog
import com.caldalix.eentertainment.R
import com.caldalix.eentertainment.data.Message
import com.caldalix.eentertainment.data.adapter.MessageAdapter
import com.caldalix.eentertainment.data.net.BaseMimcResponse
import com.caldalix.eentertainment.data.viewmodel.MessageListFragmentViewModel
import com.caldalix.eentertainment.mimc.bean.ChatMsg
import com.caldalix.eentertainment.mimc.common.SimpleMIMCMsgListener
import com.caldalix.eentertainment.mimc.common.UserManager
import com.caldalix.eentertainment.ui.common.fragment.RefreshPagingBaseFragment
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_AVATAR
import com.caldalix.eentertainment.util.GLIDE_OPTIONS_GROUP
import com.caldalix.eentertainment.util.GlideImageEngine
import com.caldalix.eentertainment.util.amIVip
import com.caldalix.ui.loader.LatteLoader
import com.caldalix.ui.showToast
import com.caldalix.util.LogUtil
import com.xiaomi.mimc.common.MIMCConstant
import com.yanzhenjie.permission.AndPermission

class MessageListFragment: RefreshPagingBaseFragment<Message>() {

    companion object {
        private const val TAG = "MessageList"
    }

    /**
     * Read from default preferences in initExtraView, so it is 0 if the key was never stored; its
     * string form is the account passed to UserManager.newUser.
     */
    private var mUserId = 0
    private lateinit var mViewModel: MessageListFragmentViewModel
    private lateinit var mAdapter: MessageAdapter
    private val mAvatarOption = GLIDE_OPTIONS_AVATAR
    private val mGroupOption = GLIDE_OPTIONS_GROUP
    private val mReceiver = MyReceiver()
    /**
     * Holds the single pending deletion. A second delete tap before the first response arrives
     * overwrites it, so the earlier response would remove the later message.
     */
    private var mDeleteMessage: Message? = null
    /**
     * Created on the first avatar tap and reused for later image browsers.
     */
    val mImageEngine by lazy {
        GlideImageEngine()
    }

    override fun getLayoutId() = R.layout.common_fragment_refresh_paging_list

    override fun initExtraView() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("PK_USER_ID", 0)
        val viewModel = ViewModelProviders.of(this).get(MessageListFragmentViewModel::class.java)
        // The calls with false and placeholder arguments here only obtain something to observe;
        // the calls elsewhere in this class that pass true carry the real token, ids and user id.
        viewModel.getMessage(false, 0).observe(this, object : Observer<List<Message>> {
            override fun onChanged(list: List<Message>?) {
                if (list == null)
                    return
                // Clearing only on the first page makes a refresh replace the list instead of
                // appending a duplicate copy.
                if (mPageController.isFirstPage)
                    mList.clear()
                mList.addAll(list)
                displayContent()
                stopRefreshing()
                mAdapter.notifyDataSetChanged()
                // For example, a list of three messages with one unread gives true. The indicator
                // is only updated when the host activity is a MessageActivity.
                val hasNewMsg = mList.any { !it.isRead }
                (activity as? MessageActivity)?.displayNewMessage(hasNewMsg)
            }
        })
        viewModel.deleteMsg(false, "", "").observe(this, object : Observer<BaseMimcResponse> {
            override fun onChanged(response: BaseMimcResponse?) {
                // The loader is stopped before the null check, so it is hidden even when no
                // response arrives.
                LatteLoader.stopLoading()
                if (response == null)
                    return
                handleDeleteResult(response)
            }
        })
        viewModel.deleteGroupMsg(false, "", "").observe(this, object : Observer<BaseMimcResponse> {
            override fun onChanged(response: BaseMimcResponse?) {
                LatteLoader.stopLoading()
                if (response == null)
                    return
                handleDeleteResult(response)
            }
        })
        // Restore observers leave the loader alone because restore requests come from incoming
        // messages, which never show it.
        viewModel.restoreMsg(false, "", "").observe(this, object : Observer<BaseMimcResponse> {
            override fun onChanged(response: BaseMimcResponse?) {
                if (response == null)
                    return
                handleRestoreResult(response)
            }
        })
        viewModel.restoreGroupMsg(false, "", "").observe(this, object : Observer<BaseMimcResponse> {
            override fun onChanged(response: BaseMimcResponse?) {
                if (response == null)
                    return
                handleRestoreResult(response)
            }
        })
        // The adapter callbacks and the MIMC listener read this field, so they must not fire
        // before initExtraView has run.
        mViewModel = viewModel

        // Registered here and unregistered in onDestroy, so refreshes from this broadcast only
        // reach this fragment while it exists.
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.caldalix.eentertainment.ON_SINGLE_MSG_READ")
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter)
    }

    override fun setLayoutManagerAndAdapter() {
        mAdapter = MessageAdapter(mList, { message ->
            mDeleteMessage = message
            // If there is no UserManager instance or user, the token falls back to an empty string
            // and the request is still sent.
            val token = UserManager.getInstance()?.newUser(mUserId.toString())?.token
            LatteLoader.showLoading(mContext)
            // Single-user and group messages go to different delete calls, but both deliver their
            // result to handleDeleteResult.
            if (message.userType == Message.UserType.SINGLE) {
                mViewModel.deleteMsg(true, token?: "", message.id)
            } else {
                mViewModel.deleteGroupMsg(true, token?: "", message.id)
            }
        }, { bean, img ->
            MNImageBrowser.with(mContext)
                    .setIndicatorHide(true)
                    .setCurrentPosition(0)
                    .setImageEngine(mImageEngine)
                    .setImageUrl(bean.avatar)
                    .setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait)
                    .setOnLongClickListener(object : OnLongClickListener {
                        // The browser shows only the tapped avatar at position 0 with its
                        // indicator hidden; a long press there offers to save the image.
                        override fun onLongClick(activity: FragmentActivity, view: ImageView, position: Int, imgUrl: String?) {
                            showSaveImageDialog(activity, view)
                        }
                    })
                    .show(img)
        })
        mRecyclerView1.layoutManager = LinearLayoutManager(mContext)
        mRecyclerView1.adapter = mAdapter
    }

    override fun getExtraData() {
        // The listener is set each time data is fetched; login is only called when newUser reports
        // the user as not online.
        UserManager.getInstance()?.setHandleMIMCMsgListener(mOnHandleMIMCMsgListener)
        if (UserManager.getInstance()?.newUser(mUserId.toString())?.isOnline != true)
            UserManager.getInstance()?.newUser(mUserId.toString())?.login()

    }

    override fun searchForMore() {
        // Fixing the total at one page means the whole list arrives in one request and no further
        // pages are asked for.
        mPageController.setTotalPages(1)
        mViewModel.getMessage(true, mUserId)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver)
        UserManager.getInstance()?.removeHandleMIMCMsgListener(mOnHandleMIMCMsgListener)
    }

    /**
     * Only code 200 counts as success. The index is taken before removal so notifyItemRemoved gets
     * the old position; if the message is no longer in mList, indexOf returns -1. mDeleteMessage
     * is not cleared afterwards.
     */
    private fun handleDeleteResult(response: BaseMimcResponse) {
        if (response.code == 200) {
            mDeleteMessage?.let { msg ->
                val index = mList.indexOf(msg)
                mList.remove(msg)
                mAdapter.notifyItemRemoved(index)
                val hasNewMsg = mList.any { !it.isRead }
                (activity as? MessageActivity)?.displayNewMessage(hasNewMsg)

                // 发送消息删除广播
                val intent = Intent("com.caldalix.eentertainment.ON_MESSAGE_DELETE")
                intent.putExtra("IK_HAS_NEW_MESSAGE", hasNewMsg)
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
            }
        } else {
            showToast(mContext, "删除失败")
        }
    }

    private fun handleRestoreResult(response: BaseMimcResponse) {
        if (response.code == 200)
            // A restored conversation is not inserted locally; the whole list is reloaded instead.
            refresh()
    }

    private val mOnHandleMIMCMsgListener = object : SimpleMIMCMsgListener() {
        override fun onHandleStatusChanged(status: MIMCConstant.OnlineStatus?) {
            if (status == null)
                return
            if (status == MIMCConstant.OnlineStatus.ONLINE)
                LogUtil.w(TAG,"用户上线了")
            else
                LogUtil.w(TAG, "用户下线了")
        }

        override fun onHandleMessage(chatMsg: ChatMsg?) {
            LogUtil.w(TAG, "onHandleMessage")
            if (chatMsg == null)
                return
            // The request is posted to the UI thread; if the fragment has no activity, the message
            // is dropped without a request.
            activity?.runOnUiThread {
                // Single chats are restored by the sender's account, while group chats use the
                // topic id converted to a string.
                mViewModel.restoreMsg(true, UserManager.getInstance()?.newUser(mUserId.toString())?.token
                        ?: "", chatMsg.fromAccount)
            }
        }

        override fun onHandleGroupMessage(chatMsg: ChatMsg?) {
            if (chatMsg == null)
                return
            activity?.runOnUiThread {
                mViewModel.restoreGroupMsg(true, UserManager.getInstance()?.newUser(mUserId.toString())?.token
                        ?: "", chatMsg.topicId.toString())
            }
        }
    }

    /**
     * Only item position 1, saving, does anything; any other choice just closes the dialog with no
     * action.
     */
    internal fun showSaveImageDialog(activity: FragmentActivity, imageView: ImageView) {
        DownloadImageDialog(object : DownloadImageDialog.OnItemClickListener {
            override fun onClick(position: Int) {
                when(position) {
                    1 -> {
                        //保存图片
                        AndPermission.with(this@MessageListFragment)
                            .runtime()
                            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                            .onGranted(object : com.yanzhenjie.permission.Action<List<String>> {
                                override fun onAction(permissions: List<String>?) {
                                    // The success dialog is passed as a callback to amIVip, so
                                    // whether it is shown depends on that function.
                                    amIVip(mContext, imageView){
                                        MStatusDialog(activity)
                                            .show("保存成功", activity.resources.getDrawable(R.drawable.icon_save_success))
                                    }
                                }

                            })
                            .start()
                    }
                }
            }
        }).show(activity.supportFragmentManager, "")
    }

    /**
     * Only the single-message-read action is handled; it reloads the list so the read flags and
     * the unread indicator come from fresh data.
     */
    private inner class MyReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when(intent?.action) {
                "com.caldalix.eentertainment.ON_SINGLE_MSG_READ" -> refresh()
            }
        }
    }
}
