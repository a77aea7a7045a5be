package com.norbelor.sdk.videocache.headers;

import java.util.Map;

/**
 * Interface for classes that can add custom headers for particular source url
 *
 */

public interface HeaderInjector {
  /**
   * Returns header name-value pairs for requests to this source url.
   */
  Map<String, String> addHeaders(String url);
}
