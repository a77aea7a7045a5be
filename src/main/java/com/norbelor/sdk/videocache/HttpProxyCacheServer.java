package com.norbelor.sdk.videocache;

import android.content.Context;

import com.norbelor.sdk.videocache.file.DiskUsage;
import com.norbelor.sdk.videocache.file.FileNameGenerator;
import com.norbelor.sdk.videocache.file.Md5FileNameGenerator;
import com.norbelor.sdk.videocache.file.UnlimitedDiskUsage;
import com.norbelor.sdk.videocache.headers.EmptyHeadersInjector;
import com.norbelor.sdk.videocache.headers.HeaderInjector;
import com.norbelor.sdk.videocache.sourcestorage.NoSourceInfoStorage;
import com.norbelor.sdk.videocache.sourcestorage.SourceInfoStorage;

import java.io.File;

/**
 * Video cache for the player. Only its configuration is built here: nothing in the app asks it
 * for a proxy url yet, so no local server is started.
 *
 */
public class HttpProxyCacheServer {

  /**
   * All settings are final and fixed in the constructor, so a different cache directory or
   * strategy needs a new instance.
   */
  private final File cacheRoot;
  private final FileNameGenerator fileNameGenerator;
  private final DiskUsage diskUsage;
  private final SourceInfoStorage sourceInfoStorage;
  private final HeaderInjector headerInjector;

  public HttpProxyCacheServer(Context context) {
    // The directory is resolved once, here.
    this.cacheRoot = StorageUtils.getIndividualCacheDirectory(context);
    this.fileNameGenerator = new Md5FileNameGenerator();
    this.diskUsage = new UnlimitedDiskUsage();
    this.sourceInfoStorage = new NoSourceInfoStorage();
    this.headerInjector = new EmptyHeadersInjector();
  }
}
