/*
 * Keeps the current user's menus in one static list shared by the whole process. queryMenus fills
 * the list from the server, or from the local SPUtil cache when the request fails. The lookup
 * methods only read it, so they see an empty list until a query has answered.
 */
package com.bellevik.res_framework.widget.auth_menu;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalvivik.aframework.util.SPUtil;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.network.RequestOnceV2;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户菜单：从服务端查询后保存在内存并缓存到本地，按菜单组或标识取用
 */
public class MenuUtil {

    public interface LoadMenusFinishedInterface {
        void loadMenusFinished();
    }

    private static final String USER_MENUS = "user_menus";

    /**
     * Starts empty and is replaced as a whole by each query response, never edited in place.
     */
    private static List<MenuEntity> sMenus = new ArrayList<>();

    /**
     * 查询当前用户的菜单。成功时替换并缓存菜单，失败时沿用本地缓存；之后回调 loadMenusFinished
     *
     * @param url        菜单接口
     * @param appCode    应用编码
     * @param appVersion 当前 App 版本
     */
    public static void queryMenus(final Context context, String url, String appCode, String appVersion, final LoadMenusFinishedInterface listener) {
        Map<String, String> params = new HashMap<>();
        params.put("appCode", appCode);
        params.put("version", appVersion);
        RequestUtilV2.request(url, params, new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity result) {
                if (result.isSuccess()) {
                    // On success the cache is rewritten with the fresh list, so a later failed
                    // query falls back to the last good menus.
                    sMenus = result.pareToArray("menus", MenuEntity.class);
                    SPUtil.put(context, USER_MENUS, JSON.toJSONString(sMenus));
                } else {
                    sMenus = loadCache(context);
                }
                // Runs in both branches, after sMenus has been set, so the listener can read the
                // menus at once.
                listener.loadMenusFinished();
            }
        });
    }

    /**
     * 某个菜单组的菜单，按 sort 排序
     */
    public static List<MenuEntity> getMenusByCode(Context context, String code) {
        List<MenuEntity> menus = new ArrayList<>();
        for (MenuEntity menu : sMenus) {
            // Calling equals on the argument means code must not be null. Items with a null code
            // simply never match.
            if (code.equals(menu.getCode())) {
                menus.add(menu);
            }
        }
        Collections.sort(menus, new Comparator<MenuEntity>() {
            @Override
            public int compare(MenuEntity o1, MenuEntity o2) {
                // Subtraction orders ascending. For example, sort values 3 and 1 compare as 2,
                // which puts 1 first.
                return o1.getSort() - o2.getSort();
            }
        });
        return menus;
    }

    /**
     * 按标识取菜单，没有时返回 null
     */
    public static MenuEntity getMenuBySubName(String subName) {
        // Returns the first match in list order; subName must not be null.
        for (MenuEntity menu : sMenus) {
            if (subName.equals(menu.getSubName())) {
                return menu;
            }
        }
        return null;
    }

    private static List<MenuEntity> loadCache(Context context) {
        String cache = (String) SPUtil.get(context, USER_MENUS, "");
        // An empty or missing cache gives an empty list rather than null, so callers can iterate
        // at once.
        if (StringUtil.IsEmptyOrNullString(cache)) {
            return new ArrayList<>();
        }
        return JSON.parseArray(cache, MenuEntity.class);
    }
}
