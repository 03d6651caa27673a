/*
 * Base for plain activities. It registers each instance with ActivityManager for its lifetime,
 * reports page views to the analytics agent, and turns network callbacks into main-thread Handler
 * messages. A request whose listener is this activity ends in onSucess, which posts the result to
 * mHandler and so reaches handleStateSendMessage; onFailure shows a toast through onFailureUI
 * instead. It also provides a reusable top-of-screen toast, a lazily built progress bar and click
 * feedback.
 */
package com.ixvera.launchersub.framework.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.iflytek.TTSManager;
import com.ixvera.launchersub.framework.net.HttpCohesion;
import com.ixvera.launchersub.framework.net.HttpListener;
import com.ixvera.launchersub.framework.protocol.req.ReqBase;
import com.ixvera.launchersub.ui.view.CustomDialog;
import com.ixvera.launchersub.ui.view.NetProgressBar;
import com.ixvera.launchersub.util.SPUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

public abstract class BaseActivity extends Activity implements
		View.OnClickListener, HttpListener {
	/**
	 * Built during construction, so it binds to the main thread's Looper; every message it
	 * receives goes to handleStateSendMessage.
	 */
	protected final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			handleStateSendMessage(msg);
		};
	};

	/**
	 * Empty by default. Subclasses override it to react to messages sent through mHandler,
	 * including those from ActivityManager.sendHanderMsg.
	 */
	public void handleStateSendMessage(Message msg) {
	}

	public <T extends View> T find(int id) {
		return (T) super.findViewById(id);
	}

	protected String TAG;
	protected boolean isParent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityManager.addActivity(this);
		// TAG is the simple class name and also serves as the analytics page name in onResume and
		// onPause.
		TAG = getClass().getSimpleName();

		context = this;

		if (mDialogBuilder == null)
			mDialogBuilder = new CustomDialog.Builder(this);
		
		// A missing launcher_mode setting counts as mode 1, so isParent defaults to true.
		int mode = SPUtil.getInstance().getInteger("launcher_mode", 1);
		isParent = mode == 1;
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		hideKeyBoard();
	}

	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish so the slide animations replace the default exit
		// animation.
		setPendTransition();
	}

	public void setPendTransition() {
		overridePendingTransition(R.anim.tran_left_in, R.anim.tran_right_out);
	}

	private Activity context;
	TextView mToastText = null;
	private Toast toast;

	public void showToast(String message) {
		showToast(message, Toast.LENGTH_LONG);
	}

	public void showToastShort(String message) {
		showToast(message, Toast.LENGTH_SHORT);
	}

	public void showToast(int resid, int time) {
		showToast(getString(resid), time);
	}

	public void showToast(int resid) {
		showToast(getString(resid), Toast.LENGTH_LONG);
	}

	/**
	 * Posts to the UI thread, so network callbacks can call it from any thread. The first call
	 * inflates toast_text and builds one Toast; later calls reuse it and change only the text and
	 * duration.
	 */
	protected void showToast(final String message, final int time) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					View mToastView = getLayoutInflater().inflate(
							R.layout.toast_text, null);
					mToastText = (TextView) mToastView
							.findViewById(R.id.text_toast);

					toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
					toast.setView(mToastView);
				}

				toast.setDuration(time);
				mToastText.setText(message);
				toast.show();
			}
		});
	}

	/**
	 * 隐藏键盘
	 */
	protected void hideKeyBoard() {
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (context.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(context.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public Handler getHandler() {
		return mHandler;
	}

	private NetProgressBar netBar;

	public void showBar() {
		showBar("正在处理中...");
	}

	public void showBar(String barTitle) {
		if (netBar == null)
			netBar = new NetProgressBar(this);
		netBar.startShow(barTitle);
	}
	
	public void showBar(String barTitle, boolean cancelable){
		if (netBar == null)
			netBar = new NetProgressBar(this);
		
		netBar.startShow(barTitle);
		netBar.setCancelable(cancelable);
	}

	public void hideBar() {
		if (netBar != null && netBar.isShowing())
			netBar.dismiss();
	}

	public boolean barIsShow() {
		if(netBar != null){
			return netBar.isShowing();
		}
		
		return false;
	}

	@Override
	protected void onDestroy() {
		hideBar();
		ActivityManager.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// When sound_effect is unset or true, a click gives haptic feedback and a click sound, and
		// any non-empty string under the tag_click view tag is spoken. Subclasses that override
		// onClick keep this only by calling super.
		boolean soundEffect = SPUtil.getInstance().getBoolean("sound_effect", true);
		if(soundEffect){
			v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
					HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
			v.playSoundEffect(SoundEffectConstants.CLICK);
			
			String tagClick = (String) v.getTag(R.id.tag_click);
			if(!TextUtils.isEmpty(tagClick)){
				TTSManager.getInstance().speak(context, tagClick);
			}
		}
	}

	public CustomDialog.Builder mDialogBuilder;
	
	protected void requestPost(ReqBase reqBase, Class<? extends Object> clazz,
			HttpListener httpListener) {
		HttpCohesion.getInstance().post(reqBase, clazz, httpListener);
	}

	protected void requestPost(ReqBase reqBase, Type type,
			HttpListener httpListener) {
		HttpCohesion.getInstance().post(reqBase, type, httpListener);
	}

	protected void requestPostShowBar(ReqBase reqBase,
			Class<? extends Object> clazz, HttpListener httpListener) {
		// The bar shown here is hidden in onSucess or onFailure only when this activity is the
		// listener passed in.
		showBar();
		requestPost(reqBase, clazz, httpListener);
	}
	
	@Override
	public void onSucess(int protocol, Object obj) {
		hideBar();
		// what carries the protocol number and obj the parsed result, so handleStateSendMessage
		// can switch on msg.what.
		mHandler.sendMessage(mHandler.obtainMessage(protocol, obj));
	}

	@Override
	public void onFailure(final int protocol, final String strMsg) {
		hideBar();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onFailureUI(protocol, strMsg);
			}
		});
	}

	protected void onFailureUI(final int protocol, final String strMsg) {
		// Protocol 12 fails without a message. For 42 only the text before the first underscore is
		// shown, so "Busy_07" shows "Busy". Any other protocol shows the whole message.
		switch (protocol) {
		case 12:
			break;
		case 42:
			String msg = strMsg;
			if (strMsg.contains("_"))
				msg = strMsg.substring(0, strMsg.indexOf("_"));
			showToast(msg);
			break;
		default:
			showToast(strMsg);
			break;
		}
	}
}
