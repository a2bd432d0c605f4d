/*
 * loadConfig reads a properties file from the app's assets and returns null on any failure, such
 * as a missing file or a read error, which BaseSettings treats as no configuration. saveConfig
 * writes properties to a file-system path, creating the file if absent, and reports failure as
 * false.
 */
package com.jalvivik.aframework.config;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

public class ConfigUtils {
    public static Properties loadConfig(Context context, String file) {
        Properties properties = new Properties();
        // try-with-resources closes the asset stream even when load throws.
        try (InputStream fis = context.getAssets().open(file)) {
            properties.load(fis);
        } catch (Exception e) {
            e.printStackTrace();
            properties = null;
        }
        return properties;
    }

    public static boolean saveConfig(Context context, String file, Properties properties) {
        boolean success;
        try {
            File f = new File(file);
            if (!f.exists()) {
                f.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(f)) {
                properties.store(fos, "");
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }
}
