/*
 * Shared location of the camera's temporary photo and the request codes that tag the pick, capture
 * and crop activity results.
 */
package com.jalvivik.aframework.vendor.amc_hybrid.ex;

import android.os.Environment;

public class JsBridgeConstants {

    public static final String IMAGE_FILE_NAME = "jsbridge_temp.jpg";// 摄像照片文件名称
    /**
     * The trailing slash lets callers join this path and IMAGE_FILE_NAME by plain string
     * concatenation.
     */
    public static final String IMAGE_FILE_PATH = Environment.getExternalStorageDirectory() + "/"; // 摄像照片存储地址

    public static final int REQUESTCODE_PICK = 101;        // 相册选取
    public static final int REQUESTCODE_TAKE = 102;        // 相机拍照
    public static final int REQUESTCODE_CUTTING = 103;     // 图片裁切
}
