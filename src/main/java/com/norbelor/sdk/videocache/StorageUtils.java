package com.norbelor.sdk.videocache;

import android.content.Context;

import java.io.File;

/**
 * Where the cache files live.
 *
 */
final class StorageUtils {

  private static final String INDIVIDUAL_DIR_NAME = "video-cache";

  /**
   * The video cache folder inside the app's cache dir (external when there is one). It may not exist yet.
   */
  static File getIndividualCacheDirectory(Context context) {
    File cacheDir = context.getExternalCacheDir();
    // getExternalCacheDir gives null when external storage is not available; the internal cache
    // dir is used then.
    if (cacheDir == null) {
      cacheDir = context.getCacheDir();
    }
    return new File(cacheDir, INDIVIDUAL_DIR_NAME);
  }
}
