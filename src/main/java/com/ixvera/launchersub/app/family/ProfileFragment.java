/*
 * Profile tab that shows the logged-in user's avatar, name and phone, and routes row taps to other
 * screens. onCreate caches the login model and the host activity, and initData and onClick depend
 * on both. Tapping logout branches on the "register_random_pwd" flag: when it is true, a bottom
 * sheet offers password setup; otherwise a confirm dialog appears. Confirming logout posts a token
 * request whose result goes to the host activity. handleStateSendMessage with PROFILE_REFRESH
 * re-reads the global login model and reloads the name and avatar.
 */
package com.ixvera.launchersub.app.family;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.SelectPatternActivity;
import com.ixvera.launchersub.app.family.find.MyProfileActivity;
import com.ixvera.launchersub.app.family.login.SetPwdActivity;
import com.ixvera.launchersub.app.family.model.LoginModel;
import com.ixvera.launchersub.framework.base.BaseFragment;
import com.ixvera.launchersub.framework.imageload.NewImageLoader;
import com.ixvera.launchersub.framework.net.HttpCohesion;
import com.ixvera.launchersub.framework.net.ImageCallback;
import com.ixvera.launchersub.framework.protocol.req.ReqTokenBase;
import com.ixvera.launchersub.framework.protocol.res.ResBase;
import com.ixvera.launchersub.ui.setting.AboutActivity;
import com.ixvera.launchersub.ui.setting.SuggestActivity;
import com.ixvera.launchersub.ui.view.CircleImageView;
import com.ixvera.launchersub.ui.view.DialogBottomView;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.SPUtil;

public class ProfileFragment extends BaseFragment implements View.OnClickListener
{
	private CircleImageView mPortraitImageView;
	private TextView mNameTextView;
	private TextView mPhoneTextView;
	private TextView mChangePatternTV;
	
	/**
	 * Message code that handleStateSendMessage reacts to. Any other msg.what is ignored.
	 */
	public static final int PROFILE_REFRESH    = 297;
	
	private View rootLayout;
	private HxTabActivity mTabActivity;
	private LoginModel mLoginModel;
	
	/**
	 * Set to EXIT_APP when the user confirms logout in the dialog.
	 */
	private int logoutState = 0;
	private boolean isSetPwd;
	
	private final int EXIT_APP = 1;
	private final int SWITCH_ACCOUNT = 2;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mLoginModel = KnowApp.getLoginModel();
		mTabActivity = (HxTabActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootLayout = inflater.inflate(R.layout.fragment_profile_layout, container, false);

		mPortraitImageView = (CircleImageView)rootLayout.findViewById(R.id.profile_portrait_iv);
		mNameTextView = (TextView)rootLayout.findViewById(R.id.profile_name_tv);
		mPhoneTextView = (TextView)rootLayout.findViewById(R.id.profile_phone_tv);
		
		mChangePatternTV = (TextView)rootLayout.findViewById(R.id.change_pattern_tv);
		
		initData();
		setListener();

		return rootLayout;
	}

	private void initData()
	{
		// The same value 1111 is used for the view tag and passed as the id to loadImage. The
		// placeholder stays visible until the callback delivers a bitmap.
		mPortraitImageView.setTag(1111);
		mPortraitImageView.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
		
		NewImageLoader.getInstance().loadImage(mPortraitImageView, mLoginModel.getHeadIcon(), 1111, new ImageCallback()
		{
			@Override
			public void imageLoaded(Bitmap imageBitmap, ImageView imageView, long id)
			{
				// A null bitmap leaves the placeholder avatar in place.
				if (imageBitmap != null) imageView.setImageBitmap(imageBitmap);
			}
		});
		
		// If KnowApp.getLoginModel() returned null in onCreate, these calls throw
		// NullPointerException.
		mNameTextView.setText(mLoginModel.getUsername());
		mPhoneTextView.setText("手机号："+mLoginModel.getPhone());
	}

	private void setListener()
	{
		rootLayout.findViewById(R.id.profile_album_ly).setOnClickListener(this);
		rootLayout.findViewById(R.id.profile_collection_ly).setOnClickListener(this);
		rootLayout.findViewById(R.id.profile_feedback_ly).setOnClickListener(this);
		rootLayout.findViewById(R.id.profile_about_ly).setOnClickListener(this);
		rootLayout.findViewById(R.id.profile_logout_ly).setOnClickListener(this);
		rootLayout.findViewById(R.id.profile_data_rl).setOnClickListener(this);
		rootLayout.findViewById(R.id.profile_switch_ly).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// The base class handles the click first, then this switch dispatches on the view id.
		super.onClick(v);
		Intent intent;
		// The album and collection rows have listeners but no case here, so tapping them only
		// reaches super.onClick.
		switch(v.getId())
		{
			case R.id.profile_data_rl:
				startActivity(new Intent(mTabActivity, MyProfileActivity.class));
				break;
			case R.id.profile_feedback_ly:
				startActivity(new Intent(mActivity, SuggestActivity.class));
				break;
			case R.id.profile_switch_ly:
				intent = new Intent(mActivity, SelectPatternActivity.class);
				// The extra "change_pattern" = 1 tells SelectPatternActivity it was opened from
				// this screen.
				intent.putExtra("change_pattern", 1);
				startActivity(intent);
				break;
			case R.id.profile_about_ly:
				startActivity(new Intent(mActivity, AboutActivity.class));
				break;
			case R.id.profile_logout_ly:
				// Defaults to true when the key is missing, so a user with no stored flag sees the
				// set-password prompt instead of the logout confirmation.
				isSetPwd = SPUtil.getInstance().getBoolean("register_random_pwd", true);
				
				if(isSetPwd)
				{
					showSetPwd();
				}
				else
				{
					exitConfirm();
				}
				
				break;
		}
	}
	
	private void showSetPwd()
	{
		final DialogBottomView dialogBottomView = new DialogBottomView(mTabActivity);
		DialogBottomView.DialogItem item = new DialogBottomView.DialogItem("还未设置过密码，点击设置");
		item.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intentSetPwd = new Intent(mTabActivity, SetPwdActivity.class);
				// Starts password setup with type 774 and then closes the bottom sheet.
				intentSetPwd.putExtra("set_pwd_type", 774);
				startActivity(intentSetPwd);
				dialogBottomView.dismiss();
			}
		});
		
		dialogBottomView.addItem(item);
		dialogBottomView.show();
	}
	
	private void exitConfirm()
	{
		Context context = getActivity();
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_logout, null, false);

		TextView confirmTextView = (TextView)view.findViewById(R.id.logout_confirm);
		TextView cancelTextView = (TextView)view.findViewById(R.id.logout_cancel);

		final Dialog dialog = new Dialog(context, R.style.dialog);
		// The dialog is 271dp wide, converted to pixels for the current screen density, and its
		// height wraps its content.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ImageUtil.dip2px(context, 271), RelativeLayout.LayoutParams.WRAP_CONTENT);

		dialog.setContentView(view, params);

		// Confirm and cancel share one listener class, which tells them apart by view id.
		confirmTextView.setOnClickListener(new DialogListener(dialog));
		cancelTextView.setOnClickListener(new DialogListener(dialog));

		dialog.setCanceledOnTouchOutside(true);

		// Runs when the dialog is cancelled by an outside touch or back press, and calls cancel on
		// the same dialog again.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				dialog.cancel();
			}
		});

		dialog.show();
	}
	
	/**
	 * Non-static inner class, so it can write logoutState and reach the fragment's host activity.
	 */
	class DialogListener implements View.OnClickListener
	{
		Dialog dialog;

		public DialogListener(Dialog dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.logout_confirm:
					logoutState = EXIT_APP;
					((HxTabActivity)getActivity()).showBar();
					// Shows the host's bar, then posts a ReqTokenBase entity built with "12". The
					// response is parsed as ResBase and delivered to the host activity. The dialog
					// closes right away and does not wait for the reply.
					HttpCohesion.getInstance().post(new ReqTokenBase(getActivity()).obtainEntity(String.valueOf(12)), ResBase.class, (HxTabActivity)getActivity());
					dialog.dismiss();
					break;
				case R.id.logout_cancel:
					dialog.dismiss();
					break;
			}
		}
	}
	
	@Override
	public void handleStateSendMessage(Message msg)
	{
		switch(msg.what)
		{
			case PROFILE_REFRESH:
				// Reads KnowApp.getLoginModel() again instead of the cached mLoginModel, so a
				// profile edit shows up. The phone text is not refreshed here.
				mNameTextView.setText(KnowApp.getLoginModel().getUsername());
				// Uses tag and id 1 here, whereas initData uses 1111 for the same image view.
				mPortraitImageView.setTag(1);
				mPortraitImageView.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
				
				NewImageLoader.getInstance().loadImage(mPortraitImageView, KnowApp.getLoginModel().getHeadIcon(), 1, new ImageCallback()
				{
					
					@Override
					public void imageLoaded(Bitmap imageBitmap, ImageView imageView, long id)
					{
						if (imageBitmap != null) imageView.setImageBitmap(imageBitmap);
					}
				});
				
				break;
		}
	}
}
