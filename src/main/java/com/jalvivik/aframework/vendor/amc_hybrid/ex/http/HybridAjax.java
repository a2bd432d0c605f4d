/*
 * Runs an HTTP request for a web page. ajaxV2 parses the page's JSON, shows a loading dialog when
 * text is given, turns the nested data JSON into string parameters and sends them through
 * RequestUtilV2. The whole response entity is serialized back to JSON and handed to the page's
 * callback.
 */
package com.jalvivik.aframework.vendor.amc_hybrid.ex.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvivik.aframework.util.StringUtil;
import com.jalvivik.aframework.vendor.network.RequestOnceV2;
import com.jalvivik.aframework.vendor.network.RequestUtilV2;
import com.jalvivik.aframework.vendor.network.ResponseEntity;
import com.jalvivik.aframework.widget.dialog.LoadingMini;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.HashMap;
import java.util.Map;

public class HybridAjax {

    /**
     * Each value is stored in its getString form, so nested objects or arrays arrive as JSON text.
     */
    private static Map<String, String> getValueMap(JSONObject jsonObject){
        Map<String, String> map = new HashMap<>();

        for(String key : jsonObject.keySet()){
            map.put(key, jsonObject.getString(key));
        }

        return map;
    }

    /**
     *
     * @param ajaxData
     * {"url":"", "loadingText": "", "data":{"": ""}}
     */
    public static void ajaxV2(String ajaxData, final CallBackFunction function){
        AjaxEntity ajaxEntity = JSON.parseObject(ajaxData, AjaxEntity.class);

        final String loadingText = ajaxEntity.getLoadingText();

        if(!StringUtil.IsEmptyOrNullString(loadingText)){
            LoadingMini.getInstance().showLoading(loadingText);
        }

        Map<String, String> bodyParams = null;
        // data is itself a JSON string. When it is null or empty, bodyParams stays null and no
        // body parameters are built.
        if(!StringUtil.IsEmptyOrNullString(ajaxEntity.getData())){
            bodyParams = getValueMap(JSON.parseObject(ajaxEntity.getData()));
        }

        RequestUtilV2.request(ajaxEntity.getUrl(), bodyParams, false, true,new RequestOnceV2.ResponseListener() {
            @Override
            public void onResponse(ResponseEntity responseEntity) {

                // Repeats the same test on loadingText, so the dialog is hidden only when it was
                // shown.
                if(!StringUtil.IsEmptyOrNullString(loadingText)){
                    LoadingMini.getInstance().hideLoading();
                }

                // The page receives the full entity rather than just its data, whether or not the
                // request succeeded.
                function.onCallBack(JSON.toJSONString(responseEntity));
            }
        });
    }

}
