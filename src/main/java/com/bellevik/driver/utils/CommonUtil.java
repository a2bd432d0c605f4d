/*
 * Static UI helpers: opening the dialer, wrapping text in an HTML font colour tag, loading images
 * into views with xUtils, and rejecting rapid repeated clicks. The three image loaders build the
 * same center-crop ImageOptions and differ only in their failure drawable and in where the URL
 * comes from. isFastDoubleClick keeps one static timestamp shared by every caller.
 */
package com.bellevik.driver.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.bellevik.driver.R;
import com.bellevik.driver.utils.config.Settings;
import com.jalvivik.aframework.config.BaseSettings;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.widget.view.CircleImageView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CommonUtil {

    /**
     * 拨打电话（打开拨号界面）
     * @param context 上下文
     * @param phoneNumber 手机号码
     */
    public static void turnCall(Context context, String phoneNumber) {
        // ACTION_DIAL only opens the dial screen with the number filled in. The user still has to
        // press call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        // NEW_TASK lets this start from a non-Activity context such as a service or the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /*使某一段字符串显示某种颜色*/
    public static String createColorHtml(String str,String color){
        // For example, str "5" and color "#ff0000" give <font color="#ff0000">5</font>.
        return "<font color=\""+color+"\">"+str+"</font>";
    }

    public static void setHead(CircleImageView head_img) {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setFailureDrawableId(R.drawable.driver_defult_head)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        // With no photo id no request is made, and the view keeps whatever image it already shows.
        if (!StringUtil.IsEmptyOrNullString(Settings.getInstance().getDriver().getPhotoId())) {
            x.image().bind(head_img, BaseSettings.getInstance().getBaseUrl() + "/" + Settings.getInstance().getDriver().getPhotoId(), imageOptions);
        }
    }

    public static void setImg(ImageView img, String imgUrl) {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setFailureDrawableId(R.drawable.driver_defult_head)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        x.image().bind(img, imgUrl, imageOptions);
    }

    public static void setCarImg(ImageView img, String imgUrl) {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setFailureDrawableId(R.drawable.car_default)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        x.image().bind(img, imgUrl, imageOptions);
    }

    private static long lastClickTime;

    /**
     * 防止重复点击：距上一次有效点击不到500ms时为true
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
