/*
 * Keeps a disk cache of JPEG images in a "cache" folder on external storage, keyed by the MD5 hex
 * of a URL plus ".jpg". Each new instance trims that folder once through removeCache. getImage
 * decodes an entry and refreshes its modified time, so the trim (which deletes the oldest-modified
 * entries first) sees it as recently used. saveBmpToSd adds new entries only while enough space is
 * free, and the static fileSize and getPath build the same entry path without an instance.
 */
package com.ixvera.launchersub.framework.imageload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StatFs;

import com.ixvera.launchersub.util.FilePathUtil;
import com.ixvera.launchersub.util.LogUtil;
import com.ixvera.launchersub.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

public class ImageCacheLocal {
    private static final String TAG = ImageCacheLocal.class.getSimpleName();
    private static final String WHOLESALE_CONV = ".jpg";
    // 10M
    private static final int CACHE_SIZE = 10;
    /**
     * Seven days in milliseconds (60000*60*24*7 = 604,800,000), used only by removeExpiredCache.
     */
    private static final long mTimeDiff = 60000 * 60 * 24 * 7; // the recycling  time
    private static final int MB = 1024 * 1024;
    /**
     * Whole megabytes that must be free, checked against freeSpaceOnSd before saving and before
     * skipping a trim.
     */
    private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;
    private static final String CACHDIR = "/cache/";

    public ImageCacheLocal(){
        removeCache(getDirectory());
    }

    /**
     * Loads a cached image from the cache directory.
     *
     * @param url image url used as the cache key
     */
    public Bitmap getImage(String url) {

        // The same URL always hashes to the same file name, so this path matches the one
        // saveBmpToSd wrote.
        String path = getDirectory() + convertUrlToFileName(url);
        File file = new File(path);
        if (file.exists()) {
            LogUtil.d(TAG, "从文件里拿图片=" + url);
            Bitmap bmp = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            // RGB_565 takes 2 bytes per pixel instead of 4 and drops alpha, which the JPEG entries
            // do not carry anyway.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            try {
                bmp = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError e) {
                // Out of memory returns null but keeps the file, since the entry itself may be
                // fine.
                return null;
            }

            if (bmp == null) {
                // An entry that exists but cannot be decoded is deleted, so the next lookup misses
                // and the caller downloads again.
                file.delete();
            } else {
                updateFileTime(path);
                return bmp;
            }
        }
        return null;
    }

    /**
     * Decodes any path, not only cache entries, with the same memory options and out-of-memory
     * handling as getImage.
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
            // Only an entry in this cache's own folder is deleted; any other file is the caller's.
            if (new File(getDirectory()).equals(file.getParentFile())) {
                file.delete();
            }
        } 
        return null;
    }
    
    public static long fileSize(String url) {
        
        String path = getDirectory() + convertUrlToFileName(url);
        File file = new File(path);
        if(file.exists()){
            return file.length();
        }

        // -2 is returned when the URL has no cached entry.
        return -2;
       
    }
    public static String getPath(String url){
        return getDirectory() + convertUrlToFileName(url);
    }

    public void saveBmpToSd(Bitmap bm, String url) {
        if (bm == null) {
            LogUtil.w(TAG," trying to save null bitmap");
            return;
        }
        // judge the usable space
        if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
            LogUtil.w(TAG,"Low free space on sd, do not cache");
            return;
        }
        String filename = convertUrlToFileName(url);
        LogUtil.e("sys.out", "url" + getDirectory() + filename);
        File file = new File(getDirectory() + filename);
        // An existing entry is never overwritten: a second save of the same URL does nothing.
        if (!file.exists()) {
            try {
                file.createNewFile();
                OutputStream outStream = new FileOutputStream(file);
                try {
                    // Quality 100 keeps the most detail, and JPEG output drops any transparency in
                    // the bitmap.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.flush();
                } finally {
                    outStream.close();
                }
                LogUtil.i(TAG,"Image saved to sd success");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                LogUtil.w(TAG,"FileNotFoundException");

            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.w(TAG,"IOException");
            }
        }
    }

    /**
     * compute the free storage of SD in MB
     */
    private int freeSpaceOnSd() {
        StatFs stat = new StatFs(FilePathUtil.getExternalSD());
        // Multiplying as doubles keeps blocks times block size from overflowing int; the cast to
        // int truncates the MB value.
        double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
                .getBlockSize())
                / MB;
        return (int) sdFreeMB;
    }

    /**
     * Updates the last modified time of file
     *
     * @param path
     */
    private boolean updateFileTime(String path) {
        File file = new File(path);
        long newModifiedTime = System.currentTimeMillis();
        return file.setLastModified(newModifiedTime);
    }
    
    /**
     * Remove cached files
     * 每次启动软件判断一次是否需要清除缓存
     * @param dirPath
     */
    private synchronized  void removeCache(String dirPath) {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        // listFiles returns null when the folder is missing or unreadable, and that ends the trim.
        if (files == null || files.length < 1) {
            return;
        }
        int dirSize = 0;
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().contains(WHOLESALE_CONV)) {
                dirSize+=files[i].length();
            }
        }

        // 缓存小于规定值且剩余空间充足时不清理
        if (dirSize <= CACHE_SIZE*MB && FREE_SD_SPACE_NEEDED_TO_CACHE <= freeSpaceOnSd()) {
             return;
        }
        // 删除多余的文件
        int removeFactor = (int) (0.4 * files.length + 1);
        // sort by date ascend
        Arrays.sort(files, new FileLastModifSort());
        LogUtil.i(TAG,"Clear some expiredcache files");
        for (int i = 0; i < removeFactor; i++) {
            if (files[i].getName().contains(WHOLESALE_CONV)) {
                files[i].delete();
            }
        }
    }

    /**
     * Sorts files by last modified time, oldest first
     */
    class FileLastModifSort implements Comparator<File>{
        @Override
        public int compare(File lhs, File rhs) {
            if (lhs.lastModified() > rhs.lastModified()) {
                return 1;
            } else if (lhs.lastModified() == rhs.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * 移除修改时间超过规定值的图片
     * @param dirPath
     * @param filename
     */
    public void removeExpiredCache(String dirPath, String filename) {

        File file = new File(dirPath, filename);

        // A missing file reports a lastModified of 0, so it always counts as expired and the
        // delete simply fails.
        if (System.currentTimeMillis() - file.lastModified() > mTimeDiff) {
            LogUtil.i(TAG,"Clear some expiredcache files ");
           file.delete();
        }

    }

    public static String convertUrlToFileName(String url) {
        // String.valueOf turns a null URL into "null", so null and the literal "null" share one
        // entry.
        String filename = hashKey(String.valueOf(url));
        return filename + WHOLESALE_CONV;

    }

    private static String hashKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Each of the 16 digest bytes becomes two lowercase hex digits, giving a
                // 32-character name before ".jpg".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the name falls back to the string's hashCode in hex,
            // which is at most 8 characters.
            return Integer.toHexString(key.hashCode());
        }
    }

    /**
     * Returns the folder path with a trailing slash so callers can append a file name directly,
     * and creates the folder if it does not exist.
     */
    private static String getDirectory() {
        String dir;
        if (!FilePathUtil.existSD()) {
            dir = "";
        } else {
            dir = FilePathUtil.getDefalutExternal() + CACHDIR;
            dir.substring(0,4);
            File file = new File(dir);
            if(!file.exists()){
                file.mkdirs();
            }
        }
        return dir;
    }
}
