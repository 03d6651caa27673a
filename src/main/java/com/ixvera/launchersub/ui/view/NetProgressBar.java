/*
 * An AlertDialog shown while network work runs, with an optional message line, that a touch
 * outside cannot cancel. startShow calls show() first because onCreate, which inflates the layout
 * and finds contentTv, runs on the first show(). setMyTitle does nothing before that.
 */
package com.ixvera.launchersub.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvera.launchersub.R;

/**
 * 统一网络加载状态
 */
public class NetProgressBar extends AlertDialog{

	private TextView contentTv;
	
	public NetProgressBar(Context context, int theme) {
		super(context, theme);
	}

	public NetProgressBar(Context context) {
		this(context, R.style.customDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_net_progress_bar);
		
		contentTv = (TextView)findViewById(R.id.net_pb_content_tv);
		
		setCanceledOnTouchOutside(false);
	}
	
	public void startShow(String content){
		show();
		// Null or empty content hides the message line, so only the indicator shows.
		if(TextUtils.isEmpty(content)){
			contentTv.setVisibility(View.GONE);
		}else{
			contentTv.setVisibility(View.VISIBLE);
		}
		contentTv.setText(content);
	}
	
	public void setMyTitle(String title){
		if(contentTv != null){
			contentTv.setText(title);
		}
	}

}
