/*
 * Uploads files over HTTP on one background thread, either whole or cut into 30 K pieces that are
 * sent one after another. A whole-file upload posts the file as multipart data and reports the uri
 * the server returns through UploadListener.finish. A split upload calls SplitFileUtil.split,
 * lists the pieces back from disk and sorts them by index. It pairs them with FileDbManager
 * records keyed by the piece prefix and skips pieces whose record says they were already sent, so
 * a repeated call picks up where an earlier one stopped. Progress goes to UploadListener.process
 * after each piece except the last, and every callback runs on the worker thread.
 */
package com.ixvera.launchersub.framework.file;

import android.text.TextUtils;
import android.util.Log;

import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.util.FilePathUtil;
import com.ixvera.launchersub.util.LogUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilesManager {
	private static final String TAG = FilesManager.class.getSimpleName();
	/**
	 * A single-thread executor, so queued uploads run one at a time in the order they were
	 * submitted.
	 */
	private ExecutorService executor = null;
	private static FilesManager instance = null;
	/**
	 * Size in K; SplitFileUtil.split multiplies it by 1024, so each piece holds 30720 bytes except
	 * the last.
	 */
	private static final int SPLIT_CAPACITY = 30;// 分割文件的大小
	/**
	 * Static, but assigned only in the constructor; the one-argument uploadSplitFile is reached
	 * through getInstance, so it is set by then.
	 */
	private static String SPLIT_PATH = null;

	private FilesManager() {
		executor = Executors.newSingleThreadExecutor();
		SPLIT_PATH = FilePathUtil.getDefalutExternal() + "/split/";
	}

	/**
	 * Lazy singleton; synchronized so concurrent first calls create only one instance and one
	 * executor.
	 */
	public static synchronized FilesManager getInstance() {
		if (null == instance) {
			instance = new FilesManager();
		}
		return instance;
	}

	/** 
	* 功能 :上传单个文件
	* @param uploadFilePath
	* @param uploadListener
	 */
	public void uploadSingleFile(final String uploadFilePath,
			final UploadListener uploadListener) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				File uploadFile = new File(uploadFilePath);
				// A missing file ends with NON_FILE before any request is made.
				if (!uploadFile.exists()) {
					if (null != uploadListener) {
						uploadListener.finish(UploadListener.NON_FILE, null);
					}
					return;
				}
				// The text after the last '/' becomes the multipart filename; a path with no '/'
				// gives lastIndexOf -1, so the whole path is used.
				String fileNameSuf = uploadFilePath.substring(uploadFilePath
						.lastIndexOf("/") + 1);
				// No query parameters for a whole file, so the URL ends at the bare '?'.
				String result = uploadFile(uploadFile, fileNameSuf, null);
				String uploadUri = parseUri(result);
				// parseUri gives null for no response, a non-JSON body or success false, and each
				// of these ends with UPLOAD_FAILED.
				if (TextUtils.isEmpty(uploadUri)) {
					if (null != uploadListener) {
						uploadListener.finish(UploadListener.UPLOAD_FAILED,
								null);
					}
					return;
				} else {
					if (null != uploadListener) {
						uploadListener.finish(UploadListener.OK, uploadUri);
					}
				}
			}
		};
		executor.execute(runnable);
	}

	/** 
	* 功能 :上传分割文件
	* @param uploadFilePath
	* @param uploadListener
	 */
	public void uploadSplitFile(final String uploadFilePath,
			UploadListener uploadListener) {
		uploadSplitFile(uploadFilePath, SPLIT_PATH, uploadListener);
	}

	/** 
	* 功能 :上传分割文件
	* @param uploadFilePath
	* @param splitFilePath 分割成功后的的存储路径
	* @param uploadListener
	 */
	public void uploadSplitFile(final String uploadFilePath,
			final String splitFilePath, final UploadListener uploadListener) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Only an empty path is checked here; a path to a missing file is caught by split,
				// which returns NON_FILE.
				if (TextUtils.isEmpty(uploadFilePath)) {
					if (null != uploadListener) {
						uploadListener.finish(UploadListener.NON_FILE, null);
					}
					return;
				}
				String fileNameSuf = uploadFilePath.substring(uploadFilePath
						.lastIndexOf("/") + 1);
				// The piece prefix carries the name and the byte length, e.g. "a.mp4" of 70000
				// bytes gives "a.mp4_70000_", so the pieces are "a.mp4_70000_0.split" and so on,
				// and a file of the same name but another length gets separate records.
				final String fileName = fileNameSuf + "_"
						+ new File(uploadFilePath).length() + "_";
				int state = SplitFileUtil.split(uploadFilePath, splitFilePath,
						fileName, SPLIT_CAPACITY);
				// Any state other than OK from split (NON_FILE or UNREAD_SDCARD) is passed
				// straight to the listener.
				if (UploadListener.OK != state) {
					if (null != uploadListener) {
						uploadListener.finish(state, null);
					}
					return;
				} else {
					// 分割成功
					File file = new File(splitFilePath);
					File[] splitFiles = file
							.listFiles(new FilenameFilter() {
								@Override
								public boolean accept(File dir, String filename) {
									File rr = new File(filename);
									String name = rr.toString();
									// Accepts only the prefix followed by digits and ".split", so
									// pieces of other files in the same folder are left out.
									return name.startsWith(fileName) && name.substring(fileName.length()).matches("\\d+\\.split");
								}

							});
					// piece order: x2.split before x10.split (same prefix, so the shorter name has the smaller index)
					Arrays.sort(splitFiles, new Comparator<File>() {
						@Override
						public int compare(File a, File b) {
							int byLength = a.getName().length() - b.getName().length();
							// Equal lengths fall back to lexicographic order, which matches
							// numeric order for digit runs of the same length, e.g. index 10
							// before 11.
							return byLength != 0 ? byLength : a.getName().compareTo(b.getName());
						}
					});
					int total = splitFiles.length;
					List<SplitModel> models = FileDbManager.getInstance(
							KnowApp.getContext()).queryFileRecord(fileName);
					// On the first run for this prefix, records for total pieces are inserted and
					// read back. On a repeated run the existing records are reused, and they carry
					// which pieces already went up.
					if (models.isEmpty()) {
						FileDbManager.getInstance(KnowApp.getContext())
								.batchInsert(fileName, total);
						models = FileDbManager.getInstance(KnowApp.getContext())
								.queryFileRecord(fileName);
					}
					for (int i = 0; i < total; i++) {
						Map<String, String> params = new HashMap<String, String>(
								4);
						// Each piece request sends the original name, the member code of the
						// logged-in user (empty when there is none) and a last-piece flag as query
						// parameters.
						params.put("isSplit", "true");
						params.put("fileName", fileNameSuf);
						if (null != KnowApp.getLoginModel()) {
							params.put("user_id", KnowApp.getLoginModel().getMemCode()
									+ "");
						} else {
							params.put("user_id", "");
						}
						if (i == total - 1) {
							params.put("isLast", "true");
						} else {
							params.put("isLast", "false");
						}
						// 依次上传分割文件
						Log.w(TAG, "文件名=" + splitFiles[i].getName());
						// The i-th record is paired with the i-th sorted piece, so the query must
						// return at least total records in piece order.
						SplitModel model = models.get(i);
						// 判断是否已经上传过了
						if (!model.uploadState) {
							// 未上传，开始上传
							String result = uploadFile(splitFiles[i],
									fileNameSuf, params);
							String uplodUri = parseUri(result);
							// A failed piece stops the loop with UPLOAD_SPLIT_FAILED. Records
							// already passed to update remain, so a later call goes on from this
							// piece.
							if (TextUtils.isEmpty(uplodUri)) {
								if (null != uploadListener) {
									uploadListener.finish(
											UploadListener.UPLOAD_SPLIT_FAILED,
											null);
								}
								return;
							} else {
								// 记录一个上传成功的文件
								if (total == (i + 1)) {
									if (null != uploadListener) {
										uploadListener.finish(UploadListener.OK,
												uplodUri);
									}
									// 已经上传完了，删除数据
									FileDbManager.getInstance(
											KnowApp.getContext()).delete(
											fileName);
									// 删除所有上传的数据
									for (int j = 0; j < total; j++) {
										splitFiles[j].delete();
									}
									return;
								} else {
									// 回调进度
									FileDbManager.getInstance(
											KnowApp.getContext()).update(model);
									if (null != uploadListener) {
										uploadListener.process(total, i + 1);
									}
								}
							}
						}
					}
				}
			}
		};
		executor.execute(runnable);
	}

	/**
	 * Posts the file as a single multipart/form-data part named "file1" and returns the response
	 * body as text. It returns null when params can't be encoded or when any step throws,
	 * including a non-success response read through getInputStream.
	 */
	private static String uploadFile(File uploadFile, String srcFileName,
			Map<String, String> params) {
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		String urlStr = "http://upload.example:8080/File_upload.do?";
		// Params travel in the query string after '?', not as form parts.
		if (params != null) {
			try {
				urlStr += encodeUrl(params);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}
		LogUtil.d("sys.out", "urlStr:" + urlStr);
		URL url;
		String result = null;
		HttpURLConnection con = null;
		DataOutputStream dos = null;
		FileInputStream fis = null;
		try {
			url = new URL(urlStr);
			con = (HttpURLConnection) url.openConnection();
			/* 允许Input、Output，不使用Cache */
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			/* 设置传送的method=POST */
			con.setRequestMethod("POST");
			/* 设置读取超时为25秒 */
			con.setReadTimeout(25 * 1000);
			/* 设置维持长连接 */
			con.setRequestProperty("Connection", "Keep-Alive");
			/* 设置文件字符集: */
			con.setRequestProperty("Charset", "UTF-8");
			/* 设置文件类型: */
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			dos = new DataOutputStream(
					con.getOutputStream());
			// Multipart framing: the opening boundary line, the part header, a blank line, the raw
			// file bytes, a CRLF, then the closing boundary with a trailing "--".
			dos.writeBytes(twoHyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\""
					+ srcFileName + "\"" + end);
			dos.writeBytes(end);
			fis = new FileInputStream(uploadFile);
			/* 设置每次写入1024bytes */
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			/* 从文件读取数据到缓冲区 */
			while ((length = fis.read(buffer)) != -1) {
				/* 将数据写入DataOutputStream中 */
				dos.write(buffer, 0, length);
			}
			dos.writeBytes(end);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			// fis and dos are closed here on success and again in finally; closeQuietly absorbs
			// any IOException from that second close.
			fis.close();
			dos.flush();
			/* 取得Response内容 */
			LogUtil.d("sys.out", "start 取得Response内容");
			InputStream is = con.getInputStream();
			LogUtil.d("sys.out", "end 取得Response内容");
			result = read(is);
			dos.close();
		} catch (Exception e) {
			Log.e(TAG, "上传失败" + e);
		} finally {
			closeQuietly(fis);
			closeQuietly(dos);
			if (null != con) {
				con.disconnect();
			}
		}
		return result;
	}

	/**
	 * Accepts null and only prints an IOException, so cleanup in finally never throws.
	 */
	private static void closeQuietly(Closeable c) {
		if (null != c) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds key=value pairs joined by '&', e.g. isSplit=true and isLast=false give
	 * "isSplit=true&isLast=false". Pairs follow the map's iteration order, values are UTF-8
	 * URL-encoded and keys are not, and an empty or null value yields "key=".
	 */
	private static String encodeUrl(Map<String, String> param)
			throws UnsupportedEncodingException {
		if (param == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : param.entrySet()) {
			sb.append(entry.getKey()).append("=");
			String value = entry.getValue();
			if (TextUtils.isEmpty(value)) {
				sb.append("");
			} else {
				sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			sb.append("&");
		}
		if (sb.length() > 0) {
			// remove the last '&'
			sb.deleteCharAt(sb.length() - 1);
		}
		String temp = sb.toString();
		Log.e(TAG, temp);
		return temp;
	}

	/**
	 * Joins lines without their line breaks, which is enough for the one JSON reply that parseUri
	 * reads.
	 */
	private static String read(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(in,
				"UTF-8"), 1000);
		for (String line = r.readLine(); line != null; line = r.readLine()) {
			sb.append(line);
		}
		in.close();
		String ret = sb.toString();
		Log.e(TAG, "网络返回数据：" + ret);
		return ret;
	}

	/** 
	* 功能 : 解析map返回json对象在路径
	* @param result
	* @return
	 */
	private static String parseUri(String result) {
		// Returns root[0].uri when success is true and root has items, the string "true" when root
		// is empty, and null for an empty reply, success false, a missing key or bad JSON.
		String uri = null;
		if (TextUtils.isEmpty(result)) {
			return uri;
		}
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.getBoolean("success")) {
				JSONArray jsonArr = jsonObj.getJSONArray("root");
				if (jsonArr.length() >= 1) {
					JSONObject contentObjBoard = jsonArr.getJSONObject(0);
					uri = contentObjBoard.getString("uri");
				} else {
					uri = "true";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri;
	}
}
