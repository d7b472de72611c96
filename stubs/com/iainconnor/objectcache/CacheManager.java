// Stand-in for the disk cache, CacheManager (the real package is not served): each entry is a JSON
// file in the DiskCache's folder; past the size limit the oldest entries go first.
package com.iainconnor.objectcache;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

public class CacheManager {
    private final DiskCache config;
    private final Gson gson = new Gson();

    private CacheManager(DiskCache config) {
        this.config = config;
    }

    public static CacheManager getInstance(DiskCache config) {
        return new CacheManager(config);
    }

    public synchronized void unset(String key) {
        entry(key).delete();
    }

    /** Stores the value as JSON. */
    public synchronized void put(String key, Object value) {
        try {
            Files.write(entry(key).toPath(), gson.toJson(value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        trim();
    }

    /** The entry read as the given type (or class), null when absent or unreadable. */
    public synchronized Object get(String key, Class<?> type, Type genericType) {
        File file = entry(key);
        if (!file.exists()) {
            return null;
        }
        try {
            return gson.fromJson(DiskCache.read(file), genericType != null ? genericType : type);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Deletes every entry. */
    public synchronized void clear() throws IOException {
        config.clear();
    }

    private File entry(String key) {
        return new File(config.directory, key.replaceAll("[^A-Za-z0-9_-]", "_") + ".json");
    }

    private void trim() {
        File[] files = config.directory.listFiles((dir, name) -> name.endsWith(".json"));
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; total > config.maxSize && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
