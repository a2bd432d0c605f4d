/*
 * Shows short or long Android toasts. The one-argument overloads supply the application context
 * from BaseApplication and delegate to the Context overloads, which build the toast with
 * Toast.makeText and show it at once. The String overloads skip blank text, while the resource-id
 * overloads show whatever the id resolves to.
 */
package com.jalvivik.aframework.widget.toast;

import android.content.Context;
import android.widget.Toast;

import com.jalvivik.aframework.base.BaseApplication;
import com.jalvivik.aframework.util.StringUtil;

public class ToastUtil {

    /**
     * 显示短时间的气泡提示
     * @param toastInfo
     */
    public static void show(String toastInfo){
        show(BaseApplication.getAppContext(), toastInfo);
    }

    public static void show(int resId){
        show(BaseApplication.getAppContext(), resId);
    }

    /**
     * 显示长时间的气泡提示
     * @param toastInfo
     */
    public static void showLong(String toastInfo){
        showLong(BaseApplication.getAppContext(), toastInfo);
    }

    public static void showLong(int resId){
        showLong(BaseApplication.getAppContext(), resId);
    }




    /**
     * 显示短时间的气泡提示
     * @param context
     * @param toastInfo
     */
    public static void show(Context context, String toastInfo){
        // A blank message shows no toast at all rather than an empty bubble.
        if (!StringUtil.isBlank(toastInfo)){
            Toast.makeText(context, toastInfo, Toast.LENGTH_SHORT).show();

        }
    }

    public static void show(Context context, int resId){
        // There is no blank check here: the id goes straight to makeText.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示长时间的气泡提示
     * @param context
     * @param toastInfo
     */
    public static void showLong(Context context, String toastInfo){
        if (!StringUtil.isBlank(toastInfo)) {
            Toast.makeText(context, toastInfo, Toast.LENGTH_LONG).show();
        }
    }

    public static void showLong(Context context, int resId){
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

}
