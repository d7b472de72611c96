// Stand-in for the disk cache's configuration (the app calls it under the obfuscated name com.d.a.c;
// the real package is not served): folder, app version and size limit in bytes.
package com.d.a;

import java.io.File;

public class c {
    final File directory;
    final int appVersion;
    final long maxSize;

    public c(File directory, int appVersion, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.maxSize = maxSize;
    }
}
