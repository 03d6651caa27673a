/*
 * Resolves storage paths under the app's external directory, creates the directories it hands out,
 * and copies, sizes and downsamples files there. The directory getters and path builders start
 * from FilePathUtil.getDefalutExternal(). getFileByPath re-roots paths that carry a recognised
 * sdcard prefix onto FilePathUtil.getExternalSD(), and the getters rely on it to decide whether a
 * directory can be made. copyFile and downLoadFile stream bytes into place and report success as a
 * boolean instead of throwing, and both close their streams through closeStream. calcImageSize
 * picks between a downsampled JPEG re-encode and a plain copyFile by file size.
 */
package com.ixvera.launchersub.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class FileUtil {
	/**
	 * Chunk size for copyFile's read/write loop; each pass moves at most this many bytes.
	 */
	private static final int BUFFER_SIZE = 4096;

	/**
	 * 获取下载文件路径
	 * 
	 * @return
	 */
	public static String getLoadDir() {
		// Builds "<external>/file/" with a trailing separator, resolves it through getFileByPath
		// and creates it if missing. It returns the built string on success, and null when
		// getFileByPath gives null or mkdirs fails. The cache and vcard getters below follow the
		// same steps.
		StringBuilder buffer = new StringBuilder();
		buffer.append(FilePathUtil.getDefalutExternal()).append(File.separator)
				.append("file").append(File.separator);
		File storeDir = getFileByPath(buffer.toString());
		// exists() is checked first so an existing directory is accepted without mkdirs, which
		// returns false for a directory already present.
		if (storeDir != null && (storeDir.exists() || storeDir.mkdirs())) {
			return buffer.toString();
		}
		return null;
	}

	/**
	 * 获取缓存文件路径
	 * 
	 * @return
	 */
	public static String getLocalStorageCacheDir() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(FilePathUtil.getDefalutExternal()).append(File.separator)
				.append("cache").append(File.separator);
		File storeDir = getFileByPath(buffer.toString());
		if (storeDir != null && (storeDir.exists() || storeDir.mkdirs())) {
			return buffer.toString();
		}
		return null;
	}

	/**
	 * 获取联系人路径
	 * 
	 * @return
	 */
	public static String getLocalVcardDir() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(FilePathUtil.getDefalutExternal()).append(File.separator)
				.append("vcard").append(File.separator);
		File storeDir = getFileByPath(buffer.toString());
		if (storeDir != null && (storeDir.exists() || storeDir.mkdirs())) {
			return buffer.toString();
		}
		return null;
	}

	/**
	 * 获取本地url适用于保存公云存储的图片
	 * 
	 * @param url
	 * @return
	 */
	public static String getLocalUrl(String url) {
		String localUrl = "";
		if (TextUtils.isEmpty(url)) {
			localUrl = "";
		} else {
			// Drops the last path segment: for "img/2/a.png" the id is "img/2", giving
			// "<external>/img/2".
			String id = url.substring(0, url.lastIndexOf("/"));
			localUrl = FilePathUtil.getDefalutExternal() + "/" + id;
		}
		return localUrl;
	}

	/**
	 * 获取本地图片存储路径
	 * 
	 * @param url
	 * @return
	 */
	public static String getLocalFilePath(String url) {
		return FilePathUtil.getDefalutExternal() + "/" + url;
	}

	/**
	 * 存放发传递过来的自定义的图片
	 */
	public static String getOtherImagePath(String url) {
		// The name comes from String.hashCode, so the same url always maps to the same file, and a
		// negative hash gives a name like "-42.png".
		String imgName = String.valueOf(url.hashCode()) + ".png";
		return FilePathUtil.getDefalutExternal() + "/other/image/" + imgName;

	}

	/**
	 * 存放其他的自定义文件
	 */
	public static String getOtherFilePath(String url) {
		// Same hashing as getOtherImagePath but with no extension, under other/files.
		String fileName = String.valueOf(url.hashCode());
		return FilePathUtil.getDefalutExternal() + "/other/files/" + fileName;
	}

	public static String getLocalDownLoadDir(String str) {
		// An empty name gives null instead of the bare external root.
		return StringUtil.isEmpty(str) ? null : FilePathUtil
				.getDefalutExternal() + File.separator + str;
	}

	public static File getFileByPath(String path) {
		File filePath = null;
		boolean isExistPath = false;
		int pathSubIndex = 0;

		// Backslashes become '/' first so the prefix checks below also match Windows-style
		// separators.
		path = path.replaceAll("\\\\", "/");

		// The prefixes come from string resources, so KnowApp's context must be available; a match
		// records how many leading characters to strip (7 or 11) before re-rooting.
		if (path.indexOf(KnowApp.getContext().getString(R.string._sdcard)) == 0) {
			isExistPath = true;
			pathSubIndex = 7;
		} else if (path.indexOf(KnowApp.getContext().getString(R.string._mnt_sdcard)) == 0) {
			isExistPath = true;
			pathSubIndex = 11;
		}

		// A prefixed path is re-rooted only when storage is mounted or on the emulator; otherwise
		// filePath stays null and callers such as getLoadDir return null.
		if (isExistPath) {
			if (isExistSdcard()) {
				File sdcard = new File(FilePathUtil.getExternalSD());
				String subPath = path.substring(pathSubIndex);
				filePath = new File(sdcard, subPath);
			} else if (isEmulator()) {
				File sdcard = new File(FilePathUtil.getExternalSD());
				String subPath = path.substring(pathSubIndex);
				filePath = new File(sdcard, subPath);
			}
		} else {
			// Paths without a recognised prefix are used exactly as given.
			filePath = new File(path);
		}

		return filePath;
	}

	/**
	 * The emulator counts as having storage whatever its state; on a device only MEDIA_MOUNTED
	 * counts, so read-only media reports false.
	 */
	public static boolean isExistSdcard() {
		// 存在SD卡
		return isEmulator() ? true : Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Matches only the exact model string "sdk".
	 */
	public static boolean isEmulator() {
		// 模拟器
		return Build.MODEL.equals("sdk");
	}

	/**
	 * 在filePath建立一个文件，并向文件里面写数据
	 */
	public static boolean downLoadFile(String filePath, InputStream input) {
		// Copies the stream one byte per read into filePath, truncating any existing file, and
		// returns true only when end of stream is reached. input is closed on every path, even
		// when the output cannot be opened, so the caller must not reuse it.
		boolean isSucc = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			closeStream(input);
			return isSucc;
		}

		try {
			while (true) {
				int i = input.read();
				if (i == -1) {
					break;
				}
				fos.write(i);
			}
			isSucc = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(fos);
			closeStream(input);
		}
		return isSucc;
	}

	public static boolean copyFileByUrl(String src, String des) {
		// src is a full path while des is relative to the external directory: des "a/b.png"
		// becomes "<external>/a/b.png".
		return copyFile(new File(src), new File(FilePathUtil
				.getDefalutExternal()
				+ "/" + des));
	}

	public static boolean copyFile(final File src, final File des) {
		// Returns false for a null argument, a missing source, a parent that cannot be made or a
		// destination that cannot be created. Otherwise the source is written over the
		// destination, replacing its old content.
		boolean isSuc = false;
		if (src != null && des != null) {
			if (src.exists()) {
				// Parent directories are made first because createNewFile fails when the parent is
				// absent.
				if (!des.exists()) {
					File file = des.getParentFile();
					if (!file.exists()) {
						boolean isSucc = file.mkdirs();
						if (!isSucc) {
							return isSuc;
						}
					}
					try {
						des.createNewFile();
					} catch (Exception e) {
						return isSuc;
					}
				}

				FileInputStream fileInput = null;
				FileOutputStream fileOutput = null;
				try {
					fileInput = new FileInputStream(src);
					fileOutput = new FileOutputStream(des);

					byte[] buf = new byte[BUFFER_SIZE];
					int len = 0;
					// len may be smaller than BUFFER_SIZE on the last read, so only the first len
					// bytes are written.
					while ((len = fileInput.read(buf)) != -1) {
						fileOutput.write(buf, 0, len);
					}
					fileOutput.flush();
					isSuc = true;
				} catch (Exception e) {
					// do nothing
				} finally {
					FileUtil.closeStream(fileInput);
					FileUtil.closeStream(fileOutput);
				}

			}
		}
		return isSuc;
	}

	public static boolean closeStream(final Closeable beCloseStream) {
		// A null stream counts as closed, so finally blocks can pass streams that never opened;
		// only an IOException from close gives false.
		boolean isSucClose = true;
		if (null != beCloseStream) {
			try {
				beCloseStream.close();
			} catch (IOException e) {
				isSucClose = false;
			}
		}

		return isSucClose;
	}

	/**
	 * Sizes use 1024-based units with two decimals; a missing file reports "0K".
	 */
	public static String getFileSize(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return "0K";
		} else {
			long fileS = file.length();
			String fileSizeString = "";
			DecimalFormat df = new DecimalFormat("#.00");
			// Values under 1 MiB are shown in K, under 1 GiB in M, and anything larger in G;
			// 1024*1024*1024 is 1073741824, still within int range. Example: 1536 bytes gives 1.5,
			// shown as "1.50K".
			if (fileS < 1024 * 1024)
				fileSizeString = df.format((double) fileS / 1024) + "K";
			else if (fileS < 1024 * 1024 * 1024)
				fileSizeString = df.format((double) fileS / (1024 * 1024))
						+ "M";
			else
				fileSizeString = df.format((double) fileS
						/ (1024 * 1024 * 1024))
						+ "G";
			// "#.00" prints no leading zero, so 512 bytes gives ".50K". Files of 0 to 5 bytes
			// round to ".00K" and are reported as "0K".
			if (fileSizeString.equals(".00K"))
				fileSizeString = "0K";
			return fileSizeString;
		}
	}

	/**
	 * Android4.4的contentUri转换成文件路径
	 * 
	 * @param context
	 *            上下文
	 * @param uri
	 *            图片的contentUri
	 * @return 返回文件路径
	 */
	public static String contentUriToPath(Context context, Uri uri) {
		String filePath;
		Cursor c = null;
		// With an empty cursor, uri.toString() is returned unchanged.
		c = context.getContentResolver().query(uri, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			// When the provider has no "_data" column, getColumnIndex gives -1 and the uri string
			// is returned; only the first row is read.
			int dataIndex = c.getColumnIndex("_data");
			filePath = dataIndex >= 0 ? c.getString(dataIndex) : uri.toString();
		} else {
			filePath = uri.toString();
		}
		if (c != null) {
			c.close();
		}
		return filePath;
	}

	/**
	 * Files up to 150 KiB are copied unchanged. Larger ones are decoded with a sample size and
	 * re-encoded as JPEG at quality 90, whatever desPath's extension.
	 */
	public static void calcImageSize(String imgSrc, String desPath) {
		// compress file size!
		// 超过150K的图片按比例压缩，否则直接复制
		if (TextUtils.isEmpty(imgSrc) || TextUtils.isEmpty(desPath)) {
			return;
		}
		File file = new File(imgSrc);
		if (file.exists()) {
			final long MAX_SIZE = 150 * 1024;
			long fileSize = file.length();
			LogUtil.e("CameraUtil", "Image size=" + fileSize);
			if (fileSize > MAX_SIZE) {
				// calc ratio
				final BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getPath(), opts);
				// fileSize / MAX_SIZE is long division, so the ratio is a whole number. Example:
				// 716800 / 153600 = 4, sqrt(3.9) ≈ 1.97 rounds to 2 (half width and height);
				// 307200 bytes gives 2, and sqrt(1.9) ≈ 1.38 rounds to 1, full size.
				float ratio = fileSize / MAX_SIZE;
				LogUtil.e("CameraUtil", "Image ratio=" + ratio);
				opts.inSampleSize = (int) Math.round(Math.sqrt(ratio - 0.1f));
				LogUtil.e("CameraUtil", "opts.inSampleSize:" + opts.inSampleSize);
				opts.inJustDecodeBounds = false;
				Bitmap cropBmp = BitmapFactory.decodeFile(file.getPath(), opts);
				// decodeFile returns null for data it cannot decode, and then nothing is written.
				if (cropBmp == null) return;

				try {
					File f = new File(desPath);
					if (!f.exists()) {
						File file1 = f.getParentFile();
						if (!file1.exists()) {
							file1.mkdirs();
						}
						// An existing desPath is overwritten; a missing one is created first, and
						// the method stops if that fails.
						if (!f.createNewFile()) {
							return;
						}
					}
					OutputStream outStream = new FileOutputStream(f);
					try {
						cropBmp.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
						outStream.flush();
					} finally {
						outStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				copyFile(file, new File(desPath));
			}
		}
	}

}
