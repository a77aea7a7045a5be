package com.norbelor.sdk.videocache.file;

import android.text.TextUtils;

import com.norbelor.sdk.videocache.ProxyCacheUtils;

/**
 * Generate file cache name based on MD5 of incoming url.
 * <p>It uses original file extension from url if it have
 *
 */
public class Md5FileNameGenerator implements FileNameGenerator {

  private static final int MAX_EXTENSION_LENGTH = 4;

  @Override
  public String generate(String url) {
    String extension = getExtension(url);
    String name = ProxyCacheUtils.computeMD5(url);
    return TextUtils.isEmpty(extension) ? name : name + "." + extension;
  }

  private String getExtension(String url) {
    int dotIndex = url.lastIndexOf('.');
    int slashIndex = url.lastIndexOf('/');
    // Keeps a suffix of at most 4 chars that comes after the last slash. For "v/a.mp4", the dot is
    // at 3 and 3+2+4=9 > 7, so "mp4" is kept. A longer tail gives "".
    return dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + MAX_EXTENSION_LENGTH > url.length() ?
        url.substring(dotIndex + 1, url.length()) : "";
  }
}
