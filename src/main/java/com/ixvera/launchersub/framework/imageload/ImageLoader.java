/*
 * Loads bitmaps for views through a singleton that checks three sources in turn: a map of weak
 * references keyed by URL or "photoId_contactId", the ImageCacheLocal disk folder, then the
 * network, either through a Volley queue or a direct HttpURLConnection. The async methods run
 * lookups on a five-thread pool and send results back through a Handler built on the calling
 * thread, which then calls the ImageCallback there. The blocking loader does the same lookups on
 * the caller's thread. Contact photos come from the contacts provider, get rounded corners, and
 * are cached under their id pair.
 */
package com.ixvera.launchersub.framework.imageload;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.ixvera.launchersub.KnowApp;
import com.ixvera.launchersub.framework.net.ImageCallback;
import com.ixvera.launchersub.util.FilePathUtil;
import com.ixvera.launchersub.util.FileUtil;
import com.ixvera.launchersub.util.ImageUtil;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class ImageLoader {
    protected static final String TAG = ImageLoader.class.getSimpleName();
    /**
     * getLock returns a new random UUID string, so IMAGE_LOCK and LOCAL_LOCK are distinct monitors
     * and the async and blocking loaders do not wait on each other.
     */
    private static final Object IMAGE_LOCK = getLock();
    private static final Object LOCAL_LOCK = getLock();
    private RequestQueue imageRequest = null;

    /**
     * Weak values let bitmaps be collected once no view holds them; a cleared reference reads as a
     * miss, and entries are only ever added or replaced.
     */
    private HashMap<String, WeakReference<Bitmap>> imageCache = new HashMap<String, WeakReference<Bitmap>>();

    public static ImageLoader mImageLoader;
    // local file cache
    private ImageCacheLocal imageCacheLocal;

    // asynchronism
    private ExecutorService executor;

    private ImageLoader() {
        imageCacheLocal = new ImageCacheLocal();
        // At most five background loads run at once; further tasks queue in the pool.
        executor = Executors.newFixedThreadPool(5); // new the thread pool
        File cacheFile = new File(FilePathUtil.getDefalutExternal(), "cache");
        // Volley only processes requests after start(), so the queue is started here, once, with
        // the singleton.
        imageRequest = new RequestQueue(new DiskBasedCache(cacheFile), new BasicNetwork(new HurlStack()));
        imageRequest.start();
    }

    private static synchronized Object getLock() {
        return UUID.randomUUID().toString();
    }

    /**
     * Synchronized so concurrent first calls create only one loader.
     */
    public static synchronized ImageLoader getInstance() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader();
        }
        return mImageLoader;
    }

    /**
     * An empty key, or an empty local download path, returns without ever calling the callback. A
     * file that already exists locally is decoded on the caller's thread and reported at once, and
     * only a missing file triggers a network request.
     */
    public void loadImage(final ImageView imageView, final String key, final long id, final ImageCallback imagecallback) {
        if (StringUtil.isEmpty(key)) {
            return;
        }
        String filePath = FileUtil.getLocalDownLoadDir(key);
        Log.v("sys.out", "filePath:" + filePath);
        if (!StringUtil.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                // getLocalImage can return null for an undecodable file or out of memory, and the
                // callback then receives null.
                Bitmap tempBmp = getLocalImage(filePath);
                imagecallback.imageLoaded(tempBmp, imageView, id);
            } else {
                String url = "http://images.example:8080/" + key;
                // Width and height of 0 ask Volley not to scale the image. A failed request
                // reaches the callback with null.
                ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap bitmap) {
                        imagecallback.imageLoaded(bitmap, imageView, id);
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        imagecallback.imageLoaded(null, imageView, id);
                    }
                });
                // Lets Volley's disk cache answer repeat requests for the same URL.
                request.setShouldCache(true);
                imageRequest.add(request);
            }
        }
    }
    
    /**
     * Follows the same steps as loadImage: the local file if it exists, otherwise a Volley request
     * whose failure reports null.
     */
    public void loaderImage(final ImageView imageView, final String key, final long id, final ImageCallback imagecallback) {
        if (StringUtil.isEmpty(key)) {
            return;
        }
        String filePath = FileUtil.getLocalDownLoadDir(key);
        Log.v("sys.out", "filePath:" + filePath);
        if (!StringUtil.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                Bitmap tempBmp = getLocalImage(filePath);
                imagecallback.imageLoaded(tempBmp, imageView, id);
            } else {
                String url = "http://images.example:8080/" + key;
                ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap bitmap) {
                        imagecallback.imageLoaded(bitmap, imageView, id);
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        imagecallback.imageLoaded(null, imageView, id);
                    }
                });
                request.setShouldCache(true);
                imageRequest.add(request);
            }
        }
    }

    /**
     * A memory hit is returned directly and the callback is not called. On a miss this returns
     * null at once, and the callback later receives the disk or network bitmap, or null if both
     * fail.
     */
    public Bitmap loader(final ImageView imageView, final String photoUrl, final long id, final ImageCallback imagecallback) {
        // The lock covers only the map lookup and the scheduling; the disk and network work runs
        // later on the pool, outside it.
        synchronized (IMAGE_LOCK) {
            Bitmap avatarBmp = null;
            synchronized (imageCache) {
            if (imageCache.get(photoUrl) != null) {
                avatarBmp = imageCache.get(photoUrl).get();
            }
            }
            if (avatarBmp == null) {
                try {
                    // could not find in cache, start the async mode
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            imagecallback.imageLoaded((Bitmap) msg.obj, imageView, id);
                        }
                    };

                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap tempBmp = imageCacheLocal.getImage(photoUrl);
                            if (tempBmp != null) {
                                LogUtil.i(TAG, "查找到本地图片");

                                synchronized (imageCache) { imageCache.put(photoUrl, new WeakReference<Bitmap>(tempBmp)); }
                                Message message = handler.obtainMessage(0, tempBmp);
                                handler.sendMessage(message);
                            } else {

                                tempBmp = downloadImage(photoUrl);
                                if (tempBmp != null) {
                                    LogUtil.i(TAG, "查找到网络图片");
                                    // memory cache
                                    synchronized (imageCache) { imageCache.put(photoUrl, new WeakReference<Bitmap>(tempBmp)); }
                                    // disk cache
                                    imageCacheLocal.saveBmpToSd(tempBmp, photoUrl);
                                }
                                Message message = handler.obtainMessage(0, tempBmp);
                                handler.sendMessage(message);
                            }
                        }
                    });

                } catch (Exception e) {
                    // Reached if the Handler cannot be built because the thread has no Looper, or
                    // the pool rejects the task; the callback is not called then.
                    return null;
                }
            }
            return avatarBmp;
        }
    }
    
    /**
     * Blocks the caller through disk reads and downloads, so it belongs on a background thread;
     * Android rejects network access on the main thread.
     */
    public Bitmap loader(String photoUrl) {
    	if(TextUtils.isEmpty(photoUrl)){
    		return null;
    	}
    	// Holding LOCAL_LOCK through the whole lookup, including any download, makes calls to this
    	// method run one at a time.
    	synchronized (LOCAL_LOCK) {
    		Bitmap tempBmp = null;
    		Bitmap avatarBmp = null;
    		synchronized (imageCache) {
    		if (imageCache.get(photoUrl) != null) {
    			avatarBmp = imageCache.get(photoUrl).get();
    		}
    		}
    		if (avatarBmp != null) {
    			tempBmp = avatarBmp;
    		} else {
    			tempBmp = imageCacheLocal.getImage(photoUrl);
    			if (tempBmp != null) {
    				LogUtil.i(TAG, "查找到本地图片");

    				synchronized (imageCache) { imageCache.put(photoUrl, new WeakReference<Bitmap>(tempBmp)); }
    				
    			} else {

    				tempBmp = downloadImage(photoUrl);
    				if (tempBmp != null) {
    					LogUtil.i(TAG, "查找到网络图片");
    					// memory cache
    					synchronized (imageCache) { imageCache.put(photoUrl, new WeakReference<Bitmap>(tempBmp)); }
    					// disk cache
    					imageCacheLocal.saveBmpToSd(tempBmp, photoUrl);
    				}
    				
    			}
    		}
    		
    		
    		return tempBmp;
    	}
    }

    
    
    /**
     * request picture url
     *
     * @param url
     */
    public Bitmap downloadImage(String url) {
        // Any failure, including HTTP error codes (getInputStream throws for these), yields null;
        // decodeStream also yields null for bytes that are not an image.
        Bitmap bitmap;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            LogUtil.i(TAG, "请求图片地址=" + url);
            URL myurl = new URL(url);
            conn = (HttpURLConnection)myurl.openConnection();
            conn.setDoInput(true);
            // Bypasses the HTTP cache, since repeat URLs are served from the memory and disk
            // caches before any request is made.
            conn.setUseCaches(false);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            LogUtil.i(TAG, "请求图片地址出错=" + e.getMessage());
            bitmap = null;
        } finally {
            // Closing again in finally covers the case where decoding throws before the close in
            // the try.
            FileUtil.closeStream(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Uses the same "photoId_contactId" key as loadContactPhoto, for example 12 and 345 give
     * "12_345", so the next load for that pair hits this bitmap.
     */
    public void replaceBitmap(long photoId, long contactId, Bitmap bitmap) {
        StringBuffer keySB = new StringBuffer();
        keySB.append(photoId).append("_").append(contactId);
        String key = keySB.toString();
        // The bitmap is stored as given, without the rounded corners loadContactPhoto applies.
        synchronized (imageCache) { imageCache.put(key, new WeakReference<Bitmap>(bitmap)); }
    }

    public void loadContactPhoto(final Context context, final ImageView imageView, final long photoId, final long contactId, final ImageCallback imagecallback) {
        StringBuffer keySB = new StringBuffer();
        keySB.append(photoId).append("_").append(contactId);
        final String key = keySB.toString();
        Bitmap bitmap = null;
        synchronized (imageCache) {
        // The key can be present while its bitmap has already been collected; bitmap stays null
        // and the photo is loaded again.
        if(imageCache.containsKey(key)){
            WeakReference<Bitmap> reference = imageCache.get(key);
            bitmap  = reference.get();
        }
        }
        if (bitmap != null) {
            // A cache hit calls the callback synchronously, on the caller's thread.
            imagecallback.imageLoaded(bitmap, imageView, contactId);
        } else {
            try {
                // could not find in cache, start the async mode
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        imagecallback.imageLoaded((Bitmap) msg.obj, imageView, contactId);
                    }
                };

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap tempBmp = getPhoto(context, photoId, contactId);

                        // When the contact has no photo, no message is sent and the callback is
                        // never called on this path.
                        if (tempBmp != null) {
                            LogUtil.i(TAG, "查找到本地图片");
                            // Rounding happens before caching, so later hits receive the rounded
                            // bitmap without rounding it again.
                            tempBmp = ImageUtil.toRoundCorner(tempBmp, 6);
                            synchronized (imageCache) { imageCache.put(key, new WeakReference<Bitmap>(tempBmp)); }
                            Message message = handler.obtainMessage(0, tempBmp);
                            handler.sendMessage(message);
                        }
                    }
                });

            } catch (Exception e) {
                imagecallback.imageLoaded(null, imageView, contactId);
            }
        }
    }

    private Bitmap getPhoto(Context context, long photoId, long contactId) {
        Bitmap contactPhoto = null;
        // photoId only decides whether a photo exists; the lookup itself uses contactId, and a
        // photoId of zero or less returns null without querying.
        if (photoId > 0) {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
            if (input != null) {
                contactPhoto = BitmapFactory.decodeStream(input);
                FileUtil.closeStream(input);
            }
        }
        return contactPhoto;
    }

    /**
     * filePath must contain '/', or substring(0, -1) throws before the try. An existing file is
     * left unchanged, and write errors are printed and swallowed.
     */
    public void savePhoto(String filePath, Bitmap bitmap) {
        File file = new File(filePath);
        if (!file.exists()) {
            File dirFile = new File(filePath.substring(0, filePath.lastIndexOf("/")));
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            try {
                file.createNewFile();
                OutputStream outStream = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.flush();
                } finally {
                    outStream.close();
                }
                LogUtil.d(TAG, "Image saved to sd success");
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes a file at RGB_565, deletes it if it cannot be decoded and lies in the cache folder,
     * and keeps it on out-of-memory.
     */
    public Bitmap getLocalImage(String filePath) {
        if (StringUtil.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (file.exists()) {
            LogUtil.d(TAG, "从文件里拿图片=" + filePath);
            Bitmap bmp = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            try {
                bmp = BitmapFactory.decodeFile(filePath, options);
                if (bmp != null) {
                    return bmp;
                }
            } catch (OutOfMemoryError e) {
                return null;
            }
            // File.equals compares paths as written, so only a file whose parent is spelled
            // exactly as this cache folder is deleted.
            if (new File(FilePathUtil.getDefalutExternal(), "cache").equals(file.getParentFile())) {
                file.delete();
            }
        } 
        return null;
    }
}
