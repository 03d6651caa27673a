package com.ixvera.launchersub.ui.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.framework.model.ApplicationInfo;
import com.ixvera.launchersub.ui.view.DragGridBaseAdapter;

import java.util.List;

/**
 * The quick-apps grid. The list order is the order the quick bar saves after a drag; a tap on a
 * cell starts its app.
 */
public class DragAdapter extends BaseAdapter implements DragGridBaseAdapter {

	private Context mContext;
	private List<ApplicationInfo> mList;
	/** The cell being dragged is left blank; -1 shows all. */
	private int mHidePosition = -1;

	public DragAdapter(Context context, List<ApplicationInfo> list) {
		mContext = context;
		mList = list;
	}

	public List<ApplicationInfo> getList() {
		return mList;
	}

	public void setList(List<ApplicationInfo> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public ApplicationInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_app_layout, parent, false);
		}
		final ApplicationInfo info = getItem(position);
		((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(info.icon);
		((TextView) convertView.findViewById(R.id.app_name)).setText(info.title);
		convertView.setVisibility(position == mHidePosition ? View.INVISIBLE : View.VISIBLE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launch(info);
			}
		});
		return convertView;
	}

	/**
	 * Starts an entry as the all-apps list does: an installed app by component, an entry of this
	 * launcher by class name, and "原生桌面" clears this app's default-home choice and opens HOME.
	 */
	private void launch(ApplicationInfo info) {
		try {
			Intent intent = new Intent();
			if ("原生桌面".equals(info.title)) {
				mContext.getPackageManager().clearPackagePreferredActivities(mContext.getPackageName());
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			} else if (!TextUtils.isEmpty(info.packageName)) {
				intent.setComponent(new ComponentName(info.packageName, info.name));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			} else {
				intent.setClassName(mContext, info.name);
			}
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reorderItems(int originalPosition, int newPosition) {
		mList.add(newPosition, mList.remove(originalPosition));
		notifyDataSetChanged();
	}

	@Override
	public void setHideItem(int hidePosition) {
		mHidePosition = hidePosition;
		notifyDataSetChanged();
	}
}
