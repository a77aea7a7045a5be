package com.norbelor.sdk.videocache.headers;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of {@link HeaderInjector} that does not injects any custom headers to source connection.
 *
 */


public class EmptyHeadersInjector implements HeaderInjector {

  @Override
  public Map<String, String> addHeaders(String url) {
    // Returns a new empty map on every call and never null.
    return new HashMap<>();
  }
}
