/*
 * Lazily builds one HttpProxyCacheServer shared by the whole process, and can empty the cache
 * directory that StorageUtils reports. The proxy is built from the application context, so it does
 * not keep a reference to the caller's Activity.
 */
package com.norbelor.sdk.videocache;

import android.content.Context;

import java.io.File;

public class VideoCacheHelper {
    /**
     * volatile lets the unlocked first null check see a fully constructed server published by
     * another thread.
     */
    private static volatile HttpProxyCacheServer instance;

    /**
     * 获取视频缓存proxy，单例模式，在首次调用时初始化
     */

    public static HttpProxyCacheServer getProxy(Context context) {
        if (instance == null) {
            synchronized (VideoCacheHelper.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each building a server.
                if (instance == null) {
                    instance = new HttpProxyCacheServer(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    /**
     * 删除视频缓存文件
     */
    public static void delVideoCache(Context context) {
        try {
            File file = StorageUtils.getIndividualCacheDirectory(context);

            if (file != null) {
                if (file.exists() && file.isDirectory()) {
                    File[] listFiles = file.listFiles();
                    // Deletes each direct entry; File.delete fails on a non-empty subdirectory, so
                    // such a subdirectory stays.
                    for (File f : listFiles) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
