/*
 * Adds a chat overlay, a like button with flying hearts and a share panel on top of JzvdStd video
 * playback. init finds the overlay views, copies the message list and like count from the host
 * when it is a VideoDetailActivity, and makes this view the click listener for the overlay
 * buttons. Sent chat text, share choices and smile taps leave as local broadcasts. Incoming group
 * messages arrive through a receiver that is registered while the screen mode is full screen, and
 * each one reloads the list from the activity. The player's changeUiTo callbacks show or hide the
 * overlay, and mIsTyping keeps the chat visible while the user is writing.
 */
package com.caldalix.eentertainment.ui.common.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JZDataSource;
import cn.jzvd.JzvdStd;

import com.jaren.lib.view.LikeView;
import com.caldalix.eentertainment.R;
import com.caldalix.eentertainment.data.adapter.VideoConversationAdapter2;
import com.caldalix.eentertainment.data.net.AddVideoLikesResponse;
import com.caldalix.eentertainment.data.net.MyNewsService;
import com.caldalix.eentertainment.mimc.bean.ChatMsg;
import com.caldalix.eentertainment.ui.VideoDetailActivity;
import com.caldalix.eentertainment.util.HeartColor;
import com.caldalix.eentertainment.util.HelperKt;
import com.caldalix.util.LogUtil;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyJzvd extends JzvdStd {


    /**
     * Every tap on this button adds a like. onClick first resets it to unchecked without animation
     * and then checks it, so every tap starts again from unchecked.
     */
    public LikeView likeButton;
    /**
     * Filled in init with six hearts, two per colour: indices 0-1 are orange, 2-3 blue and 4-5
     * green. Each heart carries its colour as a view tag.
     */
    public ImageView[] heartList;

    public ImageButton imgBtnShare;

    /**
     * insideList is the adapter's backing list. The receiver clears and refills this same
     * instance, so the adapter keeps pointing at current data.
     */
    public RecyclerView insideRecyclerView;
    public ArrayList<ChatMsg> insideList;
    public VideoConversationAdapter2 insideAdapter;

    public EditText insideInput;

    public MyJzvd(Context context) {
        super(context);
    }

    public MyJzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reset to true on each full-screen setUp. It lets the first changeUiToPlayingClear after that
     * keep the like count and share button visible.
     */
    private boolean mIsFirst = true;

    /**
     * doHeartAnim passes these bounds unchanged to HelperKt.blowHeart for every heart it animates.
     */
    private static final long ANIM_DURATION = 3000;
    private static final int TRANSLATION_Y_MAX = 1000;
    private static final int TRANSLATION_Y_MIN = 200;
    private static final int TRANSLATION_X_BOUND = 200;
    private static final float SCALE_BIG_BOUND = 1f;
    private static final float SCALE_SMALL_BOUND = 0.5f;
    private static final float ALPHA_BOUND = 0.5f;

    /**
     * Shared by onClick, which picks the heart to fly, and by blowHeart, which receives it as a
     * parameter.
     */
    private Random mRandom = new Random();

    @Override
    public void init(Context context) {
        super.init(context);
        // Stays null when the host is not a VideoDetailActivity. The chat list then starts empty
        // and the like count label is not set here.
        VideoDetailActivity activity = null;
        if (context instanceof VideoDetailActivity) {
            activity = (VideoDetailActivity)context;
        }
        heartList = new ImageView[6];

        likeButton = (LikeView) findViewById(R.id.btnLike);
        insideRecyclerView = (RecyclerView) findViewById(R.id.insideRecyclerView);
        insideInput = (EditText) findViewById(R.id.insideInput);
        imgBtnShare = (ImageButton) findViewById(R.id.imgBtnShare);
        mTxtLikeCount = findViewById(R.id.txtLikeCount);
        mConstraintLayoutShare = findViewById(R.id.constraintLayoutShare);
        mImgBtnWeibo = findViewById(R.id.imgBtnWeibo);
        mImgBtnQZone = findViewById(R.id.imgBtnQZone);
        mImgBtnQQ = findViewById(R.id.imgBtnQQ);
        mImgBtnWeixin = findViewById(R.id.imgBtnWeixin);
        mImgBtnTimeline = findViewById(R.id.imgBtnTimeline);
        mConstraintLayoutShareInner = findViewById(R.id.constraintLayoutShareInner);
        ib_smile_child = findViewById(R.id.ib_smile_child);

        heartList[0] = findViewById(R.id.innerHeartOrange1);
        heartList[0].setTag(HeartColor.ORANGE);
        heartList[1] = findViewById(R.id.innerHeartOrange2);
        heartList[1].setTag(HeartColor.ORANGE);
        heartList[2] = findViewById(R.id.innerHeartBlue1);
        heartList[2].setTag(HeartColor.BLUE);
        heartList[3] = findViewById(R.id.innerHeartBlue2);
        heartList[3].setTag(HeartColor.BLUE);
        heartList[4] = findViewById(R.id.innerHeartGreen1);
        heartList[4].setTag(HeartColor.GREEN);
        heartList[5] = findViewById(R.id.innerHeartGreen2);
        heartList[5].setTag(HeartColor.GREEN);

        // The list is created before the adapter so the adapter wraps this exact instance.
        insideRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        insideList = new ArrayList<>();

        if (activity != null) {
            insideList.addAll(activity.getMList());
            mTxtLikeCount.setText(String.valueOf(activity.getMLikeCount()));
        }

        insideAdapter = new VideoConversationAdapter2(insideList);
        insideRecyclerView.setAdapter(insideAdapter);
        // Scrolls to the newest message. The check skips the call on an empty list, where size() -
        // 1 would be -1.
        if (!insideList.isEmpty()) {
            insideRecyclerView.scrollToPosition(insideList.size() - 1);
        }

        // All of these route to this view's onClick, which tells them apart by view id.
        likeButton.setOnClickListener(this);
        imgBtnShare.setOnClickListener(this);
        mConstraintLayoutShare.setOnClickListener(this);
        mImgBtnWeibo.setOnClickListener(this);
        mImgBtnQZone.setOnClickListener(this);
        mImgBtnQQ.setOnClickListener(this);
        mImgBtnWeixin.setOnClickListener(this);
        mImgBtnTimeline.setOnClickListener(this);
        mConstraintLayoutShareInner.setOnClickListener(this);
        ib_smile_child.setOnClickListener(this);

        insideInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action is handled. Empty text is ignored and stays in the field.
                // The listener returns false in every case, so the event is never reported as
                // consumed.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String content = insideInput.getText().toString();
                    LogUtil.w("JZVD", "inside content=" + content);
                    if (!TextUtils.isEmpty(content)) {
                        // The broadcast carries the text under IK_SEND_CONTENT. Afterwards the
                        // field is emptied, mIsTyping drops to false, and focus is cleared 300 ms
                        // later through mHandler rather than at once.
                        Intent intent = new Intent("com.caldalix.eentertainment.ON_MESSAGE_SEND_VIDEO_FULLSCREEN");
                        intent.putExtra("IK_SEND_CONTENT", content);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                        insideInput.setText("");
                        mIsTyping = false;
                        mHandler.sendEmptyMessageDelayed(MSG_EDITTEXT_CLEAR_FOCUS, 300);
                    }

                }
                return false;
            }
        });

        insideInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus sets mIsTyping. Losing focus leaves it as it is, so within this
                // file only a successful send sets it back to false.
                if (hasFocus) {
                    mIsTyping = hasFocus;
                }
                LogUtil.w("JZVD", "onFocusChange " + hasFocus);
            }
        });

        // Created once per init. setUp and onAttachedToWindow register it and unregister it
        // depending on the screen mode.
        mReceiver = new MyReceiver();
    }

    private MyReceiver mReceiver;

    @Override
    public void onClick(View v) {

        // The base class handles its own controls first. Ids not listed below do nothing more
        // here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imgBtnShare:
                // Saves the state from before the pause so that closing the panel resumes playback
                // only if it was playing. If the panel was never opened, mPlayState keeps its
                // default of 0.
                mPlayState = currentState;
                if (currentState == CURRENT_STATE_PLAYING) {
                    startButton.performClick();
                }

                mConstraintLayoutShare.setVisibility(View.VISIBLE);
                break;
            // Tapping the panel's outer layout closes the panel.
            case R.id.constraintLayoutShare:
                mConstraintLayoutShare.setVisibility(View.GONE);
                if (mPlayState == CURRENT_STATE_PLAYING) {
                    startButton.performClick();
                }
                break;
            case R.id.imgBtnWeibo:
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.caldalix.eentertainment.ON_VIDEO_SHARE_WEIBO"));
                break;
            case R.id.imgBtnQZone:
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.caldalix.eentertainment.ON_VIDEO_SHARE_QZONE"));
                break;
            case R.id.imgBtnQQ:
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.caldalix.eentertainment.ON_VIDEO_SHARE_QQ"));
                break;
            case R.id.imgBtnWeixin:
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.caldalix.eentertainment.ON_VIDEO_SHARE_WECHAT"));
                break;
            case R.id.imgBtnTimeline:
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.caldalix.eentertainment.ON_VIDEO_SHARE_TIMELINE"));
                break;
            case R.id.btnLike:
                likeButton.setCheckedWithoutAnimator(false);
                likeButton.setChecked(true);

                // Either one random heart flies, or (for the extra 3 outcomes) all of them do
                int index = mRandom.nextInt(heartList.length + 3);
                // nextInt(9) yields 0 to 8. For example, 4 flies only heartList[4], while 6, 7 or
                // 8 fly all six, so on average one tap in three fires every heart.
                if (index < heartList.length) {
                    ImageView heart = heartList[index];
                    doHeartAnim(heart);
                } else {
                    for (ImageView heart: heartList) {
                        doHeartAnim(heart);
                    }
                }

                // The server request is sent on every tap, whichever hearts flew.
                clickVideoLike();

                break;
            case R.id.insideInput:
                LogUtil.w("JZVD", "click insideInput");
                mIsTyping = true;
                break;
            case R.id.ib_smile_child:
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.caldalix.eentertainment.ON_VIDEO_SMILE"));
                break;

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_video;
    }

    @Override
    public void setUp(JZDataSource jzDataSource, int screen) {
        // Each call sets the overlay for the new screen mode, so switching modes turns the whole
        // overlay on or off together.
        super.setUp(jzDataSource, screen);

        // 2: full screen
        if (currentScreen == 2) {
            likeButton.setVisibility(VISIBLE);
            insideRecyclerView.setVisibility(VISIBLE);
            imgBtnShare.setVisibility(VISIBLE);
            mTxtLikeCount.setVisibility(VISIBLE);
            mConstraintLayoutShare.setVisibility(GONE);
            insideInput.setVisibility(VISIBLE);
            ib_smile_child.setVisibility(VISIBLE);
            // mIsFirst is set again here so that the first clear of the controls in this
            // full-screen session keeps the like count and share button.
            mIsFirst = true;
            for (ImageView heart: heartList) {
                heart.setVisibility(VISIBLE);
            }

            // Group messages reach the chat list only while the receiver is registered in full
            // screen.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.caldalix.eentertainment.ON_GROUP_MSG_TO_VIDEO");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, filter);
        } else {
            likeButton.setVisibility(INVISIBLE);
            insideRecyclerView.setVisibility(INVISIBLE);
            imgBtnShare.setVisibility(INVISIBLE);
            mTxtLikeCount.setVisibility(INVISIBLE);
            mConstraintLayoutShare.setVisibility(GONE);
            insideInput.setVisibility(INVISIBLE);
            ib_smile_child.setVisibility(INVISIBLE);
            for (ImageView heart: heartList) {
                heart.setVisibility(INVISIBLE);
            }

            // Any other screen mode drops the receiver, so hidden chat lists are not refilled.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Unregistering first means a view that is detached and attached again in full screen ends
        // up with a single registration.
        if (currentScreen == 2) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.caldalix.eentertainment.ON_GROUP_MSG_TO_VIDEO");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, filter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The receiver is dropped before the view leaves the window, so no broadcast touches views
        // that are already detached.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 2: full screen, 3: tiny window
        if (currentScreen == 2 || currentScreen == 3) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Takes the height from the width and the ratio fields. For example, a width of 1080
            // with heightRatio 9 and widthRatio 16 gives (1080 * 9f) / 16 = 607.5, which is cut to
            // 607. The float cast keeps 9/16 from becoming integer 0. Only the first child is
            // measured in this branch.
            if (widthRatio != 0 && heightRatio != 0) {
                int specWidth = MeasureSpec.getSize(widthMeasureSpec);
                int specHeight = (int) ((specWidth * (float) heightRatio) / widthRatio);
                setMeasuredDimension(specWidth, specHeight);
                int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY);
                int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(specHeight, MeasureSpec.EXACTLY);
                getChildAt(0).measure(widthMeasureSpec2, heightMeasureSpec2);
            } else {
                int specWidth = MeasureSpec.getSize(widthMeasureSpec);
                int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
                int specHeight = MeasureSpec.getSize(heightMeasureSpec);
                int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);

                // With no ratio set, the dimension that is EXACTLY fixes the other through the
                // constant factor. When both are EXACTLY or neither is, height follows width.
                if (specWidthMode == MeasureSpec.EXACTLY && specHeightMode != MeasureSpec.EXACTLY) {
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)(specWidth * 0.62032085561497326203208556149733f), MeasureSpec.EXACTLY));
                } else if (specWidthMode != MeasureSpec.EXACTLY && specHeightMode == MeasureSpec.EXACTLY) {
                    super.onMeasure(MeasureSpec.makeMeasureSpec((int)(specHeight / 0.62032085561497326203208556149733f), MeasureSpec.EXACTLY), heightMeasureSpec);
                } else {
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)(specWidth * 0.62032085561497326203208556149733f), MeasureSpec.EXACTLY));
                }
            }
        }
    }

    private void doHeartAnim(final ImageView target) {
        // Each call animates one heart with the shared Random and the fixed bounds.
        HelperKt.blowHeart(mRandom, target, TRANSLATION_X_BOUND, TRANSLATION_Y_MAX, TRANSLATION_Y_MIN, SCALE_BIG_BOUND, SCALE_SMALL_BOUND, ALPHA_BOUND, ANIM_DURATION);
    }


    /**
     * Does nothing when the host is not a VideoDetailActivity. The video id comes from the default
     * preferences under PK_VIDEO_ID and is 0 if it is absent.
     */
    private void clickVideoLike() {

        if (getContext() instanceof VideoDetailActivity) {
            final VideoDetailActivity activity = (VideoDetailActivity) getContext();
            int id = PreferenceManager.getDefaultSharedPreferences(activity).getInt("PK_VIDEO_ID", 0);
            MyNewsService.Companion.getInstance().addVideoLikes(id).enqueue(new Callback<AddVideoLikesResponse>() {
                @Override
                public void onResponse(Call<AddVideoLikesResponse> call, Response<AddVideoLikesResponse> response) {
                    // The label and the activity's count are updated only for a non-null body that
                    // reports success. Failures and unsuccessful bodies leave the shown count
                    // unchanged.
                    if (response.body() != null && response.body().getSuccess()) {
                        int likes = response.body().getLikes();
                        mTxtLikeCount.setText(String.valueOf(likes));
                        activity.setMLikeCount(likes);
                    }
                }
                @Override
                public void onFailure(Call<AddVideoLikesResponse> call, Throwable t) { }
            });
        }
    }

    /**
     * Reloads the whole list from the activity instead of appending, so the overlay mirrors the
     * activity's list. Each null check guards against a view whose fields were never set up.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.caldalix.eentertainment.ON_GROUP_MSG_TO_VIDEO":
                    if (getContext() instanceof VideoDetailActivity) {
                        VideoDetailActivity activity = (VideoDetailActivity) getContext();
                        if (insideList != null) {
                            insideList.clear();
                            insideList.addAll(activity.getMList());
                            if (insideAdapter != null) {
                                insideAdapter.notifyDataSetChanged();
                                if (!insideList.isEmpty() && insideRecyclerView != null) {
                                    insideRecyclerView.scrollToPosition(insideList.size() - 1);
                                }
                            }
                        }
                    } else {
                        LogUtil.w("JZVD", "context not instanceof VideoDetailActivity");
                    }
                    break;
            }
        }
    }

    /**
     * The only message type mHandler acts on. It is sent 300 ms after a chat send to drop focus
     * from insideInput.
     */
    private static final int MSG_EDITTEXT_CLEAR_FOCUS = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_EDITTEXT_CLEAR_FOCUS) {
                insideInput.clearFocus();
            }
        }
    };

    /**
     * Toggles the input, the smile button and the list together, and uses the input's visibility
     * as the state for all three.
     */
    private void hideChatList() {
        if (insideInput.getVisibility() == VISIBLE) {
            insideInput.setVisibility(INVISIBLE);
            LogUtil.w("JZVD", "insideInput INVISIBLE 1");
            ib_smile_child.setVisibility(INVISIBLE);
            insideRecyclerView.setVisibility(INVISIBLE);
        } else {
            insideInput.setVisibility(VISIBLE);
            ib_smile_child.setVisibility(VISIBLE);
            insideRecyclerView.setVisibility(VISIBLE);
        }
    }

    private ConstraintLayout mConstraintLayoutShare;
    private TextView mTxtLikeCount;
    private ImageButton mImgBtnWeibo;
    private ImageButton mImgBtnQZone;
    private ImageButton mImgBtnQQ;
    private ImageButton mImgBtnWeixin;
    private ImageButton mImgBtnTimeline;
    private ConstraintLayout mConstraintLayoutShareInner;
    private ImageButton ib_smile_child;

    /**
     * The timer is static, so it is shared by every MyJzvd instance. Its task calls
     * dissmissChatList on the timer's thread.
     */
    protected DismissChatListTimerTask mDismissChatListTimerTask;
    private static Timer DISMISS_CHAT_LIST_TIMER;
    /**
     * While true, setChatListVisiblity forces the chat to stay visible, whatever visibility the
     * caller passes.
     */
    private boolean mIsTyping;

    public class DismissChatListTimerTask extends TimerTask {
        @Override
        public void run() {
            dissmissChatList();
        }
    }

    private void startDismissChatListTimer() {
        // Cancels any earlier timer and task before scheduling, so only the latest 2500 ms
        // countdown can hide the chat.
        cancelDismissChatListTimer();
        DISMISS_CHAT_LIST_TIMER = new Timer();
        mDismissChatListTimerTask = new DismissChatListTimerTask();
        DISMISS_CHAT_LIST_TIMER.schedule(mDismissChatListTimerTask, 2500);
    }

    private void cancelDismissChatListTimer() {
        if (DISMISS_CHAT_LIST_TIMER != null) {
            DISMISS_CHAT_LIST_TIMER.cancel();
        }
        if (mDismissChatListTimerTask != null) {
            mDismissChatListTimerTask.cancel();
        }

    }

    public void dissmissChatList() {
        // In the normal, error and auto-complete states the chat is left as it is. Otherwise the
        // hiding is posted to the view's thread, because the timer thread must not touch views.
        if (!(currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_ERROR || currentState == CURRENT_STATE_AUTO_COMPLETE)) {
            post(new Runnable() {
                    @Override
                    public void run() {
                insideInput.setVisibility(INVISIBLE);
                LogUtil.w("JZVD", "insideInput INVISIBLE 2");
                ib_smile_child.setVisibility(INVISIBLE);
                insideRecyclerView.setVisibility(INVISIBLE);
            }});
        }
    }

    /**
     * The input and the smile button always share one visibility, and the list takes the second
     * one. The mIsTyping check comes first.
     */
    public void setChatListVisiblity(int inputAndButtonVisibility, int recyclerViewVisiblity) {
        // While the user is typing the chat stays visible
        if (mIsTyping) {
            insideInput.setVisibility(VISIBLE);
            ib_smile_child.setVisibility(VISIBLE);
            insideRecyclerView.setVisibility(VISIBLE);
        } else {
            insideInput.setVisibility(inputAndButtonVisibility);
            ib_smile_child.setVisibility(inputAndButtonVisibility);
            insideRecyclerView.setVisibility(recyclerViewVisiblity);
        }
    }


    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();
        if (currentScreen == 2) {
            setChatListVisiblity(VISIBLE, VISIBLE);
        }
    }

    @Override
    public void changeUiToPreparing() {
        super.changeUiToPreparing();

        if (currentScreen == 2) {
            setChatListVisiblity(INVISIBLE, INVISIBLE);
        }
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();

        if (currentScreen == 2) {
            setChatListVisiblity(VISIBLE, VISIBLE);
            mTxtLikeCount.setVisibility(VISIBLE);
            imgBtnShare.setVisibility(VISIBLE);
        }
    }

    @Override
    public void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
        if (currentScreen == 2) {
            setChatListVisiblity(INVISIBLE, INVISIBLE);
            // Only the first clear after a full-screen setUp keeps the like count and share button
            // visible. Every later clear hides them.
            if (mIsFirst) {
                mIsFirst = false;
            } else {
                mTxtLikeCount.setVisibility(INVISIBLE);
                imgBtnShare.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void changeUiToPauseShow() {
        super.changeUiToPauseShow();

        if (currentScreen == 2) {
            setChatListVisiblity(VISIBLE, VISIBLE);
            mTxtLikeCount.setVisibility(VISIBLE);
            imgBtnShare.setVisibility(VISIBLE);
        }
    }

    @Override
    public void changeUiToPauseClear() {
        super.changeUiToPauseClear();
        if (currentScreen == 2) {
            LogUtil.w("JZVD", "changeUiToPauseClear");
            setChatListVisiblity(INVISIBLE, INVISIBLE);
            mTxtLikeCount.setVisibility(INVISIBLE);
            imgBtnShare.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void changeUiToComplete() {
        super.changeUiToComplete();

        if (currentScreen == 2) {
            setChatListVisiblity(INVISIBLE, INVISIBLE);
        }
    }

    @Override
    public void changeUiToError() {
        super.changeUiToError();
        if (currentScreen == 2) {
            setChatListVisiblity(INVISIBLE, INVISIBLE);
        }
    }

    @Override
    public void dissmissControlView() {
        super.dissmissControlView();
        // Uses the same state guard as dissmissChatList but does not check the screen mode. The
        // posted hide still passes through setChatListVisiblity, so an active typing session keeps
        // the chat visible.
        if (!(currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_ERROR || currentState == CURRENT_STATE_AUTO_COMPLETE)) {
            post(new Runnable() {
                @Override
                public void run() {
                    setChatListVisiblity(INVISIBLE, INVISIBLE);
                    mTxtLikeCount.setVisibility(INVISIBLE);
                    imgBtnShare.setVisibility(INVISIBLE);
                }
            });
        }
    }

    /**
     * Written when the share panel opens and read when it closes, to decide whether playback
     * should resume.
     */
    private int mPlayState;

}
