// Stand-in for the disk cache's folder, DiskCache (the real package is not served): folder, app
// version and size limit in bytes. A folder written by another app version is emptied when opened.
package com.iainconnor.objectcache;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DiskCache {
    static final String VERSION_FILE = ".version";
    final File directory;
    final int appVersion;
    final long maxSize;

    public DiskCache(File directory, int appVersion, long maxSize) throws IOException {
        this.directory = directory;
        this.appVersion = appVersion;
        this.maxSize = maxSize;
        Files.createDirectories(directory.toPath());
        File version = new File(directory, VERSION_FILE);
        if (!version.exists() || !read(version).equals(String.valueOf(appVersion))) {
            clear();
            Files.write(version.toPath(), String.valueOf(appVersion).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Deletes every entry. */
    void clear() throws IOException {
        File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("cannot list " + directory);
        }
        for (File file : files) {
            if (!file.getName().equals(VERSION_FILE)) {
                Files.delete(file.toPath());
            }
        }
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
