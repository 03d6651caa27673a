/*
 * Binds a list of friend records to rows showing a head picture, a name and a phone number, each
 * row with a cancel button. Rows are recycled through a ViewHolder kept in the view tag. Each head
 * picture starts as a placeholder until the image loader fills it. Pressing a row's button sends
 * an UPDATE message carrying that row's FriendModel to the hosting BlackListActivity's handler, so
 * the adapter must be built with that activity as its context.
 */
package com.ixvera.launchersub.app.family.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.find.BlackListActivity;
import com.ixvera.launchersub.app.family.model.FriendModel;
import com.ixvera.launchersub.framework.imageload.NewImageLoader;
import com.ixvera.launchersub.framework.net.ImageCallback;
import com.ixvera.launchersub.ui.view.CircleImageView;

import java.util.List;

public class NameListAdapter extends BaseAdapter {
	private Context mContext;
	private List<FriendModel> mFriendModels;

	public NameListAdapter(Context context, List<FriendModel> models) {
		mContext = context;
		mFriendModels = models;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows, so getItem and getView are never
		// asked to read a missing list.
		return (mFriendModels == null || mFriendModels.isEmpty()) ? 0
				: mFriendModels.size();
	}

	@Override
	public FriendModel getItem(int position) {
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
					R.layout.item_namelist, null, false);
			holder.headIv = (CircleImageView) convertView
					.findViewById(R.id.item_namelist_head_iv);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.item_namelist_name_tv);
			holder.phoneTv = (TextView) convertView
					.findViewById(R.id.item_namelist_phone_tv);
			holder.deleteBtn = (Button) convertView
					.findViewById(R.id.item_namelist_cancel_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A new listener is built for the current model on every bind and replaces the old one, so
		// a recycled row's button acts on the friend now shown, not the one it showed first.
		final FriendModel model = getItem(position);
		holder.nameTv.setText(model.getShipName());
		holder.phoneTv.setText(model.getPhone());
		deleteListener deletelistener = new deleteListener(mContext, model);
		holder.deleteBtn.setOnClickListener(deletelistener);
		// Resetting to the placeholder first keeps a recycled row from showing the previous
		// friend's picture while the new one loads; a null bitmap from the loader leaves the
		// placeholder in place.
		holder.headIv
				.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
		holder.headIv.setTag(model.getId());
		NewImageLoader.getInstance().loadImage(holder.headIv,
				model.getHeadIcon(), model.getId(), new ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageBitmap,
							ImageView imageView, long id) {
						if (imageBitmap != null) {
							imageView.setImageBitmap(imageBitmap);
						}
					}
				});

		return convertView;
	}

	static final class ViewHolder {
		public CircleImageView headIv;
		public TextView nameTv;
		public TextView phoneTv;
		public Button deleteBtn;
	}

	class deleteListener implements View.OnClickListener {
		Context context;
		FriendModel friendModel;
		Handler handler;

		public deleteListener(Context ct, FriendModel model) {
			context = ct;
			friendModel = model;
			// The cast requires the context to be a BlackListActivity; any other context throws
			// ClassCastException as soon as a row is bound.
			handler = ((BlackListActivity) context).getHandler();
		}

		@Override
		public void onClick(View v) {
			// Ask the black list screen to remove this friend
			Message m = ((BlackListActivity) context).getHandler()
					.obtainMessage(BlackListActivity.UPDATE);
			m.obj = friendModel;
			m.sendToTarget();

		}
	}
}
