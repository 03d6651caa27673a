/*
 * Starts the image flows an Activity needs when picking a photo: an action sheet offering camera
 * capture or the gallery, a system crop request, and an in-place shrink of large photo files. Each
 * flow hands off to another app through startActivityForResult, so its result arrives later in the
 * calling Activity's onActivityResult, told apart by the three request codes. choose returns the
 * camera target path at once, and the caller keeps that path to use the captured file once the
 * capture result comes back.
 */
package com.ixvera.launchersub.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.ui.view.ActionsheetMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CameraUtil {


	/**
	 * Distinct request codes so onActivityResult can tell gallery, camera and crop results apart.
	 */
	public final static int REQUEST_LOCAL_CODE = 0x500;
	public final static int REQUEST_CAMERA_CODE = 0x501;
	public final static int REQUEST_CROP_CODE = 0x502;
	/**
	 * 弹出菜单选择图片
	 *
	 * @param context Activity
	 * @return 相机拍照后照片路径
	 */
	public static String choose(final Activity context) {
		// The target path sits under the DCIM folder of the storage root that FilePathUtil
		// resolves, and the millisecond timestamp gives each call a new file name. The file is not
		// created here; the camera app writes it through the output extra.
		String imgFolder = FilePathUtil.getExternalSD() + "/DCIM";
		File fileFolder = new File(imgFolder);
		String imgName = System.currentTimeMillis() + ".jpg";
		final File imageFile = new File(fileFolder, imgName);
		final String imgPath = imageFile.getPath();
		final ActionsheetMenu actionsheetMenu = new ActionsheetMenu(context);
		ActionsheetMenu.SheetMenuItem item = new ActionsheetMenu.SheetMenuItem();
		item.setText("从本地相册选择");
		item.setType(1);
		item.setResId(R.drawable.sendphotos);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Storage is checked at click time, not when the sheet is built. Without storage,
				// only a toast is shown, and the sheet still closes.
				if (FilePathUtil.existSD()) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					Intent wrapperIntent = Intent.createChooser(intent, "选择图片");
					//调用系统相册
					context.startActivityForResult(wrapperIntent, REQUEST_LOCAL_CODE);
				} else {
					Util.showToast(context, "没有SD卡", 0);
				}
				actionsheetMenu.dismiss();
			}
		});
		ActionsheetMenu.SheetMenuItem camera = new ActionsheetMenu.SheetMenuItem();
		camera.setText("拍照");
		camera.setType(4);
		camera.setResId(R.drawable.pictures_icon);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FilePathUtil.existSD()) {
					Intent imageCapture = new Intent();
					imageCapture.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					imageCapture.putExtra("orientation", 0);
					// Passing the file URI as output makes the camera save the full image at
					// imgPath instead of returning a thumbnail in the result intent.
					imageCapture.putExtra("output", Uri.fromFile(imageFile));
					context.startActivityForResult(imageCapture, REQUEST_CAMERA_CODE);
				} else {
					Util.showToast(context, "没有SD卡", 0);
				}
				actionsheetMenu.dismiss();
			}
		});
		ActionsheetMenu.SheetMenuItem cancelItem = new ActionsheetMenu.SheetMenuItem();
		cancelItem.setText("取消");
		cancelItem.setType(2);
		cancelItem.setResId(R.drawable.red_icon_cancel);
		cancelItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionsheetMenu.dismiss();
			}
		});

		// Buttons appear in the order they are added: camera, gallery, then cancel.
		actionsheetMenu.addButton(camera);
		actionsheetMenu.addButton(item);
		actionsheetMenu.addButton(cancelItem);
		View view = context.getWindow().getDecorView();//获取得到Window窗口的DecorView
		//在DecorView上显示弹窗
		actionsheetMenu.show(view);
		// Returned before the user picks anything, so the path only holds an image after the
		// camera branch reports success; a gallery pick delivers its image through the result
		// intent instead.
		return imgPath;
	}

	/**
	 * 裁剪照片
	 * @param context 上下文
	 * @param uri 图片uri
	 * @param aspectX 裁剪框宽比例
	 * @param aspectY 裁剪框高比例
	 * @param widthPixel 输出宽度，为0时不指定
	 * @param heightPixel 输出高度，为0时不指定
	 * @param outPath 输出文件路径
     */
	public static void cropPhoto(Activity context, Uri uri, int aspectX, int aspectY,
	                             int widthPixel, int heightPixel, String outPath) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);// 这两项为裁剪框的比例.
		intent.putExtra("aspectY", aspectY);
		// An output size is requested only when both dimensions are nonzero; a 0 for either one
		// leaves the size to the crop activity.
		if (widthPixel != 0 && heightPixel != 0) {
			intent.putExtra("outputX", widthPixel);
			intent.putExtra("outputY", heightPixel);
		}
		// The cropped image is written to outPath, so the caller reads that file when the
		// REQUEST_CROP_CODE result arrives.
		intent.putExtra("output", Uri.fromFile(new File(outPath)));
		context.startActivityForResult(intent, REQUEST_CROP_CODE);
	}

	/**
	 * 根据照片路径，计算缩放像素
	 * @param imgPath 照片路径
     */
	public static void calcImageSize(String imgPath){

		BitmapFactory.Options options = null;
		File file = new File(imgPath);

		//check file exist
		if(!file.exists()) return;

		Bitmap scrBitmap = null;
		// Files at or under 150 KiB are left untouched.
		long size = 150 * 1024; //150K
		long imgSize = file.length();
		LogUtil.e("CameraUtil", "Image size=" + imgSize);
		if(imgSize > size){
			options = new BitmapFactory.Options();
			// The first pass reads only the image bounds and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			// 整数相除，得到的倍数向下取整
			float ratio = imgSize/size;
			LogUtil.e("CameraUtil", "Image ratio=" + ratio);
			// The long quotient minus 0.1 is rounded. For a 400 KiB file, 409600/153600 is 2 and
			// round(1.9) is 2, so width and height are halved. Any file from just over 150 KiB to
			// under 300 KiB gets a quotient of 1 and is decoded at full size.
			options.inSampleSize = Math.round(ratio-0.1f);
			options.inJustDecodeBounds = false;
			scrBitmap = BitmapFactory.decodeFile(file.getPath(), options);
			// If decoding fails, the method returns and the file stays as it was.
			if (scrBitmap == null) return;
			try {
				// The bitmap is written back over the original file as a JPEG at quality 90;
				// opening the stream truncates the file before the new data goes in.
				OutputStream os = new FileOutputStream(file);
				try {
					scrBitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
					os.flush();
				} finally {
					os.close();
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}
}
