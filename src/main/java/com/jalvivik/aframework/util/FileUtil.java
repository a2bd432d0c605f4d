package com.jalvivik.aframework.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtil {

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * @return true when the file was there and is now gone
     */
    public static boolean deleteFile(String path) {
        // Also false for a missing file or a non-empty directory.
        return new File(path).delete();
    }

    /**
     * The whole assets file as UTF-8 text, null if it can't be read.
     */
    public static String getAssetsFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 at the end. Only the first length bytes of the buffer are new.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // Decoding after all bytes are read keeps a UTF-8 character intact when it is split
            // across two 4096-byte reads.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
