/*
 * Builds each grid tile in code, caches its icon and title views in a ViewHolder and fills them
 * from the IndexModel at that position. The drag grid drives it through DragGridBaseAdapter.
 * setHideItem blanks the tile under the finger, and reorderItems moves the entry within the same
 * list. Each is followed by notifyDataSetChanged so the grid redraws. getList returns that same
 * list, so its order after a drag can be read back.
 */
package com.ixvera.launchersub.app.family.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvera.launchersub.app.family.HxTabActivity;
import com.ixvera.launchersub.app.family.model.IndexModel;
import com.ixvera.launchersub.ui.view.DragGridBaseAdapter;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.Util;

import java.util.ArrayList;

/**
 * Tiles of the family home grid, in the order the user dragged them to. A tap starts the screen
 * whose class name the tile holds, or dials the tile's number when it holds digits only.
 */
public class IndexAdapter extends BaseAdapter implements DragGridBaseAdapter {
	private HxTabActivity mActivity;
	private ArrayList<IndexModel> mList;
	/** The tile being dragged is left blank; -1 shows all. */
	private int mHidePosition = -1;

	public IndexAdapter(HxTabActivity activity, ArrayList<IndexModel> list) {
		mActivity = activity;
		mList = list;
	}

	public ArrayList<IndexModel> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public IndexModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LinearLayout tile = new LinearLayout(mActivity);
			tile.setOrientation(LinearLayout.VERTICAL);
			tile.setGravity(Gravity.CENTER);
			int padding = ImageUtil.dip2px(mActivity, 10);
			tile.setPadding(padding, padding, padding, padding);
			holder = new ViewHolder();
			holder.iconIv = new ImageView(mActivity);
			int size = ImageUtil.dip2px(mActivity, 64);
			tile.addView(holder.iconIv, new LinearLayout.LayoutParams(size, size));
			holder.titleTv = new TextView(mActivity);
			holder.titleTv.setTextColor(Color.BLACK);
			holder.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			holder.titleTv.setGravity(Gravity.CENTER);
			tile.addView(holder.titleTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			convertView = tile;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final IndexModel model = getItem(position);
		holder.iconIv.setImageResource(model.iconId);
		holder.titleTv.setText(model.title);
		// INVISIBLE rather than GONE keeps the tile's cell, so the other tiles do not shift during
		// a drag. The VISIBLE branch restores a recycled tile that was hidden.
		convertView.setVisibility(position == mHidePosition ? View.INVISIBLE : View.VISIBLE);
		// A new listener on each bind captures this position's model. A listener set once at
		// creation would keep opening the model the recycled view first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(model);
			}
		});
		return convertView;
	}

	private void open(IndexModel model) {
		// A tile with no name does nothing when tapped.
		if (model.name == null) {
			return;
		}
		// The whole string must be digits: "12345" is dialled, while "+12345" or "123-45" are
		// taken as class names.
		if (model.name.matches("\\d+")) {
			Util.callPhone(mActivity, model.name);
		} else {
			Intent intent = new Intent();
			// The class is resolved in this app's package; a name with no matching activity makes
			// startActivity throw ActivityNotFoundException.
			intent.setClassName(mActivity, model.name);
			mActivity.startActivity(intent);
		}
	}

	@Override
	public void reorderItems(int originalPosition, int newPosition) {
		// newPosition counts after the removal. Moving 1 to 3 in [A,B,C,D,E] removes B to give
		// [A,C,D,E], then inserts it to give [A,C,D,B,E].
		mList.add(newPosition, mList.remove(originalPosition));
		notifyDataSetChanged();
	}

	@Override
	public void setHideItem(int hidePosition) {
		// Passing -1 matches no position, so every tile shows again.
		mHidePosition = hidePosition;
		notifyDataSetChanged();
	}

	static final class ViewHolder {
		ImageView iconIv;
		TextView titleTv;
	}
}
