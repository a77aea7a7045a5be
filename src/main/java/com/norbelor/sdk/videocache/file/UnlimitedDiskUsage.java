package com.norbelor.sdk.videocache.file;

import java.io.File;
import java.io.IOException;

/**
 * Default implementation of {@link DiskUsage} that uses no limit for cache size.
 * <p>Does nothing on touch.
 *
 */
public class UnlimitedDiskUsage implements DiskUsage {

  /**
   * Never trims anything, so the cache size has no limit.
   */
  @Override
  public void touch(File file) throws IOException {
    // do nothing
  }


}
