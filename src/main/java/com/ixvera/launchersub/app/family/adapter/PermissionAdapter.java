/*
 * Binds friend records to rows showing a head picture, a name and a readable list of granted
 * permissions. Rows reuse a ViewHolder kept in the view tag. Each head picture starts as a
 * placeholder that the image loader replaces. The permission line is built from the friend's role
 * string by swapping letter codes for labels.
 */
package com.ixvera.launchersub.app.family.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.framework.imageload.NewImageLoader;
import com.ixvera.launchersub.framework.net.ImageCallback;
import com.ixvera.launchersub.ui.view.CircleImageView;

import java.util.List;

public class PermissionAdapter extends BaseAdapter {
	private Context mContext;
	private List<com.ixvera.launchersub.app.family.model.FriendModel> mFriendModels;

	public PermissionAdapter(
			Context context,
			List<com.ixvera.launchersub.app.family.model.FriendModel> models) {
		mContext = context;
		mFriendModels = models;
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows, so getItem is not reached for a missing list.
		return (mFriendModels == null || mFriendModels.isEmpty()) ? 0
				: mFriendModels.size();
	}

	@Override
	public com.ixvera.launchersub.app.family.model.FriendModel getItem(
			int position) {
		return mFriendModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_permission, parent, false);
			holder.headIv = (CircleImageView) convertView
					.findViewById(R.id.item_permission_head_iv);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.item_permission_name_tv);
			holder.permissionTV = (TextView) convertView
					.findViewById(R.id.item_permission_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final com.ixvera.launchersub.app.family.model.FriendModel friend = getItem(position);
		holder.nameTv.setText(friend.getShipName());
		holder.headIv
				.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
		holder.headIv.setTag(friend.getId());
		NewImageLoader.getInstance().loadImage(holder.headIv,
				friend.getHeadIcon(), friend.getId(), new ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageBitmap,
							ImageView imageView, long id) {
						// The id check drops a bitmap that arrives for a different friend than the
						// one this callback was created for, which matters once the row has been
						// recycled.
						if (imageBitmap != null && (friend.getId() == id)) {
							imageView.setImageBitmap(imageBitmap);
						}
					}
				});
		// Each code letter A to D is replaced in place with its label and other characters are
		// kept, so "A,D" shows as "权限:位置,SOS"; no label contains the letters A to D, so the order
		// of the replacements does not change the result.
		String str=friend.getRoleList();
		if(!TextUtils.isEmpty(str)){
			str=str.replace("A", "位置");
			str=str.replace("B", "通讯录");
			str=str.replace("C", "提醒");
			str=str.replace("D", "SOS");
			
			
			holder.permissionTV.setText("权限:"+str);
		}else{
			holder.permissionTV.setText("权限:无");
		}

		return convertView;
	}

	static final class ViewHolder {
		public CircleImageView headIv;
		public TextView nameTv;
		public TextView permissionTV;
	}
}
