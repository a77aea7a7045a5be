package com.norbelor.sdk.videocache.file;

/**
 * Generator for file names for cache files by incoming url.
 *
 */
public interface FileNameGenerator {

  /**
   * The same url must always give the same name, or cached files are not found again.
   */
  String generate(String url);
}
