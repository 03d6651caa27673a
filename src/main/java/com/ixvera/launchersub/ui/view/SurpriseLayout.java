/*
 * A vertical layout, built in code, that holds a web page area with a thin progress strip above
 * the WebView, resized as the page loads. The body is a FrameLayout that fills the remaining
 * height. Inside it, a vertical LinearLayout stacks the strip over the WebView, and an empty
 * overlay layout is added on top. Callers load pages and change settings through getWebView().
 */
package com.ixvera.launchersub.ui.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvera.launchersub.util.DeviceInfo;

public class SurpriseLayout extends LinearLayout {
	private View backLayout;
	private WebView webView;
	private TextView progressTv;
	private TextView titleTv;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SurpriseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SurpriseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SurpriseLayout(Context context) {
		super(context);
		init(context);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context context) {
		this.setOrientation(VERTICAL);
		//content
		FrameLayout bodyFl = new FrameLayout(context);
		// Height 0 with weight 1 makes the body take all height left in this layout.
		LinearLayout.LayoutParams lpBody = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		lpBody.weight=1;
		bodyFl.setLayoutParams(lpBody);
		this.addView(bodyFl);
		//body linear layout
		LinearLayout llBody = new LinearLayout(context);
		llBody.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		llBody.setLayoutParams(llp);
		bodyFl.addView(llBody);
		//progress bottom
		progressTv = new TextView(context);
		LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 5);
		progressTv.setLayoutParams(tvlp);
		progressTv.setBackgroundColor(0xFF33FF33);
		llBody.addView(progressTv);
		progressTv.setVisibility(View.GONE);
		
		//webview
		webView = new WebView(context);
		LinearLayout.LayoutParams lpWeb = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(lpWeb);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);//OFF by default
		// The screen width is read once at construction; the strip width is a fraction of that
		// value.
		final int sWidth = DeviceInfo.getWidth(context);
		WebChromeClient wvcc = new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				LinearLayout.LayoutParams wp = (LinearLayout.LayoutParams)progressTv.getLayoutParams();
				// Multiplying before dividing keeps integer precision: with sWidth 1080 and
				// progress 45, the width is 1080*45/100 = 486 pixels.
				wp.width = sWidth * newProgress/100;
				progressTv.setLayoutParams(wp);
				// The strip is shown only while loading is in progress and hidden at 0 and at 100.
				if(newProgress>0 && newProgress<100){
					progressTv.setVisibility(View.VISIBLE);
				}else{
					progressTv.setVisibility(View.GONE);
				}
			}
		};
		webView.setWebChromeClient(wvcc);
		llBody.addView(webView);
		//shadow
		LinearLayout llShadow = new LinearLayout(context);
		llShadow.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Added after llBody, so it is drawn on top of it; with no children and wrap-content
		// height it takes no space.
		bodyFl.addView(llShadow);
	}

	/**
	 * @return the backLayout
	 */
	public View getBackLayout() {
		return backLayout;
	}

	/**
	 * @return the webView
	 */
	public WebView getWebView() {
		return webView;
	}

	/**
	 * @return the progressTv
	 */
	public TextView getProgressTv() {
		return progressTv;
	}

	/**
	 * @return the titleTv
	 */
	public TextView getTitleTv() {
		return titleTv;
	}
	
}
