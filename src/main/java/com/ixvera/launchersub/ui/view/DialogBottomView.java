/*
 * Builds a bottom-anchored action sheet each time it is shown. The sheet is a block of item rows
 * added through addItem, separated by 1 dp lines, followed by a separate cancel row that dismisses
 * it. show calls getView to construct every view in code, puts the result in a new Dialog stored
 * in mDialog, and stretches the window to full width at the bottom of the screen. Items and the
 * isCancel flag must be set before show, because only show reads them to rebuild the views and the
 * dialog.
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
import com.ixvera.launchersub.util.LogUtil;

import java.util.ArrayList;

/**
 * 从底部弹出的选项对话框
 */
public class DialogBottomView {

	private Context mContext;
	private ArrayList<DialogItem> items;
	/**
	 * Set to true in the constructor; only show reads it, to set cancel-on-touch-outside.
	 */
	private boolean isCancel;
	private RelativeLayout mConverView;
	/**
	 * Replaced by a new Dialog on each show; dismiss acts on the most recent one.
	 */
	private Dialog mDialog;

	public DialogBottomView(Context context) {
		mContext = context;
		items = new ArrayList<DialogItem>();
		isCancel = true;
	}

	private int getSize() {
		return null != items ? items.size() : 0;
	}

	public void addItem(DialogItem item) {
		items.add(item);
	}

	private View getView() {

		LinearLayout mainLayout = new LinearLayout(mContext);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(params0);

		LinearLayout firstLayout = new LinearLayout(mContext);
		firstLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.leftMargin = ImageUtil.dip2px(mContext, 7);
		params1.rightMargin = ImageUtil.dip2px(mContext, 7);
		params1.bottomMargin = ImageUtil.dip2px(mContext, 7);

		firstLayout.setLayoutParams(params1);

		ImageView divider = new ImageView(mContext);
		LinearLayout.LayoutParams itemDf = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.item_divider_height));
		divider.setBackgroundResource(R.color.item_divider);
		divider.setContentDescription("豌豆");
		divider.setLayoutParams(itemDf);

		// With no items the loop adds nothing, and the sheet shows only the cancel row.
		for (int i = 0; i < getSize(); i++) {
			DialogItem item = items.get(i);
			mConverView = new RelativeLayout(mContext);
			mConverView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.item_height)));
			mConverView.setOnClickListener(item.getOnClickListener());

			TextView title = new TextView(mContext);
			// Every title gets id 1. This is enough because each row is its own RelativeLayout,
			// and the icon below is placed left of the title by this id, so it sits just before
			// the centred text.
			title.setId(1);
			ImageView icon = new ImageView(mContext);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			title.setLayoutParams(params);
			title.setText(item.getTitle());
			title.setTextColor(Color.BLACK);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

			RelativeLayout.LayoutParams params1_ = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params1_.addRule(RelativeLayout.CENTER_VERTICAL);
			params1_.rightMargin = ImageUtil.dip2px(mContext, 3);
			params1_.addRule(RelativeLayout.LEFT_OF, title.getId());
			icon.setLayoutParams(params1_);

			// A resId of 0 sets background resource 0, which clears any background, so an item
			// without an icon gets an empty image view.
			if (0 != item.getResId()) {
				icon.setBackgroundResource(item.getResId());
			} else {
				icon.setBackgroundResource(0);
			}

			mConverView.addView(title);
			mConverView.addView(icon);

			// Backgrounds follow position: with three items, row 0 gets the first-item drawable,
			// row 1 the middle one and row 2 the last one; a single item uses the standalone
			// drawable, the same one the cancel row uses.
			if (getSize() > 1) {
				if (0 == i) {
					mConverView.setBackgroundResource(R.drawable.dialog_item_first_background_sel);
				} else if (getSize() - 1 == i) {
					mConverView.setBackgroundResource(R.drawable.dialog_item_last_background_sel);
				} else {
					mConverView.setBackgroundResource(R.drawable.dialog_item_middle_background_sel);
				}
			} else {
				mConverView.setBackgroundResource(R.drawable.dialog_item_background_sel);
			}

			firstLayout.addView(mConverView);
			// A divider goes after every row but the last, so n items get n - 1 separators.
			if (i < getSize() - 1) {
				ImageView divider1 = new ImageView(mContext);
				LinearLayout.LayoutParams itemDivider1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ImageUtil.dip2px(mContext, 1));
				divider1.setBackgroundResource(R.color.unity_divider_color);
				divider1.setContentDescription("豌豆");
				divider1.setLayoutParams(itemDivider1);

				firstLayout.addView(divider1);
			}
		}

		// ============ 取消按钮
		RelativeLayout secondLayout = new RelativeLayout(mContext);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.item_height));
		params2.leftMargin = ImageUtil.dip2px(mContext, 7);
		params2.rightMargin = ImageUtil.dip2px(mContext, 7);
		params2.bottomMargin = ImageUtil.dip2px(mContext, 7);
		secondLayout.setLayoutParams(params2);
		secondLayout.setBackgroundResource(R.drawable.dialog_item_background_sel);
		// Tapping the cancel row closes the dialog; item rows only run their own listeners and do
		// not dismiss it.
		secondLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogBottomView.this.dismiss();
			}
		});

		RelativeLayout.LayoutParams paramsTv = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsTv.addRule(RelativeLayout.CENTER_IN_PARENT);

		TextView cancelTextView = new TextView(mContext);
		cancelTextView.setLayoutParams(paramsTv);
		cancelTextView.setText("取消");
		cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		LogUtil.i("字体大小", cancelTextView.getTextSize() + "");
		cancelTextView.setTextColor(0xfffe3737);

		secondLayout.addView(cancelTextView);

		mainLayout.addView(firstLayout);
		mainLayout.addView(secondLayout);
		return mainLayout;
	}

	public void show() {
		View view = getView();
		// A new Dialog is created on every show, so the views built by getView are never shared
		// between two dialogs.
		mDialog = new Dialog(mContext, R.style.dialog);
		mDialog.setContentView(view);
		if (isCancel) {
			mDialog.setCanceledOnTouchOutside(true);
		} else {
			mDialog.setCanceledOnTouchOutside(false);
		}

		// The window attributes are changed after setContentView and before show, making the sheet
		// full width and pinned to the bottom edge.
		WindowManager.LayoutParams p = mDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = ViewGroup.LayoutParams.MATCH_PARENT;
		p.gravity = Gravity.BOTTOM;

		mDialog.getWindow().setAttributes(p);
		mDialog.show();
	}

	public void dismiss() {
		// Must follow show or setmDialog, since mDialog is only assigned there.
		mDialog.dismiss();
	}

	/**
	 * @return the isCancel
	 */
	public boolean isCancel() {
		return isCancel;
	}

	/**
	 * @param isCancel
	 *            the isCancel to set
	 */
	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	/**
	 * @return the mDialog
	 */
	public Dialog getmDialog() {
		return mDialog;
	}

	/**
	 * @param mDialog
	 *            the mDialog to set
	 */
	public void setmDialog(Dialog mDialog) {
		// Replacing the dialog here makes dismiss and getmDialog act on the given one until the
		// next show overwrites it.
		this.mDialog = mDialog;
	}

	/**
	 * Describes one row: title text, optional icon resource (0 for none) and click listener;
	 * getView reads it during show.
	 */
	public static class DialogItem {
		private View.OnClickListener onClickListener;
		private int resId;
		private String title;

		public DialogItem() {
		}

		public DialogItem(String title) {
			this.title = title;
		}

		public DialogItem(String title, int resId) {
			this.title = title;
			this.resId = resId;
		}

		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * @param title
		 *            the title to set
		 */
		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * @return the resId
		 */
		public int getResId() {
			return resId;
		}

		/**
		 * @param resId
		 *            the resId to set
		 */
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
