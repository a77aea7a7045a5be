package com.norbelor.sdk.videoplayer;

/**
 * The library's media manager (cn.jzvd) under this package's name.
 */
public class JZMediaManager extends cn.jzvd.JZMediaManager {
}
