/*
 * Base for fragment-hosting activities that mirrors BaseActivity. It registers with
 * ActivityManager from onCreate to onDestroy, relays successful responses to
 * handleStateSendMessage through mHandler with the protocol as what, and routes failures to
 * onFailureUI on the UI thread. Here onSucess posts the message without touching the progress bar;
 * the bar is hidden on failure, on destroy, or by an explicit hideBar.
 */
package com.ixvera.launchersub.framework.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.net.HttpCohesion;
import com.ixvera.launchersub.framework.net.HttpListener;
import com.ixvera.launchersub.framework.protocol.req.ReqBase;
import com.ixvera.launchersub.ui.view.NetProgressBar;
import com.ixvera.launchersub.util.SPUtil;

import java.lang.reflect.Type;

public abstract class BaseFragmentActivity extends FragmentActivity implements HttpListener {
	/**
	 * Bound to the Looper of the constructing thread, which is the main thread for activities;
	 * getmHandler exposes it to other code.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			handleStateSendMessage(msg);
		};
	};
	
	public Handler getmHandler() {
		return mHandler;
	}
	
	public abstract void handleStateSendMessage(Message msg);

	public boolean isParent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.addActivity(this);
		
		int mode = SPUtil.getInstance().getInteger("launcher_mode", 1);
		// A missing launcher_mode setting counts as mode 1, making isParent true; here the flag is
		// public.
		isParent = mode == 1;
	}

	protected void addFrag(int layoutId, Fragment frag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The tag is the fragment's class name, so findFragmentByTag with that name finds it
		// later. Two fragments of the same class get the same tag.
		String tag = frag.getClass().getName();
		ft.add(layoutId, frag, tag);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// commit only schedules the transaction, so the fragment is not yet attached when addFrag
		// returns.
		ft.commit();
	}

	@Override
	public void onSucess(int protocol, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(protocol, obj));
	}

	@Override
	public void onFailure(final int protocol, final String strMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onFailureUI(protocol, strMsg);
			}
		});
	}

	protected void onFailureUI(int protocol, final String strMsg) {
		// The bar is hidden on the UI thread before any toast. Protocol 12 then fails without a
		// message, and every other protocol shows strMsg as is.
		hideBar();
		switch (protocol) {
		case 12:
			
			break;
		default:
			showToast(strMsg);
			break;
		}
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

	public void hideBar() {
		if(netBar != null && netBar.isShowing())
			netBar.dismiss();
	}
	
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
	
	private Toast toast;
	
	/**
	 * Inflates a fresh toast_text view on every call but reuses one Toast, swapping in the new
	 * view each time. Posting to the UI thread lets callers use it from any thread.
	 */
	protected void showToast(final String message, final int time) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View mToastView = LayoutInflater.from(BaseFragmentActivity.this).inflate(
						R.layout.toast_text, null);
				TextView mToastText = (TextView) mToastView
						.findViewById(R.id.text_toast);
				mToastText.setText(message);
				
				if(toast == null){
					toast = Toast.makeText(BaseFragmentActivity.this, "", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
				}
				
				toast.setDuration(time);
				toast.setView(mToastView);
				toast.show();
			}
		});
	}
	
	public void requestPost(ReqBase reqBase, Class<? extends Object> clazz, HttpListener httpListener) {
		HttpCohesion.getInstance().post(reqBase, clazz, httpListener);
	}
	
	public void requestPostShowBar(ReqBase reqBase, Class<? extends Object> clazz, HttpListener httpListener){
		showBar();
		requestPost(reqBase, clazz, httpListener);
	}
	
	public void requestPost(ReqBase reqBase, Type type, HttpListener httpListener) {
		HttpCohesion.getInstance().post(reqBase, type, httpListener);
	}
	
	public void requestPostShowBar(ReqBase reqBase, Type type, HttpListener httpListener) {
		showBar();
		requestPost(reqBase, type, httpListener);
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters before hiding the bar. The identity check in removeActivity leaves a newer
		// instance of the same class registered.
		ActivityManager.removeActivity(this);
		hideBar();
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Applies the same slide animations as BaseActivity after every finish, including those
		// started by ActivityManager.
		setPendTransition();
	}
	
	public void setPendTransition(){
		overridePendingTransition(R.anim.tran_left_in, R.anim.tran_right_out);
	}
}
