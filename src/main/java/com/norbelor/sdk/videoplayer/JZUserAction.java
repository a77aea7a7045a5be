package com.norbelor.sdk.videoplayer;

/**
 * The library's user-action codes (cn.jzvd) under this package's name.
 */
public interface JZUserAction extends cn.jzvd.JZUserAction {
}
