/*
 * Wraps the Toasty library. initConfigToasty sets the text, error, info and success colors from
 * app resources on the shared Toasty config, and each show method then displays a short toast of
 * that kind on the application context. The config call has to run before the toasts whose colors
 * it should set. No warning color is configured, so warning toasts keep the library default.
 */
package com.jalvivik.aframework.widget.toasty;

import android.content.Context;
import android.widget.Toast;

import com.jalvivik.aframework.R;
import com.jalvivik.aframework.base.BaseApplication;

import es.dmoral.toasty.Toasty;

public class ToastyUtil {

    /**
     * 配置气泡颜色
     */
    public static void initConfigToasty(){
        Context context = BaseApplication.getAppContext();
        Toasty.Config.getInstance()
                .setTextColor(context.getResources().getColor(R.color.res_white))
                .setErrorColor(context.getResources().getColor(R.color.res_error))
                .setInfoColor(context.getResources().getColor(R.color.res_info))
                .setSuccessColor(context.getResources().getColor(R.color.res_success))
                .apply();
    }

    /**
     * 显示error toast
     * @param info
     */
    public static void showError(String info){
        // The final true asks Toasty to draw the icon for this kind of toast; showNormal passes no
        // such flag.
        Toasty.error(BaseApplication.getAppContext(), info, Toast.LENGTH_SHORT, true).show();
    }

    /**
     * 显示success toast
     * @param info
     */
    public static void showSuccess(String info){
        Toasty.success(BaseApplication.getAppContext(), info, Toast.LENGTH_SHORT, true).show();
    }

    /**
     * 显示info toast
     * @param info
     */
    public static void showInfo(String info){
        Toasty.info(BaseApplication.getAppContext(), info, Toast.LENGTH_SHORT, true).show();
    }

    /**
     * 显示warning toast
     * @param info
     */
    public static void showWarning(String info){
        Toasty.warning(BaseApplication.getAppContext(), info, Toast.LENGTH_SHORT, true).show();
    }

    /**
     * 显示normal toast
     * @param info
     */
    public static void showNormal(String info){
        // A normal toast takes none of the kind colors configured above.
        Toasty.normal(BaseApplication.getAppContext(), info, Toast.LENGTH_SHORT).show();
    }
}
