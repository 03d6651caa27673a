/*
 * Runs downloads one at a time on a single-thread pool, tracking each queued or running
 * DownRunnable in a static map keyed by URL so the same URL is not queued again while its entry
 * exists. cancelDownload only clears a task's running flag; stopTask shuts the pool down and the
 * next startDown rebuilds it.
 */
package com.ixvera.launchersub.framework.file;

import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownManager {
    public static HashMap<String, DownRunnable> mRunMap = new HashMap<String, DownRunnable>();
    private static final String TAG = DownManager.class.getSimpleName();

    protected ThreadPoolExecutor threadPools;
    private static DownManager instance;

    private DownManager() {
        // One worker plus a queue of five: with six tasks already held, the next execute throws
        // RejectedExecutionException under AbortPolicy.
        threadPools = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(5));
        threadPools.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
    }

    public static synchronized DownManager getInstance() {
        if (instance == null) {
            instance = new DownManager();
        }
        return instance;
    }

    public void startDown(String url, UploadListener listener) {
        startDown(null, url, listener);
    }

    public void startDown(String version, String url, UploadListener listener) {
        Log.i(TAG, "开启新任务");
        // A pool left shut down by stopTask would reject every task, so a fresh one with the same
        // settings replaces it.
        if (threadPools.isShutdown()) {
            Log.i(TAG, "上一次终止任务，重新开启线程池");
            threadPools = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(5));
            threadPools.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
        }

        if (mRunMap.get(url) == null) {
            DownRunnable newTask = new DownRunnable(version, url, listener);
            // Registered before execute so the task's own removal on finishing cannot run ahead of
            // this put and leave a stale entry.
            mRunMap.put(url, newTask);
            try {
                threadPools.execute(newTask);
            } catch (RejectedExecutionException e) {
                // Rejected tasks are unregistered so the same URL can be started again.
                mRunMap.remove(url);
                Log.i(TAG, "task rejected: " + url);
                if (listener != null) {
                    listener.finish(UploadListener.ERROR, null);
                }
            }
        }
    }

    public void cancelDownload(String url) {
        DownRunnable downRunnable = mRunMap.get(url);
        if (downRunnable != null) {
            downRunnable.setRunning(false);
        }
    }

    public void stopTask() {
        if (threadPools != null) {
            threadPools.shutdown();
            try {
                // The map is cleared after waiting up to one second even if tasks are still
                // running; an interrupt instead forces shutdownNow and keeps the map.
                threadPools.awaitTermination(1, TimeUnit.SECONDS);
                mRunMap.clear();
            } catch (InterruptedException e) {
                threadPools.shutdownNow();
                e.printStackTrace();
            }
        }
    }

}
