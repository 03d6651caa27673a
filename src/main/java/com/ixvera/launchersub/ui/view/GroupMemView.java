/*
 * Lays out a list of group members in rows of five cells. Each cell holds a round head image
 * loaded through NewImageLoader and a one-line name, and an add-button cell can follow the
 * members. setGroupMems and setEdit rebuild everything via refresh, while setAdd, setAddListener
 * and setDelFirst only store values that the next refresh reads. In edit mode a tapped member is
 * removed from the list, the view is rebuilt and DelMemCallback is told which member was removed.
 */
package com.ixvera.launchersub.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.model.GroupMemberModel;
import com.ixvera.launchersub.framework.imageload.NewImageLoader;
import com.ixvera.launchersub.framework.net.ImageCallback;
import com.ixvera.launchersub.util.DeviceInfo;
import com.ixvera.launchersub.util.ImageUtil;

import java.util.List;

public class GroupMemView extends LinearLayout {

	/**
	 * Holds the caller's list itself, so removals made in edit mode change that same list object.
	 */
	private List<GroupMemberModel> mGroupMems;
	private Context context;
	private int length;
	private boolean isAdd;
	private boolean isEdit;
	private View.OnClickListener mAddListener;
	private boolean delFirst;

	private DelMemCallback delMemCallback;
	
	/**
	 * Counter used for avatar view ids and image-load ids; it grows with every avatar built and is
	 * never reset, so the first avatar gets 1.
	 */
	private int imgId;

	public interface DelMemCallback {
		void delMem(int uid, GroupMemberModel model);
	}

	@SuppressLint("NewApi")
	public GroupMemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GroupMemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GroupMemView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * A null list is stored but skips refresh, so the views from the last list stay on screen.
	 */
	public void setGroupMems(List<GroupMemberModel> mGroupMems) {
		this.mGroupMems = mGroupMems;
		if (null != this.mGroupMems) {
			refresh();
		}
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		if (null != mGroupMems) {
			refresh();
		}
	}

	public boolean getEdit() {
		return isEdit;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public void setAddListener(View.OnClickListener addListener) {
		this.mAddListener = addListener;
	}

	public void setDelMemCallback(DelMemCallback delMemCallback) {
		this.delMemCallback = delMemCallback;
	}

	public void setDelFirst(boolean delFirst) {
		this.delFirst = delFirst;
	}

	private void init(Context context) {
		this.context = context;
		this.isAdd = true;
		// isAdd and delFirst start true, so an add cell is shown and the first member can be
		// deleted unless these are changed before the next refresh.
		this.delFirst = true;


		this.setOrientation(VERTICAL);
		
		this.setBackgroundColor(0xffffffff);

		int scrWidth = DeviceInfo.getWidth(context);
		// The 96 dp covers all horizontal margins: 8 dp on each side of a row plus 8 dp on each
		// side of five cells (5 × 16 = 80). With a reported width of 1080 px and 96 dp as 288 px,
		// each cell is (1080 - 288) / 5 = 158 px, rounded down.
		length = (scrWidth - ImageUtil.dip2px(context, 96)) / 5;
	}

	/**
	 * 刷新
	 */
	private void refresh() {

		removeAllViews();
		LinearLayout lineLayout = null;
		for (int i = 0; i < mGroupMems.size(); i++) {

			// A new row starts at indices 0, 5, 10 and so on; only the first row gets the 15 dp
			// top margin.
			if (0 == i || i % 5 == 0) {

				lineLayout = new LinearLayout(context);
				lineLayout.setOrientation(HORIZONTAL);
				LinearLayout.LayoutParams sinLayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				sinLayoutParams.leftMargin = ImageUtil.dip2px(context, 8);
				sinLayoutParams.rightMargin = ImageUtil.dip2px(context, 8);
				if(i<5){
					sinLayoutParams.topMargin = ImageUtil.dip2px(context, 15);
				}
				lineLayout.setLayoutParams(sinLayoutParams);
				this.addView(lineLayout);
			}

			lineLayout.addView(setHeadView(context, mGroupMems.get(i), i));

		}

		// When the count is a multiple of five, zero included, the last row is full or absent, so
		// an extra row is opened for the add cell; with 7 members the add cell instead joins the
		// row holding members 5 and 6.
		if (mGroupMems.size() % 5 == 0) {
			lineLayout = new LinearLayout(context);
			lineLayout.setOrientation(HORIZONTAL);
			LinearLayout.LayoutParams sinLayoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			sinLayoutParams.leftMargin = ImageUtil.dip2px(context, 8);
			lineLayout.setLayoutParams(sinLayoutParams);
			this.addView(lineLayout);
		}

		if (isAdd) {
			lineLayout.addView(addGroupMem(context));
		}
	}

	private View setHeadView(Context context, final GroupMemberModel model,
			final int position) {
		RelativeLayout layout = new RelativeLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				length,
				length + ImageUtil.dip2px(context, 32));
		params.leftMargin = ImageUtil.dip2px(context, 8);
		params.rightMargin = ImageUtil.dip2px(context, 8);
		layout.setLayoutParams(params);

		CircleImageView headIconIv = new CircleImageView(context);
		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(
				length, length + ImageUtil.dip2px(context, 3));
		headIconIv.setLayoutParams(headParams);
		// The 3 dp top padding is also added to the image height, so the drawable keeps length
		// pixels of room.
		headIconIv.setPadding(0, ImageUtil.dip2px(context, 3), 0, 0);
		
		imgId++;
		headIconIv.setId(imgId);
		headIconIv.setTag(imgId);
		// The placeholder shows until the loader's callback sets the bitmap, or sets the
		// placeholder again when the bitmap is null.
		headIconIv.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
		NewImageLoader.getInstance().loadImage(headIconIv, model.getHeadIcon(),imgId, new ImageCallback() {
			
			@Override
			public void imageLoaded(Bitmap imageBitmap, ImageView imageView, long imageId) {
				if (null != imageBitmap) {
					imageView.setImageBitmap(imageBitmap);
				} else {
					imageView.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
				}
			}
		});
		layout.addView(headIconIv);

		// Member 0 gets no delete icon and no click handler when delFirst is false; in edit mode
		// every other member gets both.
		if (isEdit && (position != 0 || delFirst)) {
			ImageView delIv = new ImageView(context);
			RelativeLayout.LayoutParams delParams = new RelativeLayout.LayoutParams(
					ImageUtil.dip2px(context, 20),
					ImageUtil.dip2px(context, 20));
			delParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			delIv.setLayoutParams(delParams);
			delIv.setImageResource(R.drawable.delete);
			layout.addView(delIv);
		}

		TextView nameTv = new TextView(context);
		RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		nameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		nameParams.addRule(RelativeLayout.BELOW, headIconIv.getId());
		nameParams.topMargin = ImageUtil.dip2px(context, 2);
		nameTv.setEllipsize(TextUtils.TruncateAt.END);
		nameTv.setLayoutParams(nameParams);
		nameTv.setText(model.getName());
		nameTv.setTextSize(12);
		nameTv.setTextColor(0xff9b9b9b);
		nameTv.setSingleLine();
		layout.addView(nameTv);

		if (isEdit && (position != 0 || delFirst)) {
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removal comes before refresh, so the rebuilt rows no longer hold this
					// member; the callback then gets the member code and the model.
					mGroupMems.remove(model);
					refresh();
					if (delMemCallback != null) {
						delMemCallback.delMem(model.getMemCode(), model);
					}
				}
			});
		}

		return layout;
	}

	private View addGroupMem(Context context) {

		RelativeLayout layout = new RelativeLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				length,
				length + ImageUtil.dip2px(context, 32));
		params.leftMargin = ImageUtil.dip2px(context, 8);
		params.rightMargin = ImageUtil.dip2px(context, 8);
		layout.setLayoutParams(params);

		ImageView addIv = new ImageView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				length, length + ImageUtil.dip2px(context, 5));
		addIv.setLayoutParams(layoutParams);
		addIv.setImageResource(R.drawable.groupmem_add_btn_sel);
		// Uses the listener stored at refresh time; setting a new one later has no effect until
		// the next refresh.
		addIv.setOnClickListener(mAddListener);
		layout.addView(addIv);

		return layout;
	}
}
