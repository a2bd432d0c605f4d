package com.jalvivik.aframework.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapUtil {

    /**
     * Writes the bitmap as a JPEG to dirName/fileName under the app's cache directory, replacing
     * an older file of that name.
     *
     * @param recycle true recycles the bitmap once it is written
     * @return the file's absolute path, null if the bitmap is null or can't be written
     */
    public static String saveBitMapToFile(Context context, String dirName, String fileName, Bitmap bitmap,
                                          boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), dirName);
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            // An existing directory is reused. mkdirs also creates missing parents, and a failure
            // returns null.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            // Truncates any existing file of that name.
            out = new FileOutputStream(file);
            // 100 is the highest JPEG quality. compress returns false when encoding fails.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            // In finally, so the bitmap is recycled on every path, failures included. Callers
            // passing true must not use it afterwards.
            if (recycle) {
                bitmap.recycle();
            }
        }
    }
}
