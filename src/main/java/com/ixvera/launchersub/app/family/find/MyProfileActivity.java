/*
 * Shows the logged-in user's phone, name and avatar from KnowApp's login model, and lets the user
 * change the avatar, the name or the password. An avatar change runs as a chain of activity
 * results. The option dialog starts the camera or a gallery picker, either result goes to a 1:1
 * crop that writes a 150x150 image to outPath, and the cropped file is uploaded before the profile
 * request is posted with the returned URL. A name change posts the same request with the name
 * returned by ModifyNameActivity. Pending values sit in circleImg and mNameTemp until
 * handleStateSendMessage gets message 20, which copies them into the login model, updates the
 * views, clears them and asks HxTabActivity to refresh its profile tab. outPath and tempImgPath
 * are kept in the instance state so the chain survives the activity being recreated while another
 * app is in front.
 */
package com.ixvera.launchersub.app.family.find;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.HxTabActivity;
import com.ixvera.launchersub.app.family.ProfileFragment;
import com.ixvera.launchersub.app.family.chat.ModifyNameActivity;
import com.ixvera.launchersub.app.family.chat.ShowPhotoActivity;
import com.ixvera.launchersub.app.family.login.SetPwdActivity;
import com.ixvera.launchersub.app.family.model.LoginModel;
import com.ixvera.launchersub.framework.base.ActivityManager;
import com.ixvera.launchersub.framework.base.BaseActivity;
import com.ixvera.launchersub.framework.file.FilesManager;
import com.ixvera.launchersub.framework.file.UploadListener;
import com.ixvera.launchersub.framework.imageload.ImageCacheLocal;
import com.ixvera.launchersub.framework.imageload.NewImageLoader;
import com.ixvera.launchersub.framework.net.ImageCallback;
import com.ixvera.launchersub.framework.protocol.req.ReqModifyUserInfo;
import com.ixvera.launchersub.framework.protocol.res.ResBase;
import com.ixvera.launchersub.ui.view.HxHeadControll;
import com.ixvera.launchersub.util.CameraUtil;
import com.ixvera.launchersub.util.FilePathUtil;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.SPUtil;
import com.ixvera.launchersub.util.StringUtil;
import com.ixvera.launchersub.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class MyProfileActivity extends BaseActivity {

	private HxHeadControll mHeadControll;
	private ImageView avatarIv;
	private RelativeLayout mNamelayout;
	private RelativeLayout avatarLayout;
	private TextView phoneTv;
	private TextView mAccount;
	private TextView mGender;
	private TextView mAge;
	private TextView mName;
	/** 设置/修改密码 */
	private TextView mSetPwdTV;
	private RelativeLayout mGenderLayout;
	private RelativeLayout mAgeLayout;
	/**
	 * Read from the "register_random_pwd" preference on each resume, defaulting to true; it picks
	 * both the button label and the set_pwd_type sent to SetPwdActivity.
	 */
	private boolean isSetPwd;


	
	/**
	 * Extra key under which the current name is passed to ModifyNameActivity.
	 */
	public static final String NAME_STRING = "name_string";
	/**修改名字requestCode*/
	public static final int CHANGE_NAME = 69905;

	/**
	 * 1280, 1281 and 1282 are 0x500, 0x501 and 0x502, the same values as CameraPea's codes. So the
	 * camera intent, started with REQUEST_CAMERA_CODE from here, still matches the
	 * CameraPea.REQUEST_CAMERA_CODE case in onActivityResult.
	 */
	public static final int REQUEST_LOCAL_CODE = 1280;
	public static final int REQUEST_CAMERA_CODE = 1281;
	public static final int REQUEST_CROP_CODE = 1282;

	/**
	 * Destination of the crop, a timestamp-named path from ImageCacheLocal; it is decoded after
	 * cropping for the upload, and again after the server reply to show the new avatar.
	 */
	private String outPath;
 
	/**
	 * Path the camera is asked to write its photo to, returned by CameraPea.choose as soon as the
	 * dialog opens, so it is set even if the user then cancels or picks the gallery.
	 */
	private String tempImgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored here as well as in onRestoreInstanceState because the activity may be recreated
		// while the camera, gallery or crop screen is in front, and the result handlers need both
		// paths.
		if(savedInstanceState != null){
			this.outPath =  savedInstanceState.getString("outpath");
			tempImgPath = savedInstanceState.getString("tempImgPath");
		}
		setContentView(R.layout.activity_my_profile_layout);
		
		initView();
	}

	private String mNameTemp;
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume rather than once in onCreate, so the label follows the
		// preference's value each time the screen comes back to the front.
		isSetPwd = SPUtil.getInstance().getBoolean("register_random_pwd", true);
		if (isSetPwd) mSetPwdTV.setText("设置密码");
		else mSetPwdTV.setText("修改密码");
		
		// initData also creates a new mCameraPea and re-attaches the click listeners on each
		// resume.
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mHeadControll = (HxHeadControll) findViewById(R.id.my_profile_head_ly);
		mHeadControll.setCenterTitle(R.string.my_data);
		mHeadControll.setLeft(this);
		avatarIv = (ImageView) findViewById(R.id.my_profile_avatar_iv);
		phoneTv = (TextView) findViewById(R.id.my_profile_phone_tv);
		avatarLayout = (RelativeLayout) findViewById(R.id.my_profile_avatar_layout);
		avatarLayout.setClickable(false);
		mAccount = (TextView) findViewById(R.id.my_account);
		mName = (TextView) findViewById(R.id.my_name);
		
		mGender = (TextView) findViewById(R.id.my_gender);
		mAge = (TextView) findViewById(R.id.my_age);
		mNamelayout = (RelativeLayout) findViewById(R.id.name_ly);
		mGenderLayout = (RelativeLayout) findViewById(R.id.gender_ly);
		mAgeLayout = (RelativeLayout) findViewById(R.id.age_ly);
		mMainlayout = (LinearLayout) findViewById(R.id.dialog_camera_ly);
		mSetPwdTV = (TextView) findViewById(R.id.reset_password_tv);
	}

	private void initData() {
		phoneTv.setText(KnowApp.getLoginModel().getPhone());
		// The tag 1111 is the same value passed as the id to loadImage below.
		avatarIv.setTag(1111);

		// The default icon is set first and stays when there is no head icon or the loader hands
		// back a null bitmap.
		avatarIv.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
		// With no head icon URL there is nothing to enlarge, so the avatar image only opens
		// ShowPhotoActivity when one is set.
		if (KnowApp.getLoginModel().getHeadIcon()==null) {
			avatarIv.setClickable(false);
		} else {
			avatarIv.setOnClickListener(this);
			NewImageLoader.getInstance().loadImage(avatarIv, KnowApp.getLoginModel().getHeadIcon(), 1111, new ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap imageBitmap, ImageView imageView, long photoId) {
					if (imageBitmap == null) {
						imageView.setImageResource(R.drawable.old_chat_with_head_portrait_icon);
					} else {
						imageView.setImageBitmap(imageBitmap);
					}
				}
			});

			
		}
		mAccount.setText(KnowApp.getLoginModel().getPhone());
		mName.setText(KnowApp.getLoginModel().getUsername());
		// Gender and age are always shown blank; their rows get click listeners but onClick has no
		// case for them.
		mGender.setText("");
		mAge.setText("");
		
		mGenderLayout.setOnClickListener(this);
		mAgeLayout.setOnClickListener(this);
		// initView makes the avatar row non-clickable, and it is only enabled here, in the same
		// call that creates the mCameraPea its click uses.
		avatarLayout.setClickable(true);
		avatarLayout.setOnClickListener(this);

		mCameraPea = new CameraPea();
		mNamelayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.my_profile_avatar_layout:
			// Opens the bottom dialog and keeps the camera output path for the REQUEST_CAMERA_CODE
			// result.
			tempImgPath = mCameraPea.choose(this);
			
			break;
		case R.id.my_profile_avatar_iv:
			Intent picIntent = new Intent(this,
					ShowPhotoActivity.class);
			picIntent.putExtra("intent_path", KnowApp.getLoginModel().getHeadIcon());
			startActivity(picIntent);
			break;
		case R.id.name_ly:
			Intent intent = new Intent(this, ModifyNameActivity.class);
			intent.putExtra(NAME_STRING, mName.getText().toString());
			
			startActivityForResult(intent, CHANGE_NAME);
			break;
			
		case R.id.reset_password_ly:
			Intent intentSetPwd = new Intent(this, SetPwdActivity.class);
			// 0x306 is sent while isSetPwd is true and 0x305 otherwise.
			if (isSetPwd)  intentSetPwd.putExtra("set_pwd_type", 0x306);
			else intentSetPwd.putExtra("set_pwd_type", 0x305);
			startActivity(intentSetPwd);
			break;
		case R.id.title_left_btn:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	CameraPea mCameraPea;
	LinearLayout mMainlayout;

	/**
	 * Posts the profile change with the uploaded avatar URL in circleImg and the name currently
	 * shown; the reply arrives in handleStateSendMessage.
	 */
	private void update() {// 修改个人信息 with 图片
		requestPost(new ReqModifyUserInfo(this).obtainEntity(circleImg,
				mName.getText().toString(), null, null, null), ResBase.class, this);
	}

	/**
	 * Avatar URL returned by the upload, kept until message 20 applies it and then set back to
	 * null; null while no avatar change is pending.
	 */
	private String circleImg;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The gallery returns the picked image's URI in data; a new timestamp name gives each crop
		// its own output file under ImageCacheLocal.
		case CameraPea.REQUEST_LOCAL_CODE: // 相册
			// A null intent is treated as the user backing out of the picker, and nothing is
			// cropped.
			if (data != null) {
				Uri imgUri = data.getData();
				String bmpName = String.valueOf(System.currentTimeMillis());
				outPath = ImageCacheLocal.getPath(bmpName);
				CameraUtil.cropPhoto(MyProfileActivity.this, imgUri, 1, 1, 150, 150,
						outPath);
			} else {
				showToast("取消选择图片.");
				return;
			}
			break;
		// The camera writes to tempImgPath through EXTRA_OUTPUT, so the returned intent is not
		// read; the file's existence is what shows a photo was taken, and if it is missing nothing
		// happens.
		case CameraPea.REQUEST_CAMERA_CODE:// 拍照

			if (StringUtil.isEmpty(tempImgPath)){
				showToast("取消拍照");
				return;
			}
			File resultFile =  new File(tempImgPath);

			if(resultFile != null && resultFile.exists()) {
				Uri selectedContentUri = Uri.fromFile(resultFile);
				String bmpName = String.valueOf(System.currentTimeMillis());
				outPath = ImageCacheLocal.getPath(bmpName);
				CameraUtil.cropPhoto(MyProfileActivity.this, selectedContentUri, 1, 1, 150, 150,
						outPath);
			}

			return;
		case CameraPea.REQUEST_CROP_CODE:// 裁减图片
			// The crop result is only accepted with an intent that has extras, but the image
			// itself is read from outPath, not from those extras.
			if (data == null) {
				LogUtil.i(TAG, "裁剪图片返回没有数据");
				return;
			}

			Bundle extras = data.getExtras();
			if (extras == null) {
				return;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(outPath);

			if (bitmap == null) {
				LogUtil.i(TAG, "裁剪图片返回数据为空");
				return;
			}
			// The progress bar stays up across the upload and the profile request; it is hidden on
			// upload failure or in handleStateSendMessage.
			showBar();

			FilesManager.getInstance().uploadSingleFile(outPath,
					new UploadListener() {

						@Override
						public void process(long currSize, long allSize) {

						}

						@Override
						public void finish(int result, String url) {

							switch (result) {
							case UploadListener.OK:// 上传成功
								// The URL goes into the login model at once and again when the
								// server replies; circleImg carries it into update().
								KnowApp.getLoginModel().setHeadIcon(url);
								circleImg = url;
								update();
								break;
							case UploadListener.UPLOAD_FAILED:// 上传失败
								hideBar();
								showToast("网络异常，更改头像失败");
								break;
							// Upload results other than OK and UPLOAD_FAILED change nothing here.
							default:
								break;
							}

						}
					});

			return;

		case CHANGE_NAME:// 修改名字
			// A cancelled edit leaves the shown name and the login model untouched.
			if (resultCode == RESULT_OK) {
				showBar();
				Bundle b = data.getExtras();
				// The new name is kept in mNameTemp and only applied to the login model and the
				// view after the server replies. circleImg is null here unless an uploaded avatar
				// is still awaiting the server's reply.
				mNameTemp = b.getString("modify_name");
				requestPost(new ReqModifyUserInfo(this).obtainEntity(circleImg,
						mNameTemp, null, null, null), ResBase.class, this);
			}
			break;
		}

	}

	/**
	 * Holds the avatar-source dialog and crop helpers; as an inner class it reads the activity's
	 * mMainlayout, used as the root when inflating the dialog layout.
	 */
	public class CameraPea {
		public final static int REQUEST_LOCAL_CODE = 0x500;
		public final static int REQUEST_CAMERA_CODE = REQUEST_LOCAL_CODE + 1;
		public final static int REQUEST_CROP_CODE = REQUEST_LOCAL_CODE + 2;

		/**
		 * Builds a timestamp-named .jpg path under the system album folder without creating the
		 * file. It shows a bottom-anchored, full-width dialog whose three rows each get a
		 * DialogListener holding that file, and returns the path right away, before the user picks
		 * anything.
		 */
		public String choose(Activity context) {
			String path = FilePathUtil.getSystemAlbumPath();
			File picDir = new File(path);
			String fileName = System.currentTimeMillis() + ".jpg";
			File imageFile = new File(picDir, fileName);
			String imgPath = imageFile.getPath();

			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.dialog_camera, mMainlayout);

			RelativeLayout photograph = (RelativeLayout) v
					.findViewById(R.id.photo_from_take_ly);
			RelativeLayout album = (RelativeLayout) v
					.findViewById(R.id.photo_from_album_ly);
			RelativeLayout cancel = (RelativeLayout) v
					.findViewById(R.id.photo_from_cancel_ly);
			final Dialog dialog = new Dialog(context, R.style.dialog);
			dialog.setContentView(v);
			dialog.setCanceledOnTouchOutside(false);// 点击屏幕不消失
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.gravity = Gravity.BOTTOM;// 底部显示
			dialog.getWindow().setAttributes(lp);
			photograph.setOnClickListener(new DialogListener(dialog, context,
					imageFile));
			album.setOnClickListener(new DialogListener(dialog, context,
					imageFile));
			cancel.setOnClickListener(new DialogListener(dialog, context,
					imageFile));
			dialog.show();

			return imgPath;
		}

		/**
		 * Asks a crop activity for an aspectX:aspectY crop written to outPath. The output size is
		 * only requested when both dimensions are non-zero, so a 0 for either leaves the size to
		 * the crop app. The result comes back as REQUEST_CROP_CODE.
		 */
		public void cropPhoto(Activity context, Uri uri, int aspectX,
				int aspectY, int widthPixel, int heightPixel, String outPath) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", aspectX); // 裁剪框比例
			intent.putExtra("aspectY", aspectY);
			if (widthPixel != 0 && heightPixel != 0) {
				intent.putExtra("outputX", widthPixel); // 输出图片大小
				intent.putExtra("outputY", heightPixel);
			}

			intent.putExtra("output", Uri.fromFile(new File(outPath)));

			context.startActivityForResult(intent, REQUEST_CROP_CODE);
		}

		/**
		 * Shrinks a file larger than 150 KB in place by decoding it at a lower sample size and
		 * overwriting it as a quality-90 JPEG. bmpSize / MAX_IMAGE_SIZE divides two longs, so the
		 * ratio is whole before it becomes a float. A 400 KB file gives 409600 / 153600 = 2, and
		 * round(1.9) = 2, so the width and height are halved.
		 */
		public void calcImageSize(String path) {
			File file = new File(path);
			if (file.exists()) {
				long bmpSize = file.length();// 返回文件大小
				LogUtil.e("CameraUtil", "Image size=" + bmpSize);
				final long MAX_IMAGE_SIZE = 150 * 1024;
				if (bmpSize > MAX_IMAGE_SIZE) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// 设置只读取图片的大小，不读取内容
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file.getPath(), opts);
					float ratio = bmpSize / MAX_IMAGE_SIZE;
					LogUtil.e("CameraUtil", "Image ratio=" + ratio);
					opts.inSampleSize = Math.round(ratio - 0.1f);
					opts.inJustDecodeBounds = false;
					Bitmap cropBmp = BitmapFactory.decodeFile(file.getPath(),
							opts);
					// If the sampled decode returns null, the file is left as it was.
					if (cropBmp == null) return;
					try {
						OutputStream outStream = new FileOutputStream(file);
						try {
							cropBmp.compress(Bitmap.CompressFormat.JPEG, 90,
									outStream);
							outStream.flush();
						} finally {
							outStream.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Handles the three dialog rows; each row has its own instance, but all of them share the same
	 * dialog and target file. The dialog is dismissed only when an intent was started or on
	 * cancel, so it stays open after the missing-SD toast.
	 */
	class DialogListener implements View.OnClickListener {
		Dialog dialog;
		Context context;
		File imageFile;

		public DialogListener(Dialog dialog, Context context, File imageFile) {
			this.dialog = dialog;
			this.context = context;
			this.imageFile = imageFile;
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.photo_from_take_ly: // 拍照
				if (FilePathUtil.existSD()) {
					intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(imageFile));
					startActivityForResult(intent, REQUEST_CAMERA_CODE);
					dialog.dismiss();
				} else {
					Util.showToast(context, "没有SD卡", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.photo_from_album_ly: // 相册
				if (FilePathUtil.existSD()) {
					Intent localIntent1 = new Intent();
					localIntent1.setType("image/*");
					localIntent1.setAction(Intent.ACTION_GET_CONTENT);
					Intent localIntent2 = Intent.createChooser(localIntent1,
							"选择图片");
					((MyProfileActivity) context).startActivityForResult(
							localIntent2, CameraPea.REQUEST_LOCAL_CODE);
					dialog.dismiss();
				} else {
					Util.showToast(context, "没有SD卡", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.photo_from_cancel_ly: // 取消
				dialog.dismiss();
				break;
			}
		}
	}

	@Override
	public void handleStateSendMessage(Message msg) {
		super.handleStateSendMessage(msg);
		switch (msg.what) {
		case 20:
			hideBar();
			if (!TextUtils.isEmpty(circleImg)) {

				LoginModel loginModel = KnowApp.getLoginModel();
				loginModel.setHeadIcon(circleImg);
				KnowApp.setLoginModel(loginModel);
				showToast("上传成功，修改头像成功");
				// The new avatar is shown from the local cropped file at outPath, not loaded from
				// the uploaded URL.
				Bitmap bitmap = BitmapFactory.decodeFile(outPath);
				if (bitmap != null)
					avatarIv.setImageBitmap(bitmap);
				circleImg = null;
			}
			if (!StringUtil.isEmpty(mNameTemp)) {
				LoginModel loginModel = KnowApp.getLoginModel();
				loginModel.setUsername(mNameTemp);
				KnowApp.setLoginModel(loginModel);
				mName.setText(mNameTemp);
				showToast("修改名字成功");
				mNameTemp = null;
			}
			// HxTabActivity is sent PROFILE_REFRESH after every message 20, even when nothing was
			// pending.
			ActivityManager.sendHanderMsg(HxTabActivity.class, ProfileFragment.PROFILE_REFRESH);
			break;

		default:
			hideBar();
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate and onRestoreInstanceState.
		outState.putString("outpath", this.outPath);
		outState.putString("tempImgPath", tempImgPath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		outPath =  savedInstanceState.getString("outpath");
		tempImgPath = savedInstanceState.getString("tempImgPath");
	}

}
