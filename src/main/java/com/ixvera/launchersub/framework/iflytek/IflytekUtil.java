package com.ixvera.launchersub.framework.iflytek;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvera.launchersub.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Checks for the speech engine package and installs the engine apk shipped in the assets.
 */
public class IflytekUtil {

	public static boolean checkSpeechServiceInstall(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Copies the asset apk into dir (the external cache, or the cache, when dir is empty) and
	 * opens the system installer on it. Returns true when the installer was started.
	 */
	public static boolean processInstall(Context context, String dir, String assetApk) {
		File folder;
		if (!TextUtils.isEmpty(dir)) {
			folder = new File(dir);
		} else {
			folder = context.getExternalCacheDir();
			if (folder == null) {
				folder = context.getCacheDir();
			}
		}
		folder.mkdirs();
		File apk = new File(folder, new File(assetApk).getName());
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(assetApk);
			out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			apk.setReadable(true, false);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			FileUtil.closeStream(in);
			FileUtil.closeStream(out);
		}
	}
}
