/*
 * Downloads one URL into a ".temp" file, resuming from that file's current length with an HTTP
 * Range request, and renames it to the final name once its length equals the size from getUrlSize.
 * During the copy a second thread sends totalSize and the position to the listener's process
 * method. Results reach listener.finish as 1 with the final path, 7 when cancelled before the size
 * matches, and 6 for other failures; the finally block closes the streams and removes the task
 * from DownManager.mRunMap.
 */
package com.ixvera.launchersub.framework.file;

import android.text.TextUtils;

import com.ixvera.launchersub.common.Constants;
import com.ixvera.launchersub.framework.net.HttpRequest;
import com.ixvera.launchersub.util.FilePathUtil;
import com.ixvera.launchersub.util.FileUtil;
import com.ixvera.launchersub.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownRunnable implements Runnable {

    /**
     * Volatile because cancelDownload writes it from another thread while the copy loop and the
     * progress thread read it.
     */
    private volatile boolean running = true;
    private UploadListener listener;
    private String url;
    private String version;
    private String savePath;
    public static final int BYTE_SIZE = 8192;
    private long totalSize;
    private long downLoadFilePosition;
    private Thread refreshThread;
    private static final String TAG = DownRunnable.class.getSimpleName();

    /**
     * Waits 300 ms before each report, so the first progress call comes 300 ms after copying
     * starts; it ends when running turns false or downFile interrupts it.
     */
    private Runnable refreshUI = new Runnable() {
        @Override
        public void run() {
            while (running) {
                synchronized (url) {
                    try {
                        Thread.sleep(300);
                        if (listener != null) {
                            listener.process(totalSize, downLoadFilePosition);
                        }
                    } catch (InterruptedException e) {
                        LogUtil.d(TAG, "InterruptedException");
                        return;
                    }
                }
            }
        }
    };

    public DownRunnable(String version, String url, UploadListener listener) {
        super();
        this.version = version;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        downFile();
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * 下载文件
     */
    public void downFile() {

        // key under which DownManager registered this task, before url gets prefixed
        String taskKey = url;
        RandomAccessFile file = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            if (TextUtils.isEmpty(url)) {
                LogUtil.w(TAG, "下载地址为空");
                if (listener != null) {
                    listener.finish(6, "下载地址为空");
                }
                return;
            }
            String fileName = null;
            // With a version the URL is used as given and the file is named from
            // Constants.app_name plus the version plus ".apk"; without one the URL is a relative
            // path whose last segment names the file and which gets a fixed base address
            // prepended.
            if (!TextUtils.isEmpty(version)) {
                fileName = Constants.app_name + version + ".apk";
                savePath = FilePathUtil.getDefalutExternal();
            } else {
                // Any segment exactly equal to "..", split on / or \, rejects the path:
                // "apps/../x.apk" fails while "a..b/x.apk" passes.
                if (hasParentSegment(url)) {
                    LogUtil.w(TAG, "下载地址无效");
                    if (listener != null) {
                        listener.finish(6, "下载地址无效");
                    }
                    return;
                }
                // For "apps/tool.apk" this gives "tool.apk"; with no slash lastIndexOf returns -1
                // and the whole string is kept.
                fileName = url.substring(url.lastIndexOf("/") + 1);
                savePath = FileUtil.getLocalUrl(url);
                url = "http://downloads.example:8080/" + url;
            }
            File downloadFile = new File(savePath + "/" + fileName + ".temp");
            if (!downloadFile.exists()) {
                File parentFile = downloadFile.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                boolean create = downloadFile.createNewFile();
                if (!create) {
                    if (listener != null) {
                        listener.finish(6, "创建文件失败");
                    }
                    return;
                }
            }
            // The temp file's existing length is the resume offset, 0 for a new file.
            downLoadFilePosition = downloadFile.length();
            // 获取网路文件大小
            totalSize = getUrlSize(url);
            LogUtil.w(TAG, "netSize=" + totalSize);
            // getUrlSize returns -2 for a malformed URL; -1 comes from
            // HttpRequest.getFileSizeAtURL.
            if (-1 == totalSize || -2 == totalSize) {// 文件不存在或者异常
                if (listener != null) {
                    listener.finish(6, null);
                }
                return;
            }

            // Three cases: a shorter temp file resumes, an equal one is only renamed, and a longer
            // one fails with code 6 and is left in place.
            if (downLoadFilePosition < totalSize) {
                // 本地文件不完整
                LogUtil.i(TAG, "本地文件大小" + downLoadFilePosition);
                URL downUrl = new URL(url);
                conn = (HttpURLConnection) downUrl.openConnection();
                conn.setDoInput(true);
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(40 * 1000);
                conn.setRequestProperty("Connection", "Keep-Alive");
                // With 4096 bytes already on disk this asks for "bytes=4096-", and the body is
                // written from the same offset after the seek.
                conn.setRequestProperty("RANGE", "bytes=" + downLoadFilePosition + "-");
                conn.connect();

                is = conn.getInputStream();
                if (is == null) {
                    LogUtil.w(TAG, "无法与服务器创建输入流,下载失败");
                    return;
                }
                file = new RandomAccessFile(downloadFile, "rw");
                file.seek(downLoadFilePosition);

                byte[] buffer = new byte[BYTE_SIZE];
                int offset = 0;
                refreshThread = new Thread(refreshUI);
                refreshThread.start();

                // running is checked before each read and after each write, so a cancel lets at
                // most one more buffer of up to 8192 bytes reach the file.
                while (running && (offset = is.read(buffer)) != -1) {
                    file.write(buffer, 0, offset);
                    downLoadFilePosition += offset;
                    if (!running) {
                        LogUtil.d(TAG, "下载停止=");
                        break;
                    }
                }
                if (refreshThread != null && refreshThread.isAlive()) {
                    refreshThread.interrupt();
                }

                // Only an exact size match counts as done; with totalSize 10000 and a cancel at
                // 8192 bytes the result is code 7, while an early end of stream with running still
                // true gives 6.
                if (downLoadFilePosition == totalSize) {
                    // 下载完成，修改文件名字
                    LogUtil.i(TAG, "文件已下载完.");
                    File newPath = new File(savePath + "/" + fileName);
                    downloadFile.renameTo(newPath);
                    downloadFile.delete();
                    if (listener != null) {
                        listener.finish(1, newPath.getPath());
                    }
                } else {
                    LogUtil.i(TAG, "下载出错了,文件大小出错");
                    if (listener != null) {
                        listener.finish(running ? 6 : 7, null);
                    }
                }
                running = false;

            } else if (downLoadFilePosition == totalSize) {
                // 下载完成，修改文件名字
                LogUtil.i(TAG, "文件已下载完.");
                File newPath = new File(savePath + "/" + fileName);
                downloadFile.renameTo(newPath);
                downloadFile.delete();
                if (listener != null) {
                    listener.finish(1, newPath.getPath());
                }
            } else {
                LogUtil.i(TAG, "下载出错了,文件大小出错");
                if (listener != null) {
                    listener.finish(6, null);
                }
            }
        } catch (Exception e) {
            // Any exception, including a read timeout, reports code 6 and clears running so the
            // progress loop stops.
            e.printStackTrace();
            LogUtil.i(TAG, "下载出错了" + e.getMessage());
            running = false;
            if (listener != null) {
                listener.finish(6, null);
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (refreshThread != null && refreshThread.isAlive()) {
                refreshThread.interrupt();
            }
            // Removes by the key captured at the start, because url may since have gained the base
            // address prefix and no longer match the map key.
            DownManager.mRunMap.remove(taskKey);
        }
    }

    private static boolean hasParentSegment(String path) {
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取网络文件大小
     */
    public static long getUrlSize(String url) {
        // Any size other than the -2 set for a malformed URL is passed through from
        // HttpRequest.getFileSizeAtURL unchanged.
        long size = 0;
        try {
            URL targetUrl = new URL(url);
            size = HttpRequest.getFileSizeAtURL(targetUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            size = -2;
        }
        return size;
    }

}
