// Stand-in for Stetho (com.facebook.stetho:stetho), a debug bridge not served here: a no-op.
package com.facebook.stetho;

public interface DumperPluginsProvider {
}
