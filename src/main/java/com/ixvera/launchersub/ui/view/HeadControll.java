/*
 * A title bar layout that, once inflated from XML, finds its left, center and right child views by
 * resource id and offers setters that fill in text, icons and click listeners. Each setter also
 * makes its part visible, so the layout can start with those parts hidden. Every setter reads
 * fields that are only assigned in onFinishInflate, so none can be called before inflation ends.
 * The right side has a container that shows either an image or a text, plus a second container
 * that replaces the first when it is enabled.
 */
package com.ixvera.launchersub.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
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
public class HeadControll extends RelativeLayout{

	/**
	 * All assigned in initControllView; mRightLayout2 and mRightTV2 belong to the second
	 * right-hand button.
	 */
	RelativeLayout mLeftLayout, mRightLayout, mRightLayout2;
	ImageView mLeftImageView, mRightImageView, mCenterImageView;
	TextView mLeftTextView, mRightTV, mRightTV2, mCenterTextView;
	
	public HeadControll(Context context) {
		super(context);
	}

	public HeadControll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views exist only once inflation is complete, so the lookups happen here and not in
		// a constructor; any id missing from the layout leaves its field null.
		initControllView();
	}

	private void initControllView() {
		mLeftLayout = (RelativeLayout) findViewById(R.id.title_left_btn);
		mLeftImageView = (ImageView) findViewById(R.id.left_img);
		mCenterImageView = (ImageView) findViewById(R.id.title_center_iv);
		mLeftTextView = (TextView) findViewById(R.id.title_left_tv);
		mCenterTextView = (TextView) findViewById(R.id.title_center_tv);
		mRightLayout = (RelativeLayout) findViewById(R.id.title_right_btn);
		mRightTV = (TextView) findViewById(R.id.right_tv);
		mRightImageView = (ImageView) findViewById(R.id.right_img);
		mRightLayout2 = (RelativeLayout) findViewById(R.id.title_right_btn_2);
		//右边第2个
		mRightTV2 = (TextView) findViewById(R.id.right_tv_2);
	}

	/***
	 * 设置左侧文字标题
	 * @param resId 字符串索引
	 */
	public void setLeftTitle(int resId) {
		mLeftTextView.setText(resId);
		// Making the text visible here means callers never have to toggle visibility themselves.
		mLeftTextView.setVisibility(View.VISIBLE);
	}
	
	/***
	 * 设置左侧文字标题
	 * @param title 字符串
	 */
	public void setLeftTitle(String title) {
		mLeftTextView.setText(title);
		mLeftTextView.setVisibility(View.VISIBLE);
	}
	
	/***
	 * 设置中间标题
	 * @param title 字符串
	 */
	public void setCenterTitle(String title) {
		mCenterTextView.setText(title);
		mCenterTextView.setVisibility(View.VISIBLE);
	}
	
	/***
	 * 设置中间imageview
	 * @param resId 资源ID
	 */
	public void setCenterImageView(int resId) {
		mCenterImageView.setImageResource(resId);
		mCenterImageView.setVisibility(View.VISIBLE);
	}
	
	public ImageView getCenterImageView(){
		return mCenterImageView;
	}
	
	/***
	 * 设置中间imageview
	 * @param bm bitmap
	 */
	public void setCenterImageView(Bitmap bm) {
		mCenterImageView.setImageBitmap(bm);
		mCenterImageView.setVisibility(View.VISIBLE);
	}
	
	/***
	 * 设置左侧按钮的响应事件，并且设置显示图标
	 * @param listener 点击监听器
	 * @param icon 资源ID
	 */
	public void setLeftBtnClickAndIcon(OnClickListener listener,int icon) {
		// The listener goes on the whole left container, so the full area is tappable; an icon
		// value of 0 keeps the current image.
		mLeftLayout.setOnClickListener(listener);
		mLeftLayout.setVisibility(View.VISIBLE);
		if (icon != 0) {
			mLeftImageView.setImageResource(icon);
			// With no left text, the icon is the only content, so it gets a 22dp left margin and
			// 22dp right padding to widen the tap area around it. The check reads the text as it
			// is now, so call setLeftTitle before this method if text is wanted; a later
			// setLeftTitle does not remove the margin.
			if (StringUtil.isEmpty(mLeftTextView.getText().toString())) {
				RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) mLeftImageView
						.getLayoutParams();
				rLayoutParams.leftMargin = ImageUtil.dip2px(getContext(), 22);// 转换为像素
				mLeftImageView.setLayoutParams(rLayoutParams);
				mLeftImageView.setPadding(0, 0, ImageUtil.dip2px(getContext(), 22), 0);
			}
		}
	}
	
	/***
	 * 设置左侧按钮的响应事件
	 * @param listener 监听器
	 */
	public void setLeftBtnClickAndIcon(OnClickListener listener) {
		// Uses the standard return icon as the default left icon.
		setLeftBtnClickAndIcon(listener, R.drawable.icon_return);
	}
	
	/***
	 * 设置右侧按钮的响应事件
	 * @param listener 监听器
	 */
	public void setRightBtnClickAndIcon(OnClickListener listener, int drawbleId) {
		mRightLayout.setOnClickListener(listener);
		mRightLayout.setVisibility(View.VISIBLE);
		// Image and text share the right container, so showing the image hides the text;
		// setRightBtnClickAndTextView does the reverse.
		mRightImageView.setVisibility(View.VISIBLE);
		mRightTV.setVisibility(View.GONE);
		if (drawbleId != 0) {
			mRightImageView.setImageResource(drawbleId);
		}
	}
	
	/***
	 * 设置右侧按钮的响应事件
	 * @param listener 监听器
	 */
	public void setRightBtnClickAndIcon(OnClickListener listener) {
		// Passing 0 skips the setImageResource call, so the icon from the layout or from an
		// earlier call stays.
		setRightBtnClickAndIcon(listener, 0);//此处传入0不更换图片
	}
	
	/***
	 * 设置右侧Text按钮的响应事件
	 * @param listener 监听器
	 * @param textResId 字符串资源ID
	 */
	public void setRightBtnClickAndTextView(OnClickListener listener, int textResId) {
		mRightLayout.setOnClickListener(listener);
		mRightLayout.setVisibility(View.VISIBLE);
		// Text mode: the image is hidden and the text is shown; a textResId of 0 keeps the
		// existing text.
		mRightImageView.setVisibility(View.GONE);
		mRightTV.setVisibility(View.VISIBLE);
		if (textResId != 0) {
			mRightTV.setText(textResId);
		}
	}
	
	public void setRightTextView(int textResId) {
		mRightTV.setText(textResId);
	}
	
	/***
	 * 设置左侧背景样式
	 * @param resId 资源ID
	 */
	public void setLeftLayoutBackgroundResource(int resId) {
		mLeftLayout.setBackgroundResource(resId);
	}
	
	/***
	 * 设置左侧文字标题及文字颜色
	 * @param title 字符串
	 * @param color 颜色值
	 */
	public void setLeftTitleAndColor(String title,int color) {
		// The color is set first, and then setLeftTitle applies the text and visibility.
		mLeftTextView.setTextColor(color);
		setLeftTitle(title);
	}
	
	/***
	 * 设置右侧按钮的背景图片
	 * @param drwableId 资源id
	 */
	public void setRightLayoutBackgroundResource(int drwableId) {
		mRightLayout.setBackgroundResource(drwableId);
	}
	
	/****
	 * 设置右侧第2个Text按钮的响应事件
	 * @param listener 监听器
	 * @param textResId 字符串索引
	 */
	public void setRightBtn2ClickAndTextView(OnClickListener listener, int textResId) {
		// Only one right-hand button is shown at a time, so the first container is hidden here.
		// Unlike the first button, there is no check for 0, so textResId must be a valid string
		// resource id.
		mRightLayout.setVisibility(View.GONE);
		mRightLayout2.setVisibility(View.VISIBLE);
		mRightLayout2.setOnClickListener(listener);
		mRightTV2.setText(textResId);
	}
	

}
