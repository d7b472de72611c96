/*
 * Returns a File in dir named with 130 secure random bits in base 32, followed by prefix; the file
 * itself is not created.
 */
package com.lordedex.platform.util;

import android.annotation.SuppressLint;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * File Utils
 */
public class FileUtils {

    @SuppressLint("TrulyRandom")
    public static File createRandomFile(File dir, String prefix) {
        if (!dir.exists()) {
            // mkdir creates only dir itself, not missing parent folders.
            dir.mkdir();
        }
        SecureRandom random = new SecureRandom();
        return new File(dir, new BigInteger(130, random).toString(32) + prefix);
    }
}
