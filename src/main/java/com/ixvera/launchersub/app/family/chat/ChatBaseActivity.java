/*
 * Base screen for one-to-one and group chats: it finds the chat target from intent extras, creates
 * the local conversation record, builds outgoing messages, stores them and posts them to the
 * server. Subclasses must call chkIntentData and get true before createConver, createChat or
 * sendMsg, because those read mFriend or mGroup and mConverModel without checking for null.
 * Picture pick, camera capture and file upload report back through startActivityForResult codes or
 * through WHAT_ messages sent to the activity handler. The camera output path survives activity
 * recreation through the saved-instance bundle.
 */
package com.ixvera.launchersub.app.family.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.model.ChatModel;
import com.ixvera.launchersub.app.family.model.ConverModel;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.app.family.model.GroupModel;
import com.ixvera.launchersub.app.family.model.LoginModel;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.file.FilesManager;
import com.ixvera.launchersub.framework.file.UploadListener;
import com.ixvera.launchersub.framework.manager.ChatManager;
import com.ixvera.launchersub.framework.manager.ConverManager;
import com.ixvera.launchersub.framework.manager.FriendsManager;
import com.ixvera.launchersub.framework.manager.GroupManager;
import com.ixvera.launchersub.framework.protocol.req.ReqSendMsg;
import com.ixvera.launchersub.framework.protocol.res.ResSendMessage;
import com.ixvera.launchersub.ui.chat.VoicePlayer;
import com.ixvera.launchersub.ui.chat.VoiceRecorder;
import com.ixvera.launchersub.util.FilePathUtil;
import com.ixvera.launchersub.util.FileUtil;
import com.ixvera.launchersub.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChatBaseActivity extends BaseActivity {
	
	/**
	 * Extra key whose value must be TYPE_PERSION or TYPE_GROUP; any other value, including the
	 * missing-extra default 0, makes chkIntentData return false.
	 */
	public static final String INTENT_TARGET = "intent_target";
	
	/**
	 * Extra key for the target: the friend's member code for a personal chat or the group id for a
	 * group chat, as looked up in chkIntentData.
	 */
	public static final String INTENT_MODEL_ID = "intent_model_id";
	
	public static final int TYPE_PERSION = 1;
	
	public static final int TYPE_GROUP = 2;
	
	/**
	 * Request codes passed to startActivityForResult; the picker and the camera each use their own
	 * code so the result handler can tell them apart.
	 */
	public static final int REQUEST_LOCAL_CODE = 1280;
    
    public static final int REQUEST_CAMERA_CODE = 1281;
    
    public static final int REQUEST_CROP_CODE = 1282;
	
	/**
	 * Message codes for the activity handler; uploadFile and mAmpTask post some of them, and
	 * subclasses handle them.
	 */
	protected static final int WHAT_FINISH_RECORD = 80;
    
    protected static final int WHAT_RECORD_AMP = 81;
    
    protected static final int WHAT_UPLOAD_FILE_SUC = 82;
    
    protected static final int WHAT_ADD_VOICE = 83;
    
    protected static final int WHAT_ADD_PHOTO = 84;
    
    protected static final int WHAT_RESET_HEAD_VIEW = 85;
    
    protected static final int WHAT_HISTORY_FRESH = 86;
    
    protected static final int WHAT_UPLOAD_FILE_FAIL = 87;
    
    protected static final int WHAT_SEND_MSG_ERR = 88;
    
    public static final int WHAT_CLOSE_CONVERSATION = 89;
	
	/**
	 * Set from the intent in chkIntentData; createChat, createConver and sendMsg branch on it.
	 */
	protected  int mChatType;
	
	public static int CONVER_ID = 0;
	
	/**
	 * Absolute path the camera is told to write to; set in takePicture before the camera app
	 * starts and restored in onCreate, because the activity may be recreated while the camera app
	 * runs.
	 */
	protected String tempImgPath;
    
    protected String mPictureOutPath;
    
    /**
     * Bundle keys under which the two picture paths are saved and restored.
     */
    private final String IMG_PATH = "img_path";
    
    private final String OUT_FILE_PATH = "out_file_path";
	
	protected FriendModel mFriend;
	
	protected GroupModel mGroup;
	
	/**
	 * Null until createConver runs; after that it carries the database id that every new ChatModel
	 * uses as its conversation id.
	 */
	protected ConverModel mConverModel;
	
	protected LoginModel mLogin;
	
	protected ChatManager mChatManager;
	
	protected FriendsManager mFriendsManager;
	
	protected GroupManager mGroupManager;
	
	protected ConverManager mConverManager;
    
    protected VoiceRecorder recorder;
    
    /**
     * Shared between the UI thread and the thread running mAmpTask; the amplitude loop runs only
     * while this is true.
     */
    protected AtomicBoolean mRecording; 
    
    protected VoicePlayer mPlayer;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null) {
            tempImgPath = savedInstanceState.getString(IMG_PATH);
            mPictureOutPath = savedInstanceState.getString(OUT_FILE_PATH);
        }
        mLogin = KnowApp.getLoginModel();
		mChatManager = new ChatManager();
		mConverManager = new ConverManager();
		recorder = new VoiceRecorder(null);
        mRecording = new AtomicBoolean(false);
        mPlayer = new VoicePlayer();
	}
	
	/**
	 * Returns true only when the chat type is personal or group and the matching friend or group
	 * exists locally. Example: target 2 with model id 15 calls queryGroupByGroupId(15), and a null
	 * result gives false.
	 */
	protected boolean chkIntentData() {
		boolean result = false;
		if(getIntent() != null) {
			
			mChatType = getIntent().getIntExtra(INTENT_TARGET, 0);
			int modelId = getIntent().getIntExtra(INTENT_MODEL_ID, 0);
			if(TYPE_PERSION == mChatType) {
				mFriendsManager = new FriendsManager();
				mFriend = mFriendsManager.queryFriendByMemCode(modelId);
				if(mFriend == null) {
					return result; 
				}
			} else if(TYPE_GROUP == mChatType) {
				mGroupManager = new GroupManager();
				mGroup = mGroupManager.queryGroupByGroupId(modelId);
                if(mGroup == null) {
                	return result;
                }
			} else {
				return result;
			}
			result = true;
		}
		return result;
	}
	
	
	/**
	 * Returns four options in a fixed order (picture, camera, speech-to-text, placeholder), each
	 * with a selector drawable and an opaque ARGB colour, alpha 0xff.
	 */
	protected List<Option> initFuction() {
		List<Option> functionData = new ArrayList<Option>();
		Option pictureOption = new Option(this, "图片", R.drawable.chat_picture_sel, 0xff01b9ab);
		functionData.add(pictureOption);
		Option cameraOption = new Option(this, "拍照", R.drawable.chat_camera_sel, 0xff3088fe);
		functionData.add(cameraOption);
		Option speechTextOption = new Option(this, "语音转文字", R.drawable.chat_speech_text_sel, 0xfffb3c77);
		functionData.add(speechTextOption);
		Option waitOption = new Option(this, "敬请期待", R.drawable.old_chat_more_wait_sound_icon, 0xffa6a6a6);
		functionData.add(waitOption);
		return functionData;
	}
	
	/**
	 * Runs only while mConverModel is null, so repeated calls keep the first conversation. Friend
	 * and group chats fill the same fields: the target id as both gId and string receiverId, name,
	 * head icon, zero unread and the logged-in user's name.
	 */
	protected void createConver() {
		if(mConverModel == null) {
			LoginModel login = KnowApp.getLoginModel();
			mConverModel = new ConverModel();
			mConverModel.setType(mChatType);
			String converHead = "";
			switch (mChatType) {
			case TYPE_PERSION:
				mConverModel.setgId(mFriend.getShipMemId());
				mConverModel.setReceiverId(String.valueOf(mFriend.getShipMemId()));
				mConverModel.setConverName(mFriend.getShipName());
				converHead = mFriend.getHeadIcon();
				mConverModel.setUnreadCount(0);
				mConverModel.setSendName(login.getUsername());
				mConverModel.setHeadIcon(converHead);
				break;
			case TYPE_GROUP:
				mConverModel.setgId(mGroup.getgId());
				mConverModel.setReceiverId(String.valueOf(mGroup.getgId()));
				mConverModel.setConverName(mGroup.getName());
				converHead = mGroup.getHeadIcon();
				mConverModel.setUnreadCount(0);
				mConverModel.setSendName(login.getUsername());
				mConverModel.setHeadIcon(converHead);
				break;
			}
			// The id returned by the insert becomes the conversation id that createChat stamps on
			// each message.
			int mConverId = mConverManager.insertFriendModel(mConverModel);
			mConverModel.setId(mConverId);
		}
	}
	
	/**
	 * Builds an outgoing message with the current user's details and the current time. It starts
	 * as read because it is our own message, and in SENDING state until the server answers.
	 * audioTime only matters for voice messages; gId points at the friend or group, matching the
	 * conversation.
	 */
	protected ChatModel createChat(int msgType, String content, int audioTime) {
		ChatModel chat = new ChatModel();
		chat.setConverId(mConverModel.getId());
		chat.setSenderId(mLogin.getMemCode());
		chat.setSendName(mLogin.getUsername());
		chat.setPhoneNo(mLogin.getPhone());
		chat.setSendheadIcon(mLogin.getHeadIcon());
		chat.setType(msgType);
		chat.setPushContent(content);
		chat.setAudioTime(audioTime);
		chat.setSendDate(System.currentTimeMillis());
		chat.setTarget(mChatType);
		chat.setUnRead(ChatModel.READED);
		chat.setState(ChatModel.SENDING);
		if(mChatType == TYPE_PERSION) {
			chat.setgId(mFriend.getShipMemId());
		} else {
			chat.setgId(mGroup.getgId());
		}
		return chat;
	}
	
	/**
	 * Needs a logged-in account, otherwise it shows a toast and stops. Order: build the request,
	 * update the conversation preview and time, store the message if it is new, then post it.
	 * ResSendMessage is parsed from the reply and delivered back to this activity. Any exception
	 * is printed and swallowed.
	 */
	protected void sendMsg(ChatModel chatModel) {
		LoginModel loginModel = KnowApp.getLoginModel();
		if(loginModel == null) {
			showToast(R.string.account_unlogin, 1);
			return;
		}
		try {
			// Used only by the personal branch; the group branch reads the id from mGroup instead.
			String receiverId = String.valueOf(mConverModel.getgId());
			ReqSendMsg requestEntity = null;
			switch (mChatType) {
			case TYPE_PERSION:
				requestEntity = new ReqSendMsg(this).obtainEntity(String.valueOf(TYPE_PERSION), receiverId, mFriend.getShipName(), 
						String.valueOf(chatModel.getType()), chatModel.getPushContent(), String.valueOf(chatModel.getAudioTime()));
			    break;
			case TYPE_GROUP:
				requestEntity = new ReqSendMsg(this).obtainEntity("2", String.valueOf(mGroup.getgId()), mGroup.getName(), 
						String.valueOf(chatModel.getType()), chatModel.getPushContent(), String.valueOf(chatModel.getAudioTime()));
				break;
			}
			String lastContent = null;
			// Preview text for the conversation list: text messages show their content, pictures
			// and voice show fixed placeholders, and any other type leaves the preview null.
			switch (chatModel.getType()) {
			case ChatModel.TEXT:
				lastContent = chatModel.getPushContent();
				break;
			case ChatModel.PICTURE:
				lastContent = "[图片]";
				break;
			case ChatModel.VOICE:
				lastContent = "[语音]";
				break;
			}
			mConverModel.setLastContent(lastContent);
			mConverModel.setLastTime(System.currentTimeMillis());
		    mConverManager.updateConverModel(mConverModel);
	    
		    // Id 0 means the message has never been stored; a message that already has an id is
		    // sent again without a second row.
		    if(chatModel.getId() == 0) {
			    int chatId = mChatManager.insertChatModel(chatModel);
			   chatModel.setId(chatId);
		    }
		    
			requestEntity.setChatModel(chatModel);
			requestPost(requestEntity, ResSendMessage.class, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On entry pushContent must hold the local file path. On success the content is replaced by
	 * the uploaded URI and the same ChatModel is posted as WHAT_UPLOAD_FILE_SUC. The four failure
	 * codes post WHAT_UPLOAD_FILE_FAIL, and any other result posts nothing. Progress callbacks are
	 * ignored.
	 */
	protected void uploadFile(final ChatModel chatModel) {
		FilesManager fileManager = FilesManager.getInstance();
		fileManager.uploadSplitFile(chatModel.getPushContent(), new UploadListener(){

			@Override
			public void process(long total, long current) {
			}

			@Override
			public void finish(int result, String uploadUri) {
				LogUtil.d("sys.out", "state:"+result + "    uploadUri:" + uploadUri);
				if(result == UploadListener.OK) {
					 // Must run before setPushContent, because it still needs the local path that
					 // the next line overwrites.
					 FileUtil.copyFileByUrl(chatModel.getPushContent(), uploadUri);
					 chatModel.setPushContent(uploadUri);
					 getHandler().obtainMessage(WHAT_UPLOAD_FILE_SUC, chatModel).sendToTarget();
				} else if(result == UploadListener.UPLOAD_FAILED || result == UploadListener.UNREAD_SDCARD
						|| result == UploadListener.UPLOAD_SPLIT_FAILED || result == UploadListener.ERROR) {
					getHandler().obtainMessage(WHAT_UPLOAD_FILE_FAIL, chatModel).sendToTarget();
				} 
			}
		});
	}

    /**
     * Opens a system chooser for any image type; the result comes back with REQUEST_LOCAL_CODE.
     * With no SD card it only shows a toast.
     */
    protected void choosePicture() {
        if(FilePathUtil.existSD()) {
            Intent albumIntent = new Intent();
            albumIntent.setType("image/*");
            albumIntent.setAction(Intent.ACTION_GET_CONTENT);
            Intent albumChooser = Intent.createChooser(albumIntent, "选择图片");
            startActivityForResult(albumChooser, REQUEST_LOCAL_CODE);
        }else {
            showToast("没有SD卡,无法使用照片");
        }
    }
    
    /**
     * Names the file by the current time in milliseconds, e.g. 12345.jpg, inside the system album
     * folder. The path is kept in tempImgPath because the camera writes to EXTRA_OUTPUT and the
     * result handler must find the file itself.
     */
    protected void takePicture() {
        if(FilePathUtil.existSD()) {
            String albumPath = FilePathUtil.getSystemAlbumPath();
            File imageFolder = new File(albumPath);
            final String fileName = System.currentTimeMillis() + ".jpg";
            File imageFile = new File(imageFolder, fileName);
            tempImgPath = imageFile.getPath();
            Intent captureIntent = new Intent();
            captureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra("orientation", 0);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            startActivityForResult(captureIntent, REQUEST_CAMERA_CODE);
        }else {
            showToast("没有SD卡,无法使用拍照");
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves both picture paths so onCreate can restore them after the system recreates the
        // activity.
        super.onSaveInstanceState(outState);
        outState.putString(IMG_PATH, tempImgPath);
        outState.putString(OUT_FILE_PATH, mPictureOutPath);
        LogUtil.i(TAG, "onSaveInstanceSate start");
    }
    
    // Posts the recorder amplitude to the handler every 150 ms while recording
    protected Runnable mAmpTask = new Runnable () {
        @Override
        public void run() {
            try {
                // Checks the flag once per 150 ms cycle, so about six or seven amplitude updates
                // per second. Clearing mRecording stops the loop within one sleep, and an
                // interrupt leaves through the catch.
                while(mRecording.get()) {
                    if(recorder != null) {
                        Message msg = getHandler().obtainMessage(WHAT_RECORD_AMP);
                        msg.arg1 = recorder.getAmplitude();
                        msg.what = WHAT_RECORD_AMP;
                        getHandler().sendMessage(msg);
                    }
                    Thread.sleep(150);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }
        
    };
	

}
