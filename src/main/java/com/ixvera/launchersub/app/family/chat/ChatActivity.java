/*
 * Runs a chat screen for one friend or one group: it loads stored messages page by page into a
 * pull-to-refresh list, and lets the user send text, pictures and press-to-talk voice clips.
 * Incoming pushed messages reach it through a global listener keyed by VOICE_ACTIVITY_ID. Recorder
 * callbacks, background history queries, picker results and send outcomes are posted as Messages
 * to the inherited handler, and handleStateSendMessage applies each one to the store and the list.
 * Pictures and voice go through insert, upload and then send, and each result is matched back to
 * its list row with indexOf. initData must run before any handler case, because those cases read
 * mAdapter, mChatList and mConverModel.
 */
package com.ixvera.launchersub.app.family.chat;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.HxTabActivity;
import com.ixvera.launchersub.app.family.adapter.MessageAdapter;
import com.ixvera.launchersub.app.family.model.ChatModel;
import com.ixvera.launchersub.framework.imageload.ImageCacheLocal;
import com.ixvera.launchersub.framework.manager.ChatManager;
import com.ixvera.launchersub.framework.manager.GlobalListeners;
import com.ixvera.launchersub.framework.protocol.res.ResSendMessage;
import com.ixvera.launchersub.ui.chat.Record;
import com.ixvera.launchersub.ui.chat.RecordListener;
import com.ixvera.launchersub.ui.chat.VoicePlayer;
import com.ixvera.launchersub.ui.view.HxHeadControll;
import com.ixvera.launchersub.ui.view.XListView;
import com.ixvera.launchersub.util.FilePathUtil;
import com.ixvera.launchersub.util.FileUtil;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.NotifyManager;
import com.ixvera.launchersub.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatActivity extends ChatBaseActivity implements View.OnTouchListener {

    // 分页 历史的消息列表
    private volatile AtomicInteger page; //当前页数
    /**
     * Passed to every queryChatList call. It is -1 before the first query, 0 for a new
     * conversation or one with no rows, and otherwise the id of the row at index 0 of the first
     * page as returned.
     */
    private int historyId = -1; //当前最小数据库Id

    private HxHeadControll mHxHeadControll;
    private XListView mListView;
    // 输入区域布局控件
    private MessageInputToolBox mInputBox;

    /**
     * The same list instance is handed to MessageAdapter, so the history and clear cases that
     * change it directly show their changes after notifyDataSetChanged.
     */
    private ArrayList<ChatModel> mChatList;

    private MessageAdapter mAdapter; // 列表适配器

    private RelativeLayout mVoiceApmLayout;

    private ImageView recordAmpIv;
    private TextView mSpanText;
    private ImageView mSpanImage;

    private Thread ampThread; // 音量图片切换线程

    /**
     * Set when the finger is released inside the cancel zone or the gesture is cancelled.
     * finishRecord reads it once, resets it and then drops the clip instead of sending it.
     */
    private boolean isStop; // 取消录音

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // A failed intent check ends the screen before any view or data setup, so none of the
        // later fields are initialised on that path.
        boolean isOk = chkIntentData();
        if (!isOk) {
            finish();
            return;
        }
        initView();
        initData();
        setListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        boolean isOk = chkIntentData();
        if (!isOk) {
            finish();
            return;
        }
        chkIntentData();
        // Runs initData again for the new intent, which resets the paging state and rebuilds the
        // list and the adapter from scratch.
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mHxHeadControll = (HxHeadControll) findViewById(R.id.chat_head_ly);
        mHxHeadControll.setLeft(this);
        //附加控件
        mListView = (XListView) findViewById(R.id.chat_list);
        mInputBox = (MessageInputToolBox) findViewById(R.id.chat_input_toolbox);

        mVoiceApmLayout = (RelativeLayout)findViewById(R.id.chat_speak_layout);
        recordAmpIv = (ImageView) findViewById(R.id.chat_speak_status_iv);
        mSpanText = (TextView) findViewById(R.id.chat_speak_span_tv);
        mSpanImage = (ImageView) findViewById(R.id.chat_speak_amp);

        // Loads the function grid with the entries from initFuction. selectedFuncation receives
        // the index of the entry that was tapped.
        mInputBox.setFunctionData(initFuction()); //功能

        mInputBox.setListView(mListView);
    }

    /**
     * 初始化加载数据
     */
    private void initData() {

        // Paging restarts on every initData call, including calls from onNewIntent, so the history
        // of a previous conversation is never continued.
        page = new AtomicInteger(0);
        historyId = -1;

        mListView.setPullRefreshEnable(true);


        // 2: 群聊, 1: 好友
        if (TYPE_GROUP == mChatType) {
            mHxHeadControll.setRight(this, "详情");
        }
        if (TYPE_PERSION == mChatType) {
            mConverModel = mConverManager.queryConverModelByGid(mFriend.getShipMemId());
            mHxHeadControll.setCenterTitle(mFriend.getShipName());
        } else {
            mConverModel = mConverManager.queryConverModelByGid(mGroup.getgId());
            mHxHeadControll.setCenterTitle(mGroup.getName());
        }

        mChatList = new ArrayList<>();

        // The line that sets CONVER_ID reads mConverModel after this block, so both branches must
        // leave it non-null.
        if (null == mConverModel) {
            createConver();
            historyId = 0;
        } else {
            resetRead();

            // incrementAndGet moves page from 0 to 1, so the first page is fetched with the
            // starting historyId of -1.
            ArrayList<ChatModel> tempVoiceList = mChatManager.queryChatList(mConverModel.getId(), page.incrementAndGet(), historyId);
            if (null == tempVoiceList || tempVoiceList.isEmpty()) {
                historyId = 0;
            } else {
                // The id is read before the reversal. After Collections.reverse, the row that came
                // back first sits at the bottom of the list.
                historyId = tempVoiceList.get(0).getId();
                Collections.reverse(tempVoiceList);
                mChatList.addAll(tempVoiceList);
            }
        }

        mAdapter = new MessageAdapter(this, mChatList, mPlayer, mChatManager);

        mListView.setAdapter(mAdapter);

        CONVER_ID = mConverModel.getId();
        //通知中心.去除
        NotifyManager.getInstance(KnowApp.getContext()).clearNotify(NotifyManager.NOTIFID_PUSH_MSG + CONVER_ID);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has filled mChatList. With 12 rows it selects position 12, which
        // scrolls to the end, and an empty list is left as it is.
        int size = mChatList.size();
        if (0 == size) {
            // 不作处理
        } else {
            mListView.setSelection(size);
        }
    }

    /**
     * 监听事件
     */
    private void setListener() {
        // The activity's own onTouch handles the press-to-talk button, so press, drag and release
        // all drive the recorder.
        mInputBox.setPressVoiceListener(this);
        mInputBox.setOnOperationListener(operationListener);

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mInputBox.hide();
                }
                // Returns false, so after the input box is hidden the list still receives the
                // touch and can scroll.
                v.performClick();
                return false;
            }
        });

        recorder.setRecordListener(mRecordListener);
        mPlayer.setListener(mPlayListener);

        // onDestroy removes the same key.
        GlobalListeners.getInstance().addChatListener(GlobalListeners.VOICE_ACTIVITY_ID, mChatListener);

        mListView.setXListViewListener(xListener);
        // Only pull-down is used. It loads older history through xListener.onRefresh, and
        // load-more at the bottom is switched off.
        mListView.setPullLoadEnable(false);
        mListView.setLoadHistoryMode();
    }

    /**
     * 消息输入区域操作事件
     */
    private OnOperationListener operationListener = new OnOperationListener() {
        @Override
        public void send(String content) {
            // Only text longer than 150 characters is refused. For example, 151 characters shows
            // the toast and 150 characters is sent.
            if (!TextUtils.isEmpty(content) && content.length() > 150) {
                showToast("文本长度不能超过150字");
            } else {
                ChatModel chatModel = createChat(ChatModel.TEXT, content, 0);
                // The row is shown at once, before sendMsg. The case 42 and the WHAT_SEND_MSG_ERR
                // case later find it by indexOf to update its state.
                mAdapter.getData().add(chatModel);
                mListView.setSelection(mListView.getBottom());
                sendMsg(chatModel);
            }
        }

        @Override
        public void selectedFuncation(int index) {
            // Indexes 0 and 1 open the picker and the camera, and 2 and 3 only show a toast. Any
            // other index is ignored.
            switch (index) {
                case 0: // 选择图片
                    choosePicture();
                    break;
                case 1:// 拍照上传
                    takePicture();
                    break;
                case 2: // 敬请期待
                    showToast("敬请期待");

                    break;
                case 3: // 敬请期待
                    showToast("敬请期待");
                    break;

            }
        }

    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent newIntent;
        switch (v.getId()) {
            case R.id.title_left_btn:
                onBackPressed();
                break;
            case R.id.title_right_btn:
                newIntent = new Intent(ChatActivity.this, GroupTalkDetailActivity.class);
                // The button for this id is set up only for group chats, so mGroup is the group
                // currently open.
                newIntent.putExtra("id", mGroup.getgId());
                startActivity(newIntent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The clip is stopped after the back handling, so playback does not go on once the tab
        // screen comes to the front.
        if (null != mPlayer && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        Intent intent = new Intent(ChatActivity.this, HxTabActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing HxTabActivity back instead of stacking a
        // new copy above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * 语音接口回调监听器
     */
    private RecordListener mRecordListener = new RecordListener() {

        @Override
        public void finishRecord(Record record) {
            // A clip cancelled with a drag or ACTION_CANCEL ends here. The flag is reset so the
            // next recording is judged on its own.
            if (isStop) {
                isStop = false;
            } else {

                LogUtil.w(TAG, record.getReason() + " filepath=" + record.getFilePath() + " time=" + record.getTotalTime());
                mRecording.set(false);

                // The clip is at least a minute long: 60 seconds gives 60000 >= 60000. The
                // recorder is stopped and a toast is shown, but the clip is still sent by the
                // branch below because 60 is not below 1.
                if (record.getTotalTime() * 1000 >= 1000 * 60) {
                    recorder.stopRecord();
                    showToast("说话时间过长.", 0);
                }
                // Clips shorter than one second are dropped with a toast, and no message is posted
                // for them.
                if (record.getTotalTime() < 1) {
                    showToast("录音时间太短.", 0);
                } else {
                    // WHAT_FINISH_RECORD carries the whole seconds in arg1, type 3 (voice) in arg2
                    // and the file path in obj. It is handled below after 200 ms.
                    Message msg = getHandler().obtainMessage(WHAT_FINISH_RECORD);
                    msg.arg1 = (int) record.getTotalTime();
                    msg.arg2 = ChatModel.VOICE;
                    msg.obj = record.getFilePath();
                    getHandler().sendMessageDelayed(msg, 200);
                }
            }
        }

        @Override
        public void recording(long second) {
            LogUtil.d(TAG, "当前录音时间=" + second);

        }
    };

    /**
     * 播放完成监听器
     */
    private VoicePlayer.CompletionListener mPlayListener = new VoicePlayer.CompletionListener() {
        @Override
        public void onCompletion() {
            LogUtil.i(TAG, "语音播放完");
            // The completion callback may come from outside the UI thread, so resetting the voice
            // icons in the adapter is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.reSetVoiceStatus();
                }
            });
        }

    };

    /**
     * 新推送消息监听器
     */
    private GlobalListeners.GloChangerListener mChatListener = new GlobalListeners.GloChangerListener() {
        @Override
        public void processMessage(int key, Object chatInfo) {
            // chatInfo is cast to ChatModel without a type check, so every sender on this key must
            // pass a ChatModel.
            LogUtil.i(TAG, "聊天界面接收到新推送消息=" + chatInfo.toString());
            ChatModel chatModel = (ChatModel) chatInfo;
            if (key == GlobalListeners.VOICE_ACTIVITY_ID) {
                // Only messages whose target matches this screen's type and whose sender or group
                // is the one open are added to the list. resetRead runs for every message on this
                // key.
                if (chatModel.getTarget() == mChatType) {
                    // 当前好友发来的消息
                    if (mChatType == TYPE_PERSION && mFriend.getShipMemId() == chatModel.getSenderId()) {
                        // Posting to the handler moves the list change out of the listener's
                        // calling thread. Case 83 then appends the row and scrolls.
                        Message msg = getHandler().obtainMessage(83);
                        msg.obj = chatInfo;
                        getHandler().sendMessage(msg);
                    }
                    // 当前群组的消息
                    if (mChatType == TYPE_GROUP && mGroup.getgId() == chatModel.getgId()) {
                        Message msg = getHandler().obtainMessage(83);
                        msg.obj = chatInfo;
                        getHandler().sendMessage(msg);
                    }
                }
                resetRead();
            }
        }
    };

    /**
     * 直接返回
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        boolean isReturn = false;
        switch (code) {
            case KeyEvent.KEYCODE_BACK:
                // Back with the input box open only hides the box and consumes the key. With the
                // box hidden, the case falls through to default and normal back handling runs.
                if (!mInputBox.isHide()) {
                    mInputBox.hide();
                    isReturn = true;
                    break;
                }

            default:
                isReturn = super.dispatchKeyEvent(event);
                break;
        }
        return isReturn;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // The action code is printed to standard error for every touch event on the voice button.
        System.err.println("action=" + action);
        switch (action) {
            case MotionEvent.ACTION_DOWN: // 按下时
            {
                // Playback is paused rather than stopped, so the clip does not sound over the new
                // recording.
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
                mVoiceApmLayout.setVisibility(View.VISIBLE);
                mInputBox.setPressVoiceBg(R.drawable.old_chat_more_speech_sound_press_bg_a);
                mRecording.set(true);
                recorder.startRecord();
                //启动动画
                ampThread = new Thread(mAmpTask);
                ampThread.start();
            }
            break;
            case MotionEvent.ACTION_UP: // 松开时
            {
                CharSequence csq = mSpanText.getText();
                // The label doubles as state: it reads "取消发送" only after a drag into the cancel
                // zone, so releasing there marks the clip to be thrown away.
                if (csq.equals("取消发送")) {
                    isStop = true;
                }

                mVoiceApmLayout.setVisibility(View.GONE);
                mInputBox.setPressVoiceBg(R.drawable.old_chat_more_speech_sound_press_bg);

                // mRecording is cleared before stopRecord, so anything that checks it sees that
                // recording has ended before the recorder stops.
                mRecording.set(false);
                recorder.stopRecord();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float xNow = event.getX();
                float yNow = event.getY();
                LogUtil.i("当前坐标", xNow + " " + yNow);

                // 手划出界
                if (yNow < ImageUtil.dip2px(this, -50)) {
                    mSpanText.setText("取消发送");
                    mSpanImage.setVisibility(View.GONE);
                    recordAmpIv.setImageResource(R.drawable.chat_cancel_anim);
                    AnimationDrawable animationDrawable = (AnimationDrawable) recordAmpIv.getDrawable();
                    animationDrawable.start();
                } else {// 手划回
                    mSpanText.setText("滑动到这里取消");
                    mSpanImage.setVisibility(View.VISIBLE);
                    // Dragging back below the line brings the volume drawable back, and the
                    // WHAT_RECORD_AMP case sets its level.
                    recordAmpIv.setImageResource(R.drawable.chat_amp);
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture is treated like a release in the cancel zone, so the clip
                // that finishRecord receives is dropped.
                isStop = true;
                mVoiceApmLayout.setVisibility(View.GONE);
                mInputBox.setPressVoiceBg(R.drawable.old_chat_more_speech_sound_press_bg);
                mRecording.set(false);
                recorder.stopRecord();
            }
        }
        // Returns false so the button's own touch handling, such as its pressed state, still runs.
        return false;
    }

    @Override
    public void handleStateSendMessage(Message msg) {
        switch (msg.what) {
            case WHAT_FINISH_RECORD: // 发送语音
            case WHAT_ADD_PHOTO: // 发送照片
            {
                // arg2 is the message type, obj is the file path and arg1 is the duration. A
                // picture from onActivityResult gives (PICTURE, path, 0), and a voice clip gives
                // (VOICE, path, seconds).
                ChatModel chatModel = createChat(msg.arg2, msg.obj.toString(), msg.arg1);
                // An id of 0 means the row has not been stored yet. Storing the new id lets later
                // state updates and indexOf lookups find this row.
                if (chatModel.getId() == 0) {
                    chatModel.setId(mChatManager.insertChatModel(chatModel));
                }
                mAdapter.getData().add(chatModel);
                mListView.setSelection(mListView.getBottom());
                // The file is uploaded before the message is sent. WHAT_UPLOAD_FILE_SUC then sends
                // it, and WHAT_UPLOAD_FILE_FAIL marks it failed.
                uploadFile(chatModel);
            }
            break;
            case WHAT_RECORD_AMP: { // 录音音量变化
                recordAmpIv.getDrawable().setLevel(msg.arg1);
            }
            break;
            case WHAT_UPLOAD_FILE_SUC: // 发送消息
                ChatModel chatModel = (ChatModel) msg.obj;
                // Copies pushContent, which holds the upload result, onto the shown row when
                // indexOf finds it. sendMsg runs even when no row matches.
                int index = mAdapter.getData().indexOf(chatModel);

                if (-1 < index) {
                    ChatModel model = mAdapter.getData().get(index);
                    model.setPushContent(chatModel.getPushContent());
                }
                sendMsg(chatModel);
                break;
            case 42: // 发送成功
            {
                // The response carries the ChatModel that was sent. Its server msgId and SEND_SUC
                // state are stored, and the row in the list is replaced with it.
                ResSendMessage resMessage = (ResSendMessage) msg.obj;
                ChatModel tempChatModel = resMessage.getChatModel();
                tempChatModel.setMsgId(resMessage.getMsgId());
                tempChatModel.setState(ChatModel.SEND_SUC);
                mChatManager.updateChatModelAndSendState(tempChatModel);
                int sucIndex = mAdapter.getData().indexOf(tempChatModel);
                if (-1 < sucIndex) {
                    mAdapter.getData().set(sucIndex, tempChatModel);
                    mAdapter.notifyDataSetChanged();
                }
            }
            break;
            case WHAT_UPLOAD_FILE_FAIL: // 超时
            case WHAT_SEND_MSG_ERR: // 失败
            {
                ChatModel failChatModel = (ChatModel) msg.obj;
                // Upload failure and send failure end the same way: the row is stored and shown as
                // SEND_ERR. Such a row can later go back through retransmission.
                failChatModel.setState(ChatModel.SEND_ERR);
                mChatManager.updateChatModelAndSendState(failChatModel);

                int failIndex = mAdapter.getData().indexOf(failChatModel);
                if (-1 < failIndex) {
                    ChatModel tempChatModel = mAdapter.getData().get(failIndex);
                    tempChatModel.setState(ChatModel.SEND_ERR);
                    mAdapter.notifyDataSetChanged();
                }
            }
            break;
            // 处理接受到的消息
            case 83:
                ChatModel tempChatModel = (ChatModel) msg.obj;
                mAdapter.getData().add(tempChatModel);
                // ALWAYS_SCROLL makes the list jump to the new last row when the data changes,
                // even if the user has scrolled up.
                mListView.setTranscriptMode(android.widget.ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                mAdapter.notifyDataSetChanged();
                break;
            // Only runs once initData has built mChatList. It clears the unread count and the
            // last-content preview of the conversation, then empties the list shown on screen.
            case 1281: { // 清空聊天记录
                if (null != mChatList) {
                    if (0 != mConverModel.getUnreadCount()) {
                        mConverModel.setUnreadCount(0);
                    }
                    mConverModel.setLastContent("");
                    mConverManager.updateConverModel(mConverModel);

                    mChatList.clear();

                    if (null != mAdapter) {
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }
            break;
            case GroupTalkDetailActivity.NEW_GROUP_NAME: { // 群组信息更新
                // Reloads the group from the group store so that the title shows the renamed
                // group.
                mGroup = mGroupManager.queryGroupByGroupId(mGroup.getgId());
                mHxHeadControll.setCenterTitle(mGroup.getName());
                break;
            }
            case WHAT_RESET_HEAD_VIEW: { // 没有更多历史数据
                mListView.stopRefresh();
                int arg1 = msg.arg1;
                // arg1 is 1 only when loadHistory found no rows. Pull-down is then switched off
                // and "没有更多" is shown.
                if (1 == arg1) {
                    mListView.setPullRefreshEnable(false);
                    mListView.setHeaderTextView("没有更多");
                }
            }
            break;
            case WHAT_HISTORY_FRESH: { // 历史数据加载成功
                mListView.stopRefresh();
                ArrayList<ChatModel> tempList = (ArrayList<ChatModel>) msg.obj;
                if (null == mChatList) {
                    mChatList = new ArrayList<>();
                }
                int tempSize = tempList.size();
                // A full page of PAGE_SIZE rows means older rows may still exist, so pull-down
                // stays on. A shorter page means the start of the history was reached.
                if (ChatManager.PAGE_SIZE == tempSize) {
                    mListView.setHeadPauseRefresh(true);
                } else {
                    mListView.setPullRefreshEnable(false);
                    mListView.setHeaderTextView("没有更多");
                }
                // Older rows go in front of the current ones, which works because loadHistory
                // reversed them into the same order as the list.
                mChatList.addAll(0, tempList);

                mAdapter.notifyDataSetChanged();

                // Keeps the user's place after the prepend. If 20 rows are added to a list that
                // now has 25, it selects position 21 with 70 px of offset from the top, instead of
                // jumping to the top of the list.
                if (0 != tempSize && tempSize < mChatList.size())
                    mListView.setSelectionFromTop(tempSize + 1, 70);
            }
            break;
            case WHAT_CLOSE_CONVERSATION: // 退出群组
                // 有组的情况
                int groudId = (Integer) msg.obj;
                if (mConverModel.getgId() == groudId) {
                    this.finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 返回结果
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        String bmpName;

        switch (requestCode) {
            case REQUEST_LOCAL_CODE: // 选择图片
                if (null != data) {
                    Uri imgUri = data.getData();
                    // 原图片
                    tempImgPath = FileUtil.contentUriToPath(this, imgUri);
                    // 临时文件名
                    bmpName = String.valueOf(System.currentTimeMillis());
                    mPictureOutPath = ImageCacheLocal.getPath(bmpName);
                    FileUtil.calcImageSize(tempImgPath, mPictureOutPath);
                    // 判断临时文件生成
                    File outputFile = new File(mPictureOutPath);
                    if (outputFile.exists()) {
                        Message msg = getHandler().obtainMessage(WHAT_ADD_PHOTO);
                        // arg1 0 is the duration, unused for pictures, and arg2 2 marks a picture,
                        // both read by the WHAT_ADD_PHOTO case.
                        msg.arg1 = 0;
                        msg.arg2 = ChatModel.PICTURE;
                        msg.obj = mPictureOutPath;
                        getHandler().sendMessageDelayed(msg, 20);
                    } else {
                        LogUtil.i(TAG, "裁剪图片返回数据为空");
                    }
                } else {
                    showToast("取消选择图片.");
                }
                break;
            case REQUEST_CAMERA_CODE: // 拍照
                bmpName = String.valueOf(System.currentTimeMillis());
                mPictureOutPath = ImageCacheLocal.getPath(bmpName);
                // Reads tempImgPath as the camera's file, because this branch does not set it. The
                // copy is written to a new time-named cache file.
                FileUtil.calcImageSize(tempImgPath, mPictureOutPath);
                if (!StringUtil.isEmpty(mPictureOutPath)) {
                    File resultFile = new File(mPictureOutPath);
                    // 判断临时文件生成
                    if (resultFile.exists()) {
                        Message msg = getHandler().obtainMessage(WHAT_ADD_PHOTO);
                        msg.arg1 = 0;
                        msg.arg2 = ChatModel.PICTURE;
                        msg.obj = mPictureOutPath;
                        getHandler().sendMessageDelayed(msg, 20);
                    } else {
                        LogUtil.i(TAG, "裁剪图片返回数据为空");
                    }
                } else {
                    showToast("取消拍照");
                }

                break;
            case REQUEST_CROP_CODE: // 裁剪
                mInputBox.hide();
                if (null != data) {
                    // 裁剪成功
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        LogUtil.d(TAG, "outPath:" + mPictureOutPath);
                        // mPictureOutPath is not set in this branch, so it must still hold the
                        // path chosen before the crop was started.
                        File resultFile = new File(mPictureOutPath);

                        // 判断临时文件生成
                        if (resultFile.exists()) {
                            Message msg = getHandler().obtainMessage(WHAT_ADD_PHOTO);
                            msg.arg1 = 0;
                            msg.arg2 = ChatModel.PICTURE;
                            msg.obj = mPictureOutPath;
                            getHandler().sendMessageDelayed(msg, 20);
                        } else {
                            LogUtil.i(TAG, "裁剪图片返回数据为空");
                        }

                    }
                } else {
                    LogUtil.i(TAG, "裁剪图片返回数据有误");
                }
                break;
            default:
                break;
        }
    }

    private void resetRead() {
        // The unread-count update runs on its own thread so it does not block the caller. initData
        // and the push listener both call it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                mConverManager.updateConverModelUnreadCountById(mConverModel);
            }
        }).start();
    }

    private XListView.IXListViewListener xListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            // Pauses refresh in the header while the worker thread loads. The WHAT_HISTORY_FRESH
            // case turns it back on when it receives a full page.
            mListView.setHeadPauseRefresh(false);
            loadHistory();
        }

        @Override
        public void onLoadMore() {

        }
    };

    /**
     * 加载历史数据
     */
    private void loadHistory() {
        new Thread() {
            public void run() {
                // Holds the conversation id, despite its name. It falls back to 0 when no
                // conversation model exists.
                int gId = 0;
                if (null != mConverModel)
                    gId = mConverModel.getId();
                //文本和图片描述
                ArrayList<ChatModel> tempVoiceList = mChatManager.queryChatList(gId, page.incrementAndGet(), historyId);
                Handler mHistoryHandler = getHandler();
                // Both outcomes are posted 500 ms later. WHAT_RESET_HEAD_VIEW with arg1 1 turns
                // pull-to-refresh off. WHAT_HISTORY_FRESH carries the reversed rows to be prepended.
                if (tempVoiceList.isEmpty()) {
                    // An empty page rolls the counter back. For example, page 3 returning nothing
                    // sets page to 2 again, so the next pull asks for page 3 once more.
                    page.decrementAndGet();
                    Message message = mHistoryHandler.obtainMessage(WHAT_RESET_HEAD_VIEW);
                    message.arg1 = 1;
                    getHandler().sendMessageDelayed(message, 500);
                } else {
                    // Reversed to match the order initData uses, so the WHAT_HISTORY_FRESH case
                    // can put them straight in front of the list.
                    Collections.reverse(tempVoiceList);
                    Message message = mHistoryHandler.obtainMessage(WHAT_HISTORY_FRESH, tempVoiceList);
                    mHistoryHandler.sendMessageDelayed(message, 500);
                }

            }
        }.start();

    }

    /**
     * 发送消息失败
     */
    @Override
    public void onFailure(int protocol, String strMsg) {
        super.onFailure(protocol, strMsg);

        if (protocol == 42) {
            // The local message id is the text after the last underscore, so "x_17" gives 17. A
            // string without an underscore is parsed whole, and a suffix that is not a number
            // throws NumberFormatException.
            int id = Integer.parseInt(strMsg.substring(strMsg.lastIndexOf("_") + 1));
            // Only id, gId and converId are set here. The indexOf lookup in the WHAT_SEND_MSG_ERR
            // case has to find the list entry from these fields alone.
            ChatModel tempChatModel = new ChatModel();
            tempChatModel.setId(id);
            if (mChatType == TYPE_PERSION) {
                tempChatModel.setgId(mFriend.getShipMemId());
            } else {
                tempChatModel.setgId(mGroup.getgId());
            }
            tempChatModel.setConverId(mConverModel.getId());
            // The WHAT_SEND_MSG_ERR case stores this partial model with SEND_ERR and marks the
            // matching row in the list.
            Message failureMsg = getHandler().obtainMessage(WHAT_SEND_MSG_ERR, tempChatModel);
            failureMsg.sendToTarget();
        }

    }

    @Override
    protected void onDestroy() {
        // 页面销毁.

        LogUtil.d("sys.out", "chatActivy.onDestroy");
        // Removing the listener by key stops pushed messages from being posted to this screen's
        // handler once it is gone.
        GlobalListeners.getInstance().removeListener(GlobalListeners.VOICE_ACTIVITY_ID);

        super.onDestroy();
    }

    /**
     * <p>重新发送</p>
     * @param model ChatModel
     */
    public void retransmission(ChatModel model) {
        String content = model.getPushContent();
        // A model with no pushContent is ignored, as is any type other than text, picture or
        // voice.
        if (!TextUtils.isEmpty(content)) {
            switch (model.getType()) {
                case ChatModel.TEXT: // 文本
                    sendMsg(model);
                    break;
                case ChatModel.PICTURE: // 图片
                    // Content that still lies under the default external path is a local file, so
                    // it is uploaded again. Otherwise it already holds the upload result and only
                    // the message is sent.
                    if (content.contains(FilePathUtil.getDefalutExternal())){
                        //本地图片 and 发送了一半的 拼数据
                        uploadFile(model);
                    }else {
                        sendMsg(model);
                    }
                    break;
                case ChatModel.VOICE: // 语音
                    if (content.contains(FilePathUtil.getDefalutExternal())){
                        uploadFile(model);
                    }else {
                        sendMsg(model);
                    }
                    break;
            }
        }
    }
}
