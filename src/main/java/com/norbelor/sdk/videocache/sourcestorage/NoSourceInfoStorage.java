package com.norbelor.sdk.videocache.sourcestorage;

import com.norbelor.sdk.videocache.SourceInfo;

/**
 * Empty implementation that does not store anything.
 *
 */
public class NoSourceInfoStorage implements SourceInfoStorage {

  @Override
  public SourceInfo get(String url) {
    // Always returns null, so every lookup misses and put keeps nothing.
    return null;
  }

  @Override
  public void put(String url, SourceInfo sourceInfo) {
    // do nothing
  }

  @Override
  public void release() {
    // do nothing
  }
}
