/*
 * Wraps an Android Dialog and supplies a Builder that fills one themed CustomDialog with a
 * progress spinner, a caller's view or a title, content and button layout. The Builder creates the
 * dialog once in its constructor. Each show method only replaces the content view and returns the
 * dialog, and none of them calls show, so the caller must call show on the result. The progress
 * and default layouts are inflated on first use and cached in fields, so later calls reuse the
 * same views.
 */
package com.ixvera.launchersub.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.util.DeviceInfo;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.StringUtil;

public class CustomDialog extends Dialog {
	/** 上下文环境 */
	protected Context context;

	public CustomDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Only this constructor turns off cancel-on-touch-outside; the one-argument constructor leaves
	 * the platform default.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Holds one dialog for its whole life, so every show method below targets the same window and
	 * the last content view set wins.
	 */
	public static class Builder {
		public int mType;
		private CustomDialog customDialog;
		private boolean isInitPro;
		private boolean isInitDefault;
		private View mProView;
		private View mDefaultView;
		private TextView mCancelTV;
		private TextView mEnsureTV;
		private TextView mContentTV;
		private TextView mTitleTV;
		private Context context;

		public CustomDialog getCustomDialog() {
			return customDialog;
		}

		/**
		 * Always builds the dialog with the ProgressBarDialog style through the two-argument
		 * constructor, so closing by touching outside is disabled.
		 */
		public Builder(Context context) {
			this.context=context;
			customDialog = new CustomDialog(context, R.style.ProgressBarDialog);
		}

		public void setCancelable(boolean iscancel) {
			customDialog.setCancelable(iscancel);
		}

		public CustomDialog showProgressBar() {
			// Inflating only on the first call keeps a single progress view; later calls hand that
			// same view to setContentView again.
			if (!isInitPro) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mProView = inflater.inflate(R.layout.dialog_progressbar_layout,
						null);
				ProgressBar bar = (ProgressBar) mProView
						.findViewById(R.id.progress_bar);
				bar.setOnTouchListener(null);
				isInitPro = true;
			}

			customDialog.setContentView(mProView, new ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

			return customDialog;

		}

		public CustomDialog showDialog(View view) {

			// Width is the value from DeviceInfo.getWidth less 40 dp converted by
			// ImageUtil.dip2px: if getWidth gives 1080 and dip2px gives 120, the dialog is 960 px
			// wide, while its height follows the content.
			customDialog.setContentView(view, new ViewGroup.LayoutParams(
					DeviceInfo.getWidth(context)
							- ImageUtil.dip2px(context, 40),
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

			return customDialog;
		}
		
		/**
		 * Same as the one-argument form, but the caller chooses how many dp are taken off the
		 * width; 0 gives the full reported width.
		 */
		public CustomDialog showDialog(View view,int magin) {

			customDialog.setContentView(view, new ViewGroup.LayoutParams(
					DeviceInfo.getWidth(context)
							- ImageUtil.dip2px(context, magin),
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

			return customDialog;
		}
		/**
		 * Here width is an absolute size in dp converted to pixels, not a margin taken off the
		 * screen width.
		 */
		public CustomDialog showDialogAndWidth(View view,int width) {
			customDialog.setContentView(view , new ViewGroup.LayoutParams(
					ImageUtil.dip2px(context, width), android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

			return customDialog;
		}
		public CustomDialog showDefaultDialog(String title, String content,
				View.OnClickListener ensListener) {		
			return showDefaultDialog(title, content, 0, ensListener, null);
		}
		
		public  CustomDialog showSizeDialog(String title, String content,int contSize,
				View.OnClickListener ensListener){
			return showDefaultDialog(title, content, contSize, ensListener, null);
		}

		public CustomDialog showDefaultDialog(int titleId, String content,
				View.OnClickListener ensListener, View.OnClickListener canListener) {
			String title = context.getString(titleId);
			return showDefaultDialog(title, content, 0, ensListener, canListener);
		}
		
		/**
		 * Unlike showDefaultDialog, this inflates a fresh copy of the default layout on every
		 * call, always hides the divider and wires only the ensure button.
		 */
		public  CustomDialog showConfirmDialog(String title, String content,
				View.OnClickListener ensListener,View.OnKeyListener onKeyListener) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog_default_layout, null);
			if (onKeyListener!=null) {
				view.setOnKeyListener(onKeyListener);
			}
			if (!StringUtil.isEmpty(title)) {
				TextView textView=(TextView) view.findViewById(R.id.dialog_title);
				textView.setText(title);
			}

			if (!StringUtil.isEmpty(content)) {
				((TextView) view.findViewById(R.id.dialog_content))
						.setText(content);
			}
			
			View divView=view.findViewById(R.id.divider);
			
			divView.setVisibility(View.GONE);

			if (ensListener != null) {
				View ensV = view.findViewById(R.id.dialog_ensure_btn);
				ensV.setOnClickListener(ensListener);
				ensV.setVisibility(View.VISIBLE);
			}
			
			customDialog.setContentView(view, new ViewGroup.LayoutParams(
					DeviceInfo.getWidth(context)-ImageUtil.dip2px(context, 40),
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			return customDialog;
		}

		/**
		 * contSize uses the unit of TextView.setTextSize(float), scaled pixels; 0 leaves the
		 * layout's size unchanged.
		 */
		public CustomDialog showDefaultDialog(String title, String content,int contSize,
				View.OnClickListener ensListener, View.OnClickListener canListener) {
			// The inflated view and its four text views are kept, so text, size, listeners and
			// visibility set by an earlier call stay on them unless this call overwrites them.
			if (!isInitDefault) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mDefaultView = inflater.inflate(
						R.layout.dialog_default_layout, null);
				mTitleTV = (TextView) mDefaultView
						.findViewById(R.id.dialog_title);
				mContentTV = (TextView) mDefaultView
						.findViewById(R.id.dialog_content);

				mEnsureTV = (TextView) mDefaultView
						.findViewById(R.id.dialog_ensure_btn);
				mCancelTV = (TextView) mDefaultView
						.findViewById(R.id.dialog_cancel_btn);
				
				isInitDefault = true;
			}

			if (!StringUtil.isEmpty(title)) {
				mTitleTV.setText(title);
			}

			if (!StringUtil.isEmpty(content)) {
				mContentTV.setText(content);
			}
			
			if (contSize!=0) {
				mContentTV.setTextSize(contSize);
			}
			
			// The divider between the buttons is hidden unless both an ensure and a cancel
			// listener are given.
			if (ensListener==null||canListener==null) {
				View divView=mDefaultView.findViewById(R.id.divider);
				
				divView.setVisibility(View.GONE);
			}

			// Buttons are only ever made visible here; a button with a null listener keeps
			// whatever visibility it already had.
			if (ensListener != null) {
				mEnsureTV.setOnClickListener(ensListener);
				mEnsureTV.setVisibility(View.VISIBLE);
			}

			if (canListener != null) {
				mCancelTV.setOnClickListener(canListener);
				mCancelTV.setVisibility(View.VISIBLE);
			}
			
			customDialog.setContentView(mDefaultView, new ViewGroup.LayoutParams(
					DeviceInfo.getWidth(context)-ImageUtil.dip2px(context, 40),
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

			return customDialog;
		}

		/**
		 * 取消
		 */
		public void dismiss() {
			// Checking isShowing makes this a no-op for a dialog that was never shown or is
			// already closed.
			if (customDialog != null && customDialog.isShowing()) {
				customDialog.dismiss();
			}
		}

		public boolean isShowing() {
			return customDialog.isShowing();
		}

	}
}
