/*
 * Shows location messages as rows with sender name, time, head picture, a location image, an
 * address, a new-location marker and a sent or received tag. The logged-in user from KnowApp
 * decides which head picture URL is used and which tag is shown: a row whose sender id equals the
 * user's member code counts as sent. Each row reuses a ViewHolder kept in the view tag. The list
 * can be swapped through setLocationModels.
 */
package com.ixvera.launchersub.app.family.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.model.LocationModel;
import com.ixvera.launchersub.framework.imageload.NewImageLoader;
import com.ixvera.launchersub.ui.view.CircleImageView;

import java.util.List;

/**
 * 我的定位信息列表
 */
public class RelativesPositionAdapter extends BaseAdapter {
	private Context mContext;
	private List<LocationModel> locationModels;

	public List<LocationModel> getLocationModels() {
		return locationModels;
	}

	/**
	 * Only the reference is replaced; the list view redraws once the caller also calls
	 * notifyDataSetChanged.
	 */
	public void setLocationModels(List<LocationModel> locationModels) {
		this.locationModels = locationModels;
	}

	public RelativesPositionAdapter(Context mContext,
			List<LocationModel> locationModels) {
		super();
		this.mContext = mContext;
		this.locationModels = locationModels;

	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, which keeps getView from reading it.
		return (locationModels == null || locationModels.isEmpty()) ? 0
				: locationModels.size();
	}

	@Override
	public LocationModel getItem(int position) {
		return locationModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LocationModel model = locationModels.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_relatives_postion, parent, false);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.item_relatives_position_name_tv);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.item_relatives_position_time_tv);
			holder.ImgIv = (ImageView) convertView
					.findViewById(R.id.item_relatives_position_img_iv);
			holder.headIv = (CircleImageView) convertView
					.findViewById(R.id.item_relatives_position_head_iv);
			holder.addrTv = (TextView) convertView
					.findViewById(R.id.item_relatives_position_addr_tv);
			holder.flagIv = (TextView) convertView
					.findViewById(R.id.item_relatives_position_flag_tv);
			holder.locationView = convertView.findViewById(R.id.location_is_new);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameTv.setText(model.getSendName());
		// A NumberFormatException while building the date text is caught, so the row shows the
		// unknown-time text instead of failing.
		try {
			holder.timeTv.setText(model.getCreateDate());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			holder.timeTv.setText("未知");
		}

		// The message id tags the location image and goes with its load, while the sender id tags
		// the head picture, so the two images of one row are keyed separately.
		final long message = model.getMsgId();
		holder.headIv
				.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
		holder.headIv.setTag(model.getSenderId());
		String headIconUrl;
		// The user's own messages take the head icon from the login model rather than the one
		// stored on the message.
		if (model.getSenderId() == KnowApp.getLoginModel().getMemCode()) {
			headIconUrl = KnowApp.getLoginModel().getHeadIcon();
		} else {
			headIconUrl = model.getSendHeadIcon();
		}
		NewImageLoader.getInstance().loadImage(holder.headIv, headIconUrl,
				model.getSenderId());

		holder.ImgIv.setTag(message);
		NewImageLoader.getInstance().loadOtherImage(holder.ImgIv,
				model.getImgAddr(), message);
		holder.addrTv.setText("地址：" + model.getTextAddr());
		// State 0 shows the location_is_new view and any other state hides it, which also clears a
		// marker left on a recycled row.
		if(model.getState() == 0){
			holder.locationView.setVisibility(View.VISIBLE);
		}else{
			holder.locationView.setVisibility(View.GONE);
		}
		// The same sender comparison that picked the head icon above gives the user's own messages
		// the sent background and text, and all others the received ones.
		if (KnowApp.getLoginModel().getMemCode() == model.getSenderId()) {
			holder.flagIv.setBackgroundResource(R.drawable.old_assist_send_out_icon_bg);
			holder.flagIv.setText("发送");

		} else {
			holder.flagIv
					.setBackgroundResource(R.drawable.old_assist_receive_icon);
			holder.flagIv.setText("接收");
		}

		return convertView;
	}

	static final class ViewHolder {
		public TextView nameTv;// 名字
		public TextView timeTv;// 时间
		public ImageView ImgIv;// 图片
		public CircleImageView headIv;// 头像
		public TextView addrTv;// 地址
		public TextView flagIv;// 标志，发或收//获取消息或者发送消息
		public View locationView;
	}
}
