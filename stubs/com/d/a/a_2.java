// Stand-in for the disk cache (the app calls it under the obfuscated name com.d.a.a_2; the real
// package is not served): each entry is a JSON file in the cache folder. A folder written by another
// app version is emptied when opened; past the size limit the oldest entries go first.
package com.d.a;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

public class a_2 {
    private static final String VERSION_FILE = ".version";
    private final c config;
    private final Gson gson = new Gson();

    private a_2(c config) {
        this.config = config;
    }

    /** open */
    public static a_2 a(c config) throws IOException {
        a_2 cache = new a_2(config);
        Files.createDirectories(config.directory.toPath());
        File version = new File(config.directory, VERSION_FILE);
        if (!version.exists() || !read(version).equals(String.valueOf(config.appVersion))) {
            cache.a();
            Files.write(version.toPath(), String.valueOf(config.appVersion).getBytes(StandardCharsets.UTF_8));
        }
        return cache;
    }

    /** remove */
    public synchronized void a(String key) {
        entry(key).delete();
    }

    /** put: the value as JSON */
    public synchronized void a(String key, Object value) {
        try {
            Files.write(entry(key).toPath(), gson.toJson(value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        trim();
    }

    /** get: the entry read as the given type (or class), null when absent or unreadable */
    public synchronized Object a(String key, Class<?> type, Type genericType) {
        File file = entry(key);
        if (!file.exists()) {
            return null;
        }
        try {
            return gson.fromJson(read(file), genericType != null ? genericType : type);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** clear: deletes every entry */
    public synchronized void a() throws IOException {
        File[] files = config.directory.listFiles();
        if (files == null) {
            throw new IOException("cannot list " + config.directory);
        }
        for (File file : files) {
            if (!file.getName().equals(VERSION_FILE)) {
                Files.delete(file.toPath());
            }
        }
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

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
