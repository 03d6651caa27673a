/*
 * Builds each conversation row in code, keeps its five views in a ViewHolder stored as the row's
 * tag, and refills them from the ConverModel at that position on every getView call. The list is
 * held by reference, and setConverList only swaps it, so the screen changes only after
 * notifyDataSetChanged is called. Head pictures load asynchronously through NewImageLoader. The
 * conversation id tagged on the image view decides whether a finished load may still be shown.
 */
package com.ixvera.launchersub.app.family.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.chat.ChatBaseActivity;
import com.ixvera.launchersub.app.family.model.ConverModel;
import com.ixvera.launchersub.framework.imageload.NewImageLoader;
import com.ixvera.launchersub.framework.net.ImageCallback;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.TimeUtil;

import java.util.ArrayList;

/**
 * Rows of the conversation list: head picture, name, last message, its time and the unread count.
 * A stuck conversation is drawn on a grey background.
 */
public class ConverAdapter extends BaseAdapter {
	/**
	 * Opaque light grey. The FF alpha byte is needed, because a colour int without it would be
	 * transparent.
	 */
	private static final int STICK_COLOR = 0xFFEAEAEA;

	private Context mContext;
	private ArrayList<ConverModel> mConverList;

	public ConverAdapter(Context context, ArrayList<ConverModel> list) {
		mContext = context;
		mConverList = list;
	}

	public void setConverList(ArrayList<ConverModel> list) {
		mConverList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can exist before any data is set.
		return mConverList == null ? 0 : mConverList.size();
	}

	@Override
	public ConverModel getItem(int position) {
		return mConverList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is built only when the list has none to recycle; otherwise the holder in the
		// tag supplies the views without lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createRow(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ConverModel model = getItem(position);
		// Both branches set a colour, so a recycled stuck row does not pass its grey on to a
		// normal one.
		convertView.setBackgroundColor(model.getStick() == 1 ? STICK_COLOR : Color.WHITE);
		holder.nameTv.setText(model.getConverName());
		holder.contentTv.setText(model.getLastContent());
		holder.timeTv.setText(TimeUtil.chatTime(model.getLastTime()));
		// A count of 0 or less hides the badge. GONE rather than INVISIBLE leaves the time alone
		// in its column.
		if (model.getUnreadCount() > 0) {
			holder.countTv.setText(String.valueOf(model.getUnreadCount()));
			holder.countTv.setVisibility(View.VISIBLE);
		} else {
			holder.countTv.setVisibility(View.GONE);
		}

		// Type 2 is a group. The placeholder goes in first so a recycled row never keeps the
		// previous picture while the new one loads.
		holder.headIv.setImageResource(model.getType() == ChatBaseActivity.TYPE_GROUP ? R.drawable.old_chat_family_group_list_icon
				: R.drawable.old_chat_with_head_portrait_icon);
		// The id tag records which conversation this image view shows now; the load callback
		// compares against it.
		holder.headIv.setTag(model.getId());
		// With no head icon address, the placeholder set above stays.
		if (!TextUtils.isEmpty(model.getHeadIcon())) {
			NewImageLoader.getInstance().loadImage(holder.headIv, model.getHeadIcon(), model.getId(), new ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, ImageView imageView, long id) {
					// The row may have been recycled before the load ends. For example, a row
					// reused from id 7 to id 9 carries tag 9, so a bitmap that arrives for 7 is
					// dropped.
					if (imageBitmap != null && ((Integer) imageView.getTag()) == id) {
						imageView.setImageBitmap(imageBitmap);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Lays out the head picture, a text column and a right-aligned column holding the time and the
	 * unread badge, and fills the holder's fields as it goes.
	 */
	private View createRow(ViewHolder holder) {
		// 10 dp converted to pixels, used for the row padding and the text column's sides; half of
		// it pads the badge.
		int padding = ImageUtil.dip2px(mContext, 10);
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);

		holder.headIv = new ImageView(mContext);
		int headSize = ImageUtil.dip2px(mContext, 50);
		row.addView(holder.headIv, new LinearLayout.LayoutParams(headSize, headSize));

		LinearLayout texts = new LinearLayout(mContext);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(padding, 0, padding, 0);
		holder.nameTv = createText(20, Color.BLACK);
		texts.addView(holder.nameTv);
		holder.contentTv = createText(16, Color.GRAY);
		texts.addView(holder.contentTv);
		// Width 0 with weight 1 gives the text column whatever the picture and the state column
		// leave, so a long name is ellipsized instead of pushing the time off the row.
		row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout state = new LinearLayout(mContext);
		state.setOrientation(LinearLayout.VERTICAL);
		state.setGravity(Gravity.RIGHT);
		holder.timeTv = createText(14, Color.GRAY);
		state.addView(holder.timeTv);
		holder.countTv = createText(14, Color.WHITE);
		holder.countTv.setBackgroundColor(Color.RED);
		holder.countTv.setGravity(Gravity.CENTER);
		holder.countTv.setPadding(padding / 2, 0, padding / 2, 0);
		state.addView(holder.countTv);
		row.addView(state);
		return row;
	}

	/**
	 * A single line with an end ellipsis keeps every row the same height, whatever the text
	 * length.
	 */
	private TextView createText(int sizeSp, int color) {
		TextView textView = new TextView(mContext);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		textView.setTextColor(color);
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		return textView;
	}

	static final class ViewHolder {
		ImageView headIv;
		TextView nameTv;
		TextView contentTv;
		TextView timeTv;
		TextView countTv;
	}
}
