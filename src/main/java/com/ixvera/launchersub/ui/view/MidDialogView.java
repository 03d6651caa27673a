/*
 * Builds a dialog that lists caller-supplied rows, each with a centered title, an optional icon to
 * its left and its own click listener. Rows are collected with addItem, and show() builds the
 * whole view tree at that moment, wraps it in a new Dialog and stretches the window to full width.
 * Items added after a show() appear only on the next show(). dismiss() needs mDialog to be set
 * first, either by show() or by setmDialog. DialogItem holds the data for one row.
 */
package com.ixvera.launchersub.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.util.ImageUtil;

import java.util.ArrayList;

/**
 * 自定义Dialog提示框
 */
public class MidDialogView {

	private Context mContext;
	private Dialog mDialog;
	/**
	 * The rows are shown top to bottom in the order they were added.
	 */
	private ArrayList<DialogItem> items;
	private RelativeLayout mConverView;
	/**
	 * This defaults to true and decides, in show(), whether a touch outside the dialog cancels it.
	 */
	private boolean isCancel;

	public MidDialogView(Context context) {
		mContext = context;
		items = new ArrayList<DialogItem>();
		isCancel = true;
	}

	/**
	 * Item数量
	 */
	private int getSize() {
		return items != null ? items.size() : 0;
	}

	public void addItem(DialogItem item) {
		items.add(item);
	}

	/**
	 * Builds a vertical container with 7dp side and bottom margins and adds one fixed-height row
	 * per item, with 1dp dividers between rows. So n items produce n rows and n-1 dividers.
	 */
	private View getView() {
		LinearLayout mainLayout = new LinearLayout(mContext);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams mainfl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(mainfl);
		LinearLayout firstLayout = new LinearLayout(mContext);
		firstLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		flp.leftMargin = ImageUtil.dip2px(mContext, 7);// 转换为像素
		flp.rightMargin = ImageUtil.dip2px(mContext, 7);// 转换为像素
		flp.bottomMargin = ImageUtil.dip2px(mContext, 7);// 转换为像素
		firstLayout.setLayoutParams(flp);

		ImageView imageView = new ImageView(mContext);
		LinearLayout.LayoutParams ivlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) mContext.getResources().getDimension(
						R.dimen.item_divider_height));
		imageView.setBackgroundResource(R.color.item_divider);
		imageView.setContentDescription("豌豆");
		imageView.setLayoutParams(ivlp);
		for (int i = 0; i < getSize(); i++) {
			DialogItem item = items.get(i);
			// A new row is built on each pass; after the loop the field refers to the last row.
			mConverView = new RelativeLayout(mContext);
			ViewGroup.LayoutParams rlp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, (int) mContext.getResources()
							.getDimension(R.dimen.item_height));
			mConverView.setLayoutParams(rlp);
			// The row only calls the item's listener; closing the dialog is left to that listener.
			mConverView.setOnClickListener(item.getOnClickListener());

			TextView title = new TextView(mContext);
			ImageView iconImg = new ImageView(mContext);
			RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp1.addRule(RelativeLayout.CENTER_IN_PARENT);
			title.setLayoutParams(rlp1);
			// The title gets id 1 so the icon can be placed left of it with LEFT_OF; the id only
			// has to be unique inside this row.
			title.setId(1);
			title.setText(item.getTitle());
			title.setTextColor(Color.BLACK);
			// Using dip instead of sp means the size does not follow the user's font scale
			// setting.
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);//设置指定单位为DIP，值为20

			RelativeLayout.LayoutParams iconlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			iconlp.addRule(RelativeLayout.CENTER_VERTICAL);
			iconlp.rightMargin = ImageUtil.dip2px(mContext, 3);// 转换为像素
			iconlp.addRule(RelativeLayout.LEFT_OF, title.getId());
			iconImg.setLayoutParams(iconlp);
			// A resId of 0 clears the background, so a row without an icon shows nothing beside
			// the title.
			if (item.getResId() != 0) {
				iconImg.setBackgroundResource(item.getResId());
			} else {
				iconImg.setBackgroundResource(0);
			}
			mConverView.addView(title);
			mConverView.addView(iconImg);
			// The background depends on the row's position so that the outer corners can differ.
			// For example, three items get first, middle and last backgrounds; two items get first
			// and last; a single item gets the standalone background.
			if (getSize() > 1) {
				if (i == 0) {
					mConverView
							.setBackgroundResource(R.drawable.dialog_item_first_background_sel);
				} else if (getSize() - 1 == i) {
					// 最后一个
					mConverView
							.setBackgroundResource(R.drawable.dialog_item_last_background_sel);
				} else {
					// 中间
					mConverView
							.setBackgroundResource(R.drawable.dialog_item_middle_background_sel);
				}
			} else {
				mConverView
						.setBackgroundResource(R.drawable.dialog_item_background_sel);
			}
			firstLayout.addView(mConverView);
			// Dividers go only between rows, never after the last one.
			if (i < getSize() - 1) {
				imageView = new ImageView(mContext);
				ivlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						ImageUtil.dip2px(mContext, 1));
				imageView.setBackgroundResource(R.color.unity_divider_color);
				imageView.setContentDescription("豌豆");
				imageView.setLayoutParams(ivlp);
				firstLayout.addView(imageView);
			}

		}

		mainLayout.addView(firstLayout);

		return mainLayout;
	}

	public void show() {
		View view = getView();
		// A new Dialog is made on every call; this method does not dismiss an earlier one.
		mDialog = new Dialog(mContext, R.style.dialog);
		mDialog.setContentView(view);
		if (isCancel) {
			mDialog.setCanceledOnTouchOutside(true);
		} else {
			mDialog.setCanceledOnTouchOutside(false);
		}
		// Full width and centered; the 7dp margins on the inner container keep the rows off the
		// screen edges.
		WindowManager.LayoutParams wlp = mDialog.getWindow().getAttributes();
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.gravity = Gravity.CENTER;
		mDialog.getWindow().setAttributes(wlp);
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}


	public boolean isCancel() {
		return isCancel;
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	public Dialog getmDialog() {
		return mDialog;
	}

	public void setmDialog(Dialog mDialog) {
		this.mDialog = mDialog;
	}

	/**
	 * One row of the dialog. resId defaults to 0, which means no icon, and the listener defaults
	 * to null.
	 */
	public static class DialogItem {

		private String title;
		private int resId;
		private View.OnClickListener onClickListener;

		public DialogItem() {

		}

		public DialogItem(String title) {
			this.title = title;
		}

		public DialogItem(String title, int resId) {
			this.title = title;
			this.resId = resId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getResId() {
			return resId;
		}

		public void setResId(int resId) {
			this.resId = resId;
		}

		public View.OnClickListener getOnClickListener() {
			return onClickListener;
		}

		public void setOnClickListener(View.OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}

	}

}
