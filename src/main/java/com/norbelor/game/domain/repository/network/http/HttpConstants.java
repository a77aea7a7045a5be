package com.norbelor.game.domain.repository.network.http;

/**
 * 网络常量配置
 */

public class HttpConstants {
    /**
     * Public and non-final, so any code can replace this address at runtime.
     */
    public static String homeDataUrl = "http://www.wanandroid.com/tools/mockapi/1878/home_data4";

    /**
     * Base URL of the backend API; NetworkCenter appends each path to it. Replaceable the same way.
     */
    public static String apiBaseUrl = "https://www.videoapp.example/api/v1";

    /**
     * Qiniu upload host as "host:port", reached over plain http; null keeps Qiniu's own zone.
     * Read when the facade first makes its UploadManager.
     */
    public static String uploadHost = null;
}
