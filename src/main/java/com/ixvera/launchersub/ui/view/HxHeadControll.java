/*
 * A title bar layout with left, center and right parts, but with only one right-hand button. It
 * finds its child views after inflation and funnels its overloads into one three-argument setLeft
 * and one two-argument setRight. In those two methods, a null text or an icon of 0 means the
 * current value is kept. Getters hand the child views to callers for changes the setters do not
 * cover. Like the setters, the getters only return views after onFinishInflate.
 */
package com.ixvera.launchersub.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.StringUtil;

/**
 * 标题栏的控制，包含了左、中、右三个View
 */
public class HxHeadControll extends RelativeLayout{
	
	RelativeLayout mLeftLayout, mRightLayout;
	ImageView mLeftImageView, mRightImageView, mCenterImageView;
	TextView mLeftTextView, mRightTextView, mCenterTextView;

	public HxHeadControll(Context context) {
		super(context);
	}

	public HxHeadControll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initControllView();
	}

	/**
	 * Each id must exist in the inflated layout; a missing id leaves its field null and the
	 * setters that use it fail.
	 */
	private void initControllView() {
		mLeftLayout = (RelativeLayout) findViewById(R.id.title_left_btn);
		mLeftImageView = (ImageView) findViewById(R.id.left_img);
		mCenterImageView = (ImageView) findViewById(R.id.title_center_iv);
		mLeftTextView = (TextView) findViewById(R.id.title_left_tv);
		mCenterTextView = (TextView) findViewById(R.id.title_center_tv);
		mRightLayout = (RelativeLayout) findViewById(R.id.title_right_btn);
		mRightTextView = (TextView) findViewById(R.id.right_tv);
		mRightImageView = (ImageView) findViewById(R.id.right_img);
	}

	/**
	 * 设置左边的布局
	 */
	public void setLeft(OnClickListener listener,String text,int icon){
		// The left container becomes visible and clickable whatever text and icon are passed.
		mLeftLayout.setOnClickListener(listener);
		mLeftLayout.setVisibility(View.VISIBLE);
		if(icon != 0){
			mLeftImageView.setImageResource(icon);
			// This reads the text before this call's text is applied below. So when text and icon
			// come in the same call, the decision depends on the earlier text, and an icon-only
			// look gets a 21dp margin and padding.
			if (StringUtil.isEmpty(mLeftTextView.getText().toString())) {
				RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) mLeftImageView
						.getLayoutParams();
				rLayoutParams
						.leftMargin = ImageUtil.dip2px(getContext(), 21);//转换为像素
				mLeftImageView.setLayoutParams(rLayoutParams);
				mLeftImageView.setPadding(0, 0,
						ImageUtil.dip2px(getContext(), 21), 0);
			}
		}
		
		// A null text keeps the current label; an empty string clears it.
		if(text != null){
			mLeftTextView.setText(text);
		}
	}
	
	/**
	 * 设置左边的布局
	 */
	public void setLeft(OnClickListener listener,String text){
		// An icon of 0 leaves the left image unchanged.
		setLeft(listener,text,0);
	}
	
	/**
	 * 设置左边的布局
	 */
	public void setLeft(OnClickListener listener,int icon){
		setLeft(listener,null,icon);
	}
	
	
	
	/**
	 * 设置左边的布局
	 */
	public void setLeft(OnClickListener listener){
		// With no text and no icon given, the default return icon is used.
		setLeft(listener,null,R.drawable.old__home_navigation_return);
	}
	
	/**
	 * 设置中间的标题
	 */
	public void setCenterTitle(String title){
		mCenterTextView.setText(title);
		mCenterTextView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置中间的标题
	 */
	public void setCenterTitle(int titleId){
		mCenterTextView.setText(titleId);
		mCenterTextView.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 设置控制条中间的图标
	 */
	public void setCenterImageView(int icon){
		mCenterImageView.setImageResource(icon);
		mCenterImageView.setVisibility(View.VISIBLE);
	}
	
	/***
	 * 设置右侧Text按钮
	 * @param textResId
	 */
	public void setRightTextView(int textResId) {
		mRightTextView.setText(textResId);
	}
	
	
	/**
	 * 设置右边布局
	 * @param title
	 */
	public void setRight(OnClickListener listener,String title){
		// Only the listener, the visibility and the text are changed; the visibility of the right
		// image and text views stays as the layout set it.
		mRightLayout.setOnClickListener(listener);
		mRightLayout.setVisibility(View.VISIBLE);
		if (title != null) {
			mRightTextView.setText(title);
		}
	}
	
	/**
	 * 设置右边布局
	 * @param listener
	 * @param stringResId 资源ID
	 */
	public void setRight(OnClickListener listener,int stringResId){
		// The resource is resolved to a String first, so both overloads share the null check.
		setRight(listener, getResources().getString(stringResId));
	}
	
	/**
	 * These return null until onFinishInflate has run.
	 */
	public RelativeLayout getmLeftLayout() {
		return mLeftLayout;
	}
	
	public ImageView getmLeftImageView() {
		return mLeftImageView;
	}

	public TextView getmLeftTextView() {
		return mLeftTextView;
	}

	public ImageView getmCenterImageView() {
		return mCenterImageView;
	}

	public TextView getmCenterTextView() {
		return mCenterTextView;
	}

	public RelativeLayout getmRightLayout() {
		return mRightLayout;
	}

	public TextView getmRightTextView() {
		return mRightTextView;
	}

	public ImageView getmRightImageView() {
		return mRightImageView;
	}
}
