/*
 * Resolves the external storage root, caches it in EXTERNAL_SD, and builds app, voice and album
 * paths on top of it. Each public path method resolves the root first when it is empty, so callers
 * need no set-up call. When storage is not mounted, the code falls back to the mount points listed
 * in /etc/vold.fstab and takes the first one whose Android folder exists or can be created.
 */
package com.ixvera.launchersub.util;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ixvera.launchersub.common.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class FilePathUtil {

    /**
     * Null until first resolved, and it stays null if no storage is found, in which case each
     * later call resolves again.
     */
    private static String EXTERNAL_SD; // 前需要判断内存卡挂载状况

    /**
     * 获取当前内存卡地址的方法。 未挂载时扫描系统里面所有的挂载点，并返回可用的文件目录
     */
    private static void getExternalStorageDirectory() {
        Log.d("sys.out", "getExter");

        String strEnvironmentExternalStorageState = Environment.getExternalStorageState();
        // Mounted storage uses the platform path directly; the fstab scan runs only when storage
        // is not mounted.
        if (!Environment.MEDIA_MOUNTED.equals(strEnvironmentExternalStorageState)) {

            Log.d("sys.out", "getExter1");
            String strDefaultPath = null;
            // 获得当前系统内存信息/etc/vold.fstab
            ArrayList<String> outPath = getDevMountList();
            if (outPath != null) {
                for (String dir : outPath) {
                    // 读取外部存储路径
                    Log.d("sys.out", "getExter2." + dir);
                    // 判断外部存储是否可用，不可用寻找下一个
                    File file = new File(dir + "/Android");
                    // A mount point counts as usable when its Android folder exists or can be
                    // created, and the first such entry in file order wins.
                    if (file.exists() || file.mkdir()) {
                        strDefaultPath = dir;
                        break;
                    }

                }
            }
            Log.d("sys.out", "getExter3." + strDefaultPath);
            // Stays null when the list is null or no entry qualifies.
            EXTERNAL_SD = strDefaultPath;
            return;
        }
        EXTERNAL_SD = Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 获取当前内存卡--------SD卡 未挂载时根据/etc/vold.fstab文件设置查找
     */
    public static String getExternalSD() {
        if (TextUtils.isEmpty(EXTERNAL_SD)) {
            getExternalStorageDirectory();
        }
        return EXTERNAL_SD;
    }

    /**
     * 得到默认外内存卡的地址
     *
     * @return
     */
    public static String getDefalutExternal() {
        if (TextUtils.isEmpty(EXTERNAL_SD)) {
            getExternalStorageDirectory();
        }
        // Joins the root, the platform file separator and Constants.app_name into one path.
        return (EXTERNAL_SD + System.getProperty("file.separator") + Constants.app_name);
    }

    // 判断SD卡是否存在
    public static boolean existSD() {
        if (TextUtils.isEmpty(EXTERNAL_SD)) {
            getExternalStorageDirectory();
        }
        // Probes by creating a test folder under the root when needed, so a successful check
        // leaves that folder behind.
        File file = new File(EXTERNAL_SD + "/test");
        if (file.exists() || file.mkdir()) {
            return true;
        }

        return false;
    }

    /**
     * 获取默认录音的地址
     *
     * @return
     */
    public static String getVoiceDefaultPath() {
        if (TextUtils.isEmpty(EXTERNAL_SD)) {
            getExternalStorageDirectory();
        }
        // Ends with a slash, so callers can append a file name directly.
        return getDefalutExternal() + "/voice/";
    }


    /**
     * 得到系统相册的地址
     *
     * @return
     */
    public static String getSystemAlbumPath() {
        if (TextUtils.isEmpty(EXTERNAL_SD)) {
            getExternalStorageDirectory();
        }
        return (EXTERNAL_SD + "/DCIM");
    }

    /**
     * 判断APP是否运行在模拟器
     *
     * @return true false
     */
    public static boolean isEmulator() {
        // Only an exact "sdk" model name counts as an emulator.
        return android.os.Build.MODEL.equals("sdk");
    }

    // 获取可用文件路径
    private static ArrayList<String> getDevMountList() {
        // If opening the file fails, out is still null and null is returned; a read error later
        // returns the entries gathered so far.
        ArrayList<String> out = null;
        BufferedReader salida = null;

        try {
            salida = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/etc/vold.fstab"), "UTF-8"));
            out = new ArrayList<String>();
            String line = null;

            while ((line = salida.readLine()) != null) {
                line = line.trim();

                if (!line.startsWith("dev_mount"))
                    continue;
                // Splits on runs of whitespace. The third field of a dev_mount line is the mount point,
                // e.g. "dev_mount sdcard /mnt/sdcard auto" gives "/mnt/sdcard".
                String[] toSearch = line.split("\\s+");
                if (toSearch.length < 3)
                    continue;

                // Only mount points that exist on disk are added.
                File f = new File(toSearch[2]);
                Log.v("sys.out", "file:" + f.toString());

                if (f.exists()) {
                    out.add(toSearch[2]);
                }
            }
            return out;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (salida != null) {
                try {
                    // The finally block closes the reader on every path, including the return
                    // inside the try block.
                    salida.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return out;
    }
}
