package com.norbelor.sdk.videocache.file;

import java.io.File;
import java.io.IOException;

/**
 * Checks disk usage after appending new data to cache file and trim cache file if cache limit was exceeded.
 */
public interface DiskUsage {

  /**
   * Touch file and trim cache file if cache limit was exceeded.
   *
   * @param file cache file
   * @throws IOException if an I/O error has occurred
   */
  void touch(File file) throws IOException;
}
