package com.norbelor.game.domain.repository.network.http;

/**
 * 网络常量配置
 */

public class HttpConstants {
    /**
     * Public and non-final, so any code can replace this address at runtime.
     */
    public static String homeDataUrl = "http://www.wanandroid.com/tools/mockapi/1878/home_data4";
}
