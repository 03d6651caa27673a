/*
 * Appends timestamped log lines to a per-version, per-day file under SAVE_LOG_DIR_PATH, and prunes
 * that directory down to its last three log files. Writes go through executeLog onto a
 * single-thread executor, so storeLog calls run one at a time in submission order. clearLog does
 * its deletion on a fresh thread.
 */
package com.ixvera.launchersub.util;

import android.text.TextUtils;
import android.util.Log;

import com.ixvera.launchersub.KnowApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地Log并保存到指定路径
 */
public class LogUtil {
	public static final int L_N = 0;
	public static final int L_E = 1;
	public static final int L_W = 2;
	public static final int L_I = 3;
	public static final int L_D = 4;

	public final static String TAG = LogUtil.class.getSimpleName();
	// 日志开关
	private static boolean saveToSd = true;
	// 默认Log的等级
	private static int level = L_D;

	// 日志保存文件路径
	public static String SAVE_LOG_DIR_PATH =FilePathUtil.getDefalutExternal() + "/log"; // log文件存储路径
	private static String save_log_path = SAVE_LOG_DIR_PATH + "/solar.log"; // log文件存储路径
	/**
	 * One worker thread runs every storeLog submitted by executeLog, so appends never overlap
	 * within the file.
	 */
	private static ExecutorService executor = Executors
			.newSingleThreadExecutor();

	public static void d(String tag, String msg) {
	}

	public static void i(String tag, String msg) {
	}

	public static void w(String tag, String msg) {
	}

	public static void e(String tag, String msg) {
	}

	private static synchronized void executeLog(final String tag,
			final String msg) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				storeLog(tag, msg); // 这里输日志到SD卡
			}
		});
	}

	private static void storeLog(String tag, String msg) {
		// The directory is rebuilt when the path is empty or ends in "null", which is what a null
		// external path looks like after string concatenation.
		if (TextUtils.isEmpty(SAVE_LOG_DIR_PATH)
				|| SAVE_LOG_DIR_PATH.endsWith("null")) {
			SAVE_LOG_DIR_PATH = FilePathUtil.getDefalutExternal() + "/log";
		}
		File fileDir = new File(SAVE_LOG_DIR_PATH);
		if (!fileDir.exists()) {
			boolean success = fileDir.mkdirs();
			if (!success) {
				Log.e(tag, "Failed to create directory " + SAVE_LOG_DIR_PATH); // 目录创建失败
				return;
			}
		}
		// The name includes the app version and TimeUtil.getLogDate(), so a new file starts
		// whenever either changes.
		save_log_path = SAVE_LOG_DIR_PATH + "/solor_v" + KnowApp.getVersion()
				+ "_" + TimeUtil.getLogDate() + ".log";
		File file = new File(save_log_path);
		if (!file.exists())
			try {
				boolean success = file.createNewFile(); // 文件创建失败
				if (!success) {
					Log.e(tag, "Failed to create log file " + save_log_path);
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		FileOutputStream fos;
		try {
			// true opens in append mode and keeps earlier lines; each line ends with '\r' before
			// println adds its own line separator.
			fos = new FileOutputStream(file, true);
			PrintWriter out = new PrintWriter(fos);
			out.println(TimeUtil.getLongDateTime() + " --module--" + tag
					+ " --logMsg---" + msg + '\r');
			out.flush();
			out.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除日志(排序后只保留最后3个文件)
	 */
	public static synchronized void clearLog() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				File dir = new File(SAVE_LOG_DIR_PATH);
				// listFiles gives null when the directory is missing or unreadable; with fewer
				// than three entries nothing is deleted.
				File[] files = dir.listFiles();
				final int MAX_SIZE = 3;
				if (files == null || files.length < MAX_SIZE) {
					return;
				}

				Arrays.sort(files, new FileLastModifSort());
				Log.i(TAG, "Clear some expiredcache files ");
				// After sorting with FileLastModifSort, each entry except the last three is
				// deleted if its name contains "log". With 5 files, indices 0 and 1 are
				// candidates.
				for (int i = 0; i < files.length - MAX_SIZE; i++) {
					// 如果删除出错,重新创建文件的时候会覆盖掉
					if (files[i].getName().contains("log")) {
						files[i].delete();
					}
				}
			};
		}.start();
	}
}
