/*
 * Base for support-library fragments. It gives each fragment a Handler whose messages go to the
 * abstract handleStateSendMessage, captures the host activity in onCreate, and offers the same
 * toast, click-feedback and request helpers as the activity bases. Unlike those bases, it is not
 * an HttpListener and does not register with ActivityManager, so callers pass a listener to
 * requestPost. Helpers that touch the UI go through mActivity, so they depend on onCreate having
 * run.
 */
package com.ixvera.launchersub.framework.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.iflytek.TTSManager;
import com.ixvera.launchersub.framework.net.HttpCohesion;
import com.ixvera.launchersub.framework.net.HttpListener;
import com.ixvera.launchersub.framework.protocol.req.ReqBase;
import com.ixvera.launchersub.util.SPUtil;

import java.lang.reflect.Type;

public abstract class BaseFragment extends Fragment implements View.OnClickListener{
	/**
	 * One fixed tag shared by every subclass, not the subclass name.
	 */
	protected static final String TAG = "BaseFragment";
	protected ViewGroup mContainer;
	/**
	 * Set in onCreate from the "num" argument. It is 1 when there are no arguments and 0 when
	 * arguments exist but lack that key.
	 */
	protected int mNum = 0;
	protected boolean isPopMode = false;
	protected boolean isLoadData = false;
	protected int requestCode;
	
	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	/**
	 * Created with the fragment object on the constructing thread. getmHandler exposes it to other
	 * code that posts to this fragment.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			handleStateSendMessage(msg);
		};
	};

	public abstract void handleStateSendMessage(Message msg);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		// Lets runOnUiThread and the toast helpers reach the host activity; it stays null until
		// this point.
		mActivity = getActivity();
	}

	protected Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	protected LayoutInflater mInflate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflate = inflater;
		mContainer = container;
		// The support Fragment's default returns null, so subclasses must supply their own view.
		// Calling super still records the inflater and container for them.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// A NullPointerException thrown during the framework's teardown is printed and swallowed,
		// so it does not crash the app.
		try {
			super.onDestroy();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	public void runOnUiThread(Runnable action) {
		// Before onCreate sets mActivity, the action is dropped without running.
		if (null != mActivity) {
			mActivity.runOnUiThread(action);
		}
	}

	public boolean isLoadData() {
		return isLoadData;
	}

	public void setLoadData(boolean isLoadData) {
		this.isLoadData = isLoadData;
	}

	public boolean getRefreshState(){
		return false;
	}

	private Toast toast;
	TextView mToastText = null;

	protected void showToast(String message) {
		showToast(message, Toast.LENGTH_LONG);
	}

	protected void showToastShort(String message) {
		showToast(message, Toast.LENGTH_SHORT);
	}

	protected void showToast(int resid, int time) {
		showToast(getString(resid), time);
	}

	protected void showToast(int resid) {
		showToast(getString(resid), Toast.LENGTH_LONG);
	}

	/**
	 * The first call inflates toast_text and builds one Toast against the host activity; later
	 * calls reuse it and change only the text and duration.
	 */
	protected void showToast(final String message, final int time) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					View mToastView = LayoutInflater.from(mActivity).inflate(
							R.layout.toast_text, null);
					mToastText = (TextView) mToastView
							.findViewById(R.id.text_toast);

					toast = Toast.makeText(mActivity, "", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
					toast.setView(mToastView);
				}

				toast.setDuration(time);
				mToastText.setText(message);
				toast.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The sound_effect setting defaults to true. When it is on, the view gets haptic feedback
		// and a click sound, and any non-empty tag_click string is spoken through the host
		// activity.
		boolean soundEffect = SPUtil.getInstance().getBoolean("sound_effect", true);
		if(soundEffect){
			v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
					HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
			v.playSoundEffect(SoundEffectConstants.CLICK);
		
			String tagClick = (String) v.getTag(R.id.tag_click);
			if(!TextUtils.isEmpty(tagClick)){
				TTSManager.getInstance().speak(mActivity, tagClick);
			}
		}
	}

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
		requestPost(reqBase, clazz, httpListener);
	}

}
