/*
 * Installs a process-wide default handler for uncaught exceptions that logs the stack trace,
 * appends it to a log file on external storage and then ends the process. getInstance creates the
 * single instance lazily, and its constructor registers it with Thread, so the handler takes
 * effect only after the first getInstance call. uncaughtException builds the trace text once and
 * hands it to saveException, and executeException runs after that write.
 */
package com.ixvera.launchersub.util;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class UncaughtException implements UncaughtExceptionHandler {
	private final static String TAG = UncaughtExceptionHandler.class.getSimpleName();
	/**
	 * Field initializers run before the constructor body, so this captures, weakly, the default
	 * handler that was installed before this one replaces it.
	 */
	private Reference<UncaughtExceptionHandler> uncaughtExceptionHandler = new WeakReference<UncaughtExceptionHandler>(
			Thread.getDefaultUncaughtExceptionHandler());
	private static UncaughtExceptionHandler instance;

	private UncaughtException() {
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Synchronized so concurrent first calls create and register only one instance.
	 */
	public synchronized static UncaughtExceptionHandler getInstance() {
		if (instance == null) {
			instance = new UncaughtException();
		}
		return instance;
	}

	/**
	 * 获取错误信息回调
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaughtException");
		ex.printStackTrace();
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		// Renders the trace into memory, decoded below with the platform default charset, so it
		// can be written to the file as text.
		PrintStream ps = new PrintStream(bs);
		ex.printStackTrace(ps);
		// 捕获的错误信息
		String result = new String(bs.toByteArray());
		String exContent = result;
		// The file write finishes before this returns. executeException then ends the process with
		// status 2 whenever ex is non-null.
		saveException(exContent);
		if (!executeException(ex)) {
			if (uncaughtExceptionHandler.get() != null) {
				uncaughtExceptionHandler.get().uncaughtException(thread, ex);
			}
		}

	}

	/**
	 * 有异常时退出进程
	 * 
	 * @param ex
	 * @return 始终为 true
	 */
	private boolean executeException(Throwable ex) {
		if (ex != null) {
			System.exit(2);
		}
		return true;
	}

	/**
	 * 保存错误信息到文件
	 * 
	 * @param exContent
	 */
	private void saveException(final String exContent) {
		new Thread() {
			@Override
			public void run() {
				// Nothing is written unless external storage is mounted and the log directory
				// exists or can be created.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡

					File fileDir = new File(LogUtil.SAVE_LOG_DIR_PATH);
					if (fileDir.exists() || fileDir.mkdirs()) {// 有文件存在或者文件夹创建成功
						File file = new File((new StringBuilder())
								.append(LogUtil.SAVE_LOG_DIR_PATH)
								.append("/solar.ex").toString());// 创建file文件
						if (!file.exists()) {
							try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						FileOutputStream fos;
						try {
							// Opens in append mode, so each crash adds a block to the same
							// solar.ex file, between start and end markers and stamped with
							// TimeUtil.getLongDateTime.
							fos = new FileOutputStream(file, true);
							PrintWriter out = new PrintWriter(fos);// 写入文件
							out.println("=======start======");
							out.println(TimeUtil.getLongDateTime() + "\r\n");
							out.println(exContent);
							out.println("========end=======");
							out.flush();
							out.close();
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						} catch(Exception e){
							e.printStackTrace();
						}

					}
				}

			};
		}.run();

	}

}
