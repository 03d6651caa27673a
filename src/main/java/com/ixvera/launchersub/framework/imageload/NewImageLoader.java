/*
 * Loads images and files by URL through three levels: an in-memory map of weakly held bitmaps,
 * files on local storage, and the network. A lazily created singleton owns that map, a
 * local-storage helper and a five-thread pool. The public entry points check the cheaper levels
 * first and hand slower work to the pool. Results come back through VideoCallBack or
 * ImageCallback, or through a Handler bound to the caller's thread, which updates an ImageView
 * only if its tag still matches the requested id. Bitmaps found locally or downloaded are put back
 * into the memory map so later calls hit it first, while loader(String) and downloadImage block
 * the caller instead.
 */
package com.ixvera.launchersub.framework.imageload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixvera.launchersub.framework.file.DownManager;
import com.ixvera.launchersub.framework.file.UploadListener;
import com.ixvera.launchersub.framework.net.ImageCallback;
import com.ixvera.launchersub.framework.net.VideoCallBack;
import com.ixvera.launchersub.util.FilePathUtil;
import com.ixvera.launchersub.util.FileUtil;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.StringUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewImageLoader {
    protected static final String TAG = ImageLoader.class.getSimpleName();
    /**
     * Holds the single instance, which in the code shown is set only by getInstance.
     */
    public static NewImageLoader mImageLoader;

    /**
     * Each call returns a new random String, so every lock built from it is a distinct object not
     * shared with any other lock.
     */
    private static synchronized Object getLock() {
        return UUID.randomUUID().toString();
    }

    /**
     * Guards the memory-cache check and task submission in loadImage and the asynchronous loader;
     * it is not held while the background tasks run.
     */
    private static final Object IMAGE_LOCK = getLock();

    /**
     * Guards the synchronous loader(String) for its whole run, network download included, so
     * synchronous loads run one at a time without blocking the IMAGE_LOCK paths.
     */
    private static final Object LOCAL_LOCK = getLock();

    /**
     * Maps a URL, or a photoId_contactId key, to a bitmap. Values are weak references, so the
     * garbage collector can reclaim a bitmap, and a hit needs both an entry and a referent that
     * has not been cleared. get and put are synchronized on the map because pool threads write
     * while callers read. Entries are only overwritten, never removed.
     */
    private HashMap<String, WeakReference<Bitmap>> imageCache = new HashMap<String, WeakReference<Bitmap>>() {
        @Override
        public synchronized WeakReference<Bitmap> get(Object key) {
            return super.get(key);
        }

        @Override
        public synchronized WeakReference<Bitmap> put(String key, WeakReference<Bitmap> value) {
            return super.put(key, value);
        }
    };
    /**
     * Reads and writes bitmaps on local storage; getLocalImage is given file paths, while getImage
     * and saveBmpToSd are given the URL.
     */
    private ImageCacheLocal imageCacheLocal = new ImageCacheLocal();

    /**
     * Five worker threads run every background load, and further submissions wait in the queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    private NewImageLoader() {
    }

    /**
     * Creates the instance lazily under the class lock, so two threads can't each build one.
     */
    public synchronized static NewImageLoader getInstance() {
        if (mImageLoader == null) {
            mImageLoader = new NewImageLoader();
        }
        return mImageLoader;
    }

    /**
     * shutdownNow interrupts running tasks and discards queued ones. After this, execute throws
     * RejectedExecutionException, which loadImage and the asynchronous loader catch, while the
     * download methods let it propagate.
     */
    public void stop() {
        executor.shutdownNow();
    }

    /**
     * Resolves a URL to a local file and reports it through callBack. A URL already under the
     * default external directory is passed back unchanged as success. An empty URL fails with a
     * message in place of a path, and an existing mapped file is reported at once on the caller's
     * thread. Otherwise DownManager downloads it, and finish maps state OK to success. If the
     * mapped path is empty, no callback is made.
     */
    public void loaderFile(final String url, final VideoCallBack callBack) {
        if(url != null && url.startsWith(FilePathUtil.getDefalutExternal())) {
            callBack.VideoLoaded(true, url);
            return;
        }
        if (StringUtil.isEmpty(url)) {
            callBack.VideoLoaded(false, "key is null");
        }
        else {
            final String filePath = FileUtil.getLocalFilePath(url);
            LogUtil.d(TAG, "开始下载文件");
            if (!StringUtil.isEmpty(filePath)) {
                final File file = new File(filePath);
                if (file.exists()) {
                    LogUtil.d(TAG, "本地目录找到该文件");
                    callBack.VideoLoaded(true, filePath);
                }else {
                    // This only starts the download; the callback comes later from DownManager's
                    // finish, not from this thread.
                    executor.execute(new Runnable() {

                        @Override
                        public void run() {
                            DownManager.getInstance().startDown(url, new UploadListener() {
                                @Override
                                public void process(long total, long current) {
                                }

                                @Override
                                public void finish(int state, String path) {
                                    callBack.VideoLoaded(state == UploadListener.OK, path);
                                }
                            });
                        }
                    });
                }
            }
        }
    }
    /**
     * After a background attempt, the callback receives whether the download succeeded and the
     * target path. An empty mapped path produces no callback at
     * all.
     */
    public void downOtherFile(final String url, final VideoCallBack callBack) {
        // An empty URL fails at once on the caller's thread, with a message in place of a path.
        if (StringUtil.isEmpty(url)) {
            callBack.VideoLoaded(false, "key is null");
        }
        else {
            final String filePath = FileUtil.getOtherFilePath(url);
            LogUtil.d(TAG, "开始下载文件");
            if (!StringUtil.isEmpty(filePath)) {
                final File file = new File(filePath);
                // An existing file counts as a complete download, which is why failed attempts
                // below delete their file.
                if (file.exists()) {
                    LogUtil.d(TAG, "本地目录找到该文件");
                    callBack.VideoLoaded(true, filePath);
                }else {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            boolean ok = false;
                            HttpURLConnection conn = null;
                            InputStream is = null;
                            FileOutputStream ops = null;
                            try{
                                LogUtil.i(TAG, "请求图片地址="+url);
                                URL myurl=new URL(url);
                                // setUseCaches(false) sends each request to the server instead of
                                // serving it from an HTTP response cache.
                                conn=(HttpURLConnection)myurl.openConnection();
                                conn.setDoInput(true);
                                conn.setUseCaches(false);
                                conn.connect();
                                is = conn.getInputStream();
                                File storeDir = new File(filePath);

                                // Creates any missing parent directories and an empty target file.
                                // If createNewFile reports failure, the task returns before the
                                // callback, so the caller hears nothing, though the finally block
                                // still closes the stream and the connection.
                                if (!storeDir.exists()) {
                                    File parentFile = storeDir.getParentFile();
                                    if (!parentFile.exists()) {
                                        parentFile.mkdirs();
                                    }
                                    if (!storeDir.createNewFile()) {
                                        return;
                                    }
                                }

                                // Copies the response in 5 × 1024 = 5120-byte chunks. read returns
                                // -1 at end of stream and may fill less than the buffer, hence
                                // write(block, 0, len).
                                byte[] block = new byte[5 * 1024];
                                ops = new FileOutputStream(storeDir);
                                int len;
                                while (true) {
                                    len = is.read(block);
                                    if (len == -1) {
                                        break;
                                    }
                                    ops.write(block, 0, len);
                                }
                                // On success the streams are closed here. They are closed again
                                // quietly in finally, and that second close is what releases them
                                // when an exception skips these lines.
                                ops.flush();
                                ops.close();
                                is.close();
                                ok = true;
                            }catch (Exception e) {
                                LogUtil.i(TAG, "请求图片地址出错="+e.getMessage());
                            } finally {
                                closeQuietly(ops);
                                closeQuietly(is);
                                if (conn != null) {
                                    conn.disconnect();
                                }
                            }
                            // Removes a partial or empty file so the exists() check does not later
                            // report it as downloaded.
                            if (!ok) {
                                new File(filePath).delete();
                            }
                            // Runs on the pool thread, not the caller's.
                            callBack.VideoLoaded(ok, filePath);
                        }
                    });
                }
            }
        }

    }

    public void downOtherImage(final String url, final VideoCallBack callBack) {
        if (StringUtil.isEmpty(url)) {
            callBack.VideoLoaded(false, "key is null");
        }
        else {
            // Same contract as downOtherFile, but the download is decoded into a Bitmap and stored
            // re-encoded as PNG rather than as the server's bytes.
            final String filePath = FileUtil.getOtherImagePath(url);
            LogUtil.d(TAG, "开始下载文件");
            if (!StringUtil.isEmpty(filePath)) {
                final File file = new File(filePath);
                if (file.exists()) {
                    LogUtil.d(TAG, "本地目录找到该文件");
                    callBack.VideoLoaded(true, filePath);
                }else {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            boolean ok = false;
                            try {
                                File storeDir = new File(filePath);
                                if (!storeDir.exists()) {
                                    File parentFile = storeDir.getParentFile();
                                    if (!parentFile.exists()) {
                                        parentFile.mkdirs();
                                    }
                                    if (!storeDir.createNewFile()) {
                                        return;
                                    }
                                }
                                // The output file is opened before downloading, so a failed
                                // download leaves an empty file, which the !ok branch deletes.
                                FileOutputStream ops = new FileOutputStream(storeDir);
                                Bitmap bitmap = downloadImage(url);
                                try {
                                    // downloadImage returns null when the request fails
                                    if (bitmap != null) {
                                        // PNG is lossless, so the quality argument 100 does not
                                        // change the output.
                                        bitmap.compress(Bitmap.CompressFormat.PNG,100,ops);
                                    }

                                    ops.flush();
                                } finally {
                                    ops.close();
                                }
                                // Success requires a decoded bitmap; a file that was opened but
                                // got nothing written still counts as failure.
                                ok = bitmap != null;
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (!ok) {
                                new File(filePath).delete();
                            }
                            callBack.VideoLoaded(ok, filePath);
                        }
                    });
                }
            }
        }

    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called on a thread that
     * has one, normally the UI thread. The view's tag must hold a Long. A bitmap is applied only
     * if the tag still equals id when the message arrives, so a view reused for another item
     * ignores a late result. A failed download produces no update.
     */
    public void loadOtherImage(final ImageView imageView, String url, final long id) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (id == (Long) imageView.getTag() && msg.obj != null) {
                    imageView.setImageBitmap((Bitmap) msg.obj);
                }
            }
        };

        downOtherImage(url, new VideoCallBack() {
            @Override
            public void VideoLoaded(boolean isSuc, String filePath) {
                if(isSuc) {
                    // This runs on the caller's thread when the file already exists, otherwise on
                    // a pool thread; either way only the decoded Bitmap crosses to the Handler.
                    Bitmap bmp = imageCacheLocal.getLocalImage(filePath);
                    if(bmp != null) {
                        // 发送消息
                        Message message = handler.obtainMessage(0, bmp);
                        // 发送消息
                        handler.sendMessage(message);
                    } else {
                        // This loader's own copy is dropped, so the next load fetches it again.
                        new File(filePath).delete();
                    }
                }
            }
        });
    }

    /**
     * A defaultImg of 0 means no fallback resource.
     */
    public void loadImage(ImageView imageView, String url, int id) {
        loadImage(imageView, url, id, null, 0);
    }

    public void loadImage(ImageView imageView, String url, int id, int defaultImg) {
        loadImage(imageView, url, id, null, defaultImg);
    }

    public void loadImage(ImageView imageView, String url, int id, ImageCallback imagecallback) {
        loadImage(imageView, url, id, imagecallback, 0);
    }

    /**
     * As in loadOtherImage, the Handler delivers results on the caller's Looper. With an
     * imagecallback, every result goes to it, null included, and the view is left alone. Without
     * one, the tag must be an Integer. The bitmap is set when the tag matches id and the bitmap is
     * non-null; otherwise defaultImg is shown if non-zero, and that also happens for a view whose
     * tag has moved on.
     */
    public void loadImage(final ImageView imageView, final String url, final int id, final ImageCallback imagecallback, final int defaultImg) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (imagecallback != null) {
                    imagecallback.imageLoaded((Bitmap) msg.obj, imageView, id);
                } else {
                    if (id == (Integer) imageView.getTag() && msg.obj != null) {
                        imageView.setImageBitmap((Bitmap) msg.obj);
                    }
                    else if(defaultImg != 0){
                        imageView.setImageResource(defaultImg);
                    }
                }
            }
        };

        // An empty URL still goes through the handler, so the callback or the default image is
        // applied by a later message rather than inline.
        if (StringUtil.isEmpty(url)) {
            // 发送消息
            Message message = handler.obtainMessage(0, null);
            // 发送消息
            handler.sendMessage(message);
            return;
        }

        // Files already under the default external directory are decoded on the caller's thread
        // without using the pool. A failed decode stores a reference to null, which later lookups
        // treat as a miss.
        if(url.startsWith(FilePathUtil.getDefalutExternal())) {
            Bitmap bmp = imageCacheLocal.getLocalImage(url);
            imageCache.put(url, new WeakReference<Bitmap>(bmp));
            // 发送消息
            Message message = handler.obtainMessage(0, bmp);
            // 发送消息
            handler.sendMessage(message);
            return;
        }

        // The lock covers only the memory check and the submission, so two calls for the same URL
        // can both miss and both start a load.
        synchronized (IMAGE_LOCK) {
            Bitmap tempBmp = null;
            Bitmap avatarBmp = null;
            // get is called twice. The entry can only be overwritten in between, never removed, so
            // the second call is non-null, but its referent may be cleared, which the next check
            // catches.
            if (imageCache.get(url) != null) {
                avatarBmp = imageCache.get(url).get();
            }
            if (avatarBmp != null) {
                tempBmp = avatarBmp;
                // 发送消息
                Message message = handler.obtainMessage(0, tempBmp);
                // 发送消息
                handler.sendMessage(message);
                return;
            }

            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Tries the local file the URL maps to before going to the network.
                        String filePath = FileUtil.getLocalFilePath(url);
                        Bitmap tempBmp = imageCacheLocal.getLocalImage(filePath);
                        if(tempBmp != null) {
                            LogUtil.i(TAG, "查找到本地图片");

                            imageCache.put(url, new WeakReference<Bitmap>(
                                    tempBmp));
                            // 发送消息
                            Message message = handler.obtainMessage(0, tempBmp);
                            // 发送消息
                            handler.sendMessage(message);
                        }else{
                            LogUtil.d("sys.out1", "download.image." + url);
                            DownManager.getInstance().startDown(url, new UploadListener() {

                                @Override
                                public void process(long total, long current) {

                                }

                                @Override
                                public void finish(int state, String uploadUri) {
                                    // Only state 1 counts as success. On any other state nothing
                                    // is posted, so the view keeps its current image and the
                                    // imagecallback is not called.
                                    if(state == 1) {
                                        Bitmap bmp = imageCacheLocal.getLocalImage(uploadUri);
                                        imageCache.put(url, new WeakReference<Bitmap>(bmp));
                                        Message message = handler.obtainMessage(0, bmp);
                                        handler.sendMessage(message);
                                    }
                                }
                            });
                        }
                    }
                });

            } catch (Exception e) {
            }
        }
    }

    /**
     * On a memory hit the bitmap is returned at once. On a miss it returns null, and the result,
     * possibly null, arrives later through imagecallback on the caller's Looper thread.
     * imagecallback must then be non-null, because the handler calls it without a check. A
     * RejectedExecutionException from a stopped pool also yields null, with no later callback.
     */
    public Bitmap loader(final ImageView imageView, final String photoUrl,
                         final long id, final ImageCallback imagecallback) {
        synchronized (IMAGE_LOCK) {
            Bitmap tempBmp = null;
            Bitmap avatarBmp = null;
            if (imageCache.get(photoUrl) != null) {
                avatarBmp = imageCache.get(photoUrl).get();
            }
            if (avatarBmp != null) {
                tempBmp = avatarBmp;
            } else {
                try {
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            imagecallback.imageLoaded((Bitmap) msg.obj,
                                    imageView, id);
                        }
                    };

                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Local storage is looked up by the URL here, unlike loadImage, which
                            // first maps the URL to a file path.
                            Bitmap tempBmp = imageCacheLocal.getImage(photoUrl);
                            if(tempBmp != null) {
                                LogUtil.i(TAG, "查找到本地图片");

                                imageCache.put(photoUrl, new WeakReference<Bitmap>(
                                        tempBmp));
                                // 发送消息
                                Message message = handler.obtainMessage(0, tempBmp);
                                // 发送消息
                                handler.sendMessage(message);

                            }else{
                                tempBmp = downloadImage(photoUrl);

                                if (tempBmp != null) {
                                    LogUtil.i(TAG, "查找到网络图片");
                                    imageCache.put(photoUrl, new WeakReference<Bitmap>(
                                            tempBmp));
                                    // Saves the download to local storage so the getImage lookup
                                    // above finds it once the memory entry is gone.
                                    imageCacheLocal.saveBmpToSd(tempBmp, photoUrl);
                                }
                                // 发送消息
                                Message message = handler.obtainMessage(0, tempBmp);
                                // 发送消息
                                handler.sendMessage(message);
                            }
                        }
                    });
                } catch (Exception e) {
                    return null;
                }
            }
            return tempBmp;
        }
    }

    /**
     * Blocking version that checks memory, then local storage, then downloads on the calling
     * thread. Because it uses the network, it must not run on the Android UI thread. LOCAL_LOCK is
     * held throughout, so all callers run one at a time, even for different URLs. Returns null for
     * an empty URL or when every level fails.
     */
    public Bitmap loader(String photoUrl) {
        Bitmap tempBmp = null;

        if (TextUtils.isEmpty(photoUrl))
            return null;

        synchronized (LOCAL_LOCK) {
            Bitmap avatarBmp = null;
            if (imageCache.get(photoUrl) != null) {
                avatarBmp = imageCache.get(photoUrl).get();
            }
            if (avatarBmp != null) {
                tempBmp = avatarBmp;
            } else {
                tempBmp = imageCacheLocal.getImage(photoUrl);
                if(tempBmp != null) {
                    LogUtil.i(TAG, "查找到本地图片");
                    imageCache.put(photoUrl, new WeakReference<Bitmap>(
                            tempBmp));

                }else{
                    tempBmp = downloadImage(photoUrl);

                    if (tempBmp != null) {
                        LogUtil.i(TAG, "查找到网络图片");
                        imageCache.put(photoUrl, new WeakReference<Bitmap>(
                                tempBmp));
                        imageCacheLocal.saveBmpToSd(tempBmp, photoUrl);
                    }
                }
            }
        }
        return tempBmp;
    }

    /**
     * Blocking GET whose body is decoded straight into a Bitmap. It returns null when the
     * connection or the read throws, and BitmapFactory.decodeStream also returns null for data it
     * cannot decode. The finally block closes the stream and disconnects on both paths.
     */
    public Bitmap downloadImage(String url) {

        Bitmap bitmap;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            LogUtil.i(TAG, "请求图片地址="+url);
            URL myurl=new URL(url);
            conn=(HttpURLConnection)myurl.openConnection();
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            LogUtil.i(TAG, "请求图片地址出错="+e.getMessage());
            return null;
        } finally {
            closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    /**
     * Null-safe close that ignores IOException, used where a stream may already be closed or was
     * never opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Stores a bitmap under a key built from the two ids, in the same map that holds URL keys; for
     * example, photoId 12 and contactId 34 give "12_34". Any earlier entry for that key is
     * replaced.
     */
    public void replaceBitmap(long photoId, long contactId, Bitmap bitmap) {
        String key = new StringBuffer().append(photoId).append("_")
                .append(contactId).toString();
        imageCache.put(key, new WeakReference<Bitmap>(bitmap));
    }

}
