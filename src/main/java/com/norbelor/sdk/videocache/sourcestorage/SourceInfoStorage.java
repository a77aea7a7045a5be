package com.norbelor.sdk.videocache.sourcestorage;

import com.norbelor.sdk.videocache.SourceInfo;

/**
 * Store previously fetched {@link SourceInfo} about resource by url.
 *
 */
public interface SourceInfoStorage {
  /**
   * Returns null when nothing is stored for the url.
   */
  SourceInfo get(String url);
  void put(String url, SourceInfo sourceInfo);
  void release();
}
