/*
 * Builds the app's menu entries from a JSON array string kept in shared preferences, and falls
 * back to a bundled asset when nothing is cached. Each array element becomes a HotMenuEntity, and
 * its icon name is resolved to a drawable resource id, with a default icon when no drawable
 * matches the name. A fetched menu must be stored with loadMenuToCache before loadMenuOption can
 * pick it up. getMenuByTag then searches the list that was built.
 */
package com.bellevik.res_framework.widget.hot_menu;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvivik.aframework.R;
import com.jalvivik.aframework.util.FileUtil;
import com.jalvivik.aframework.util.SPUtil;
import com.jalvivik.aframework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class HotMenuUtil {

    public static String APP_MENU_OPTION = "app_menu_option";

    private static final int DEFAULT_ICON = R.drawable.menu_default;

    public static void loadMenuToCache(Context context, String menuStr) {
        SPUtil.put(context, APP_MENU_OPTION, menuStr);
    }

    /**
     * Returns "" when the key was never written, and loadMenuOption reads that as "use the default
     * asset".
     */
    public static String getMenuByCache(Context context) {
        return (String) SPUtil.get(context, APP_MENU_OPTION, "");
    }

    public static List<HotMenuEntity> loadMenuOption(Context context) {
        List<HotMenuEntity> menus = new ArrayList<>();
        String httpMenuOptionStr = getMenuByCache(context);
        JSONArray menuArray;
        // A null or empty cached string sends the code to the asset file config/menuDefault
        // instead.
        if (!StringUtil.IsEmptyOrNullString(httpMenuOptionStr)) {

            menuArray = JSON.parseArray(httpMenuOptionStr);
        } else {
            // 获取默认菜单
            menuArray = JSON.parseArray(FileUtil.getAssetsFile(context, "config/menuDefault"));
        }
        // If parsing yields null, the method returns an empty list rather than null.
        if (menuArray != null) {
            for (int i = 0; i < menuArray.size(); i++) {
                JSONObject obj = menuArray.getJSONObject(i);
                // A missing "type" key becomes 0 through getIntValue, and the other missing keys
                // become null.
                HotMenuEntity entity = new HotMenuEntity(obj.getString("title"), getResource(context, obj.getString("icon")), obj.getString("url"), obj.getIntValue("type"), obj.getString("tag"), obj.getString("version"));
                menus.add(entity);
            }
        }
        return menus;

    }

    private static int getResource(Context context, String imageName) {
        int resId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        if (resId == 0) {
            resId = DEFAULT_ICON;
        }
        //如果没有在"drawable"下找到imageName,getIdentifier会返回0,此时使用默认图标
        return resId;
    }

    /**
     * Linear scan that returns the first entity whose tag equals the given tag, or null when none
     * matches.
     */
    public static HotMenuEntity getMenuByTag(List<HotMenuEntity> menus, String tag) {
        for (HotMenuEntity entity : menus
                ) {
            if (entity.getTag().equals(tag)) {
                return entity;
            }
        }
        return null;
    }


}
