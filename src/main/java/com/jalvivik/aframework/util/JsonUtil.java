package com.jalvivik.aframework.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

/**
 * JSON工具
 */
public class JsonUtil {

    /**
     * The top-level entries of a JSON object as strings (nested values as JSON text), e.g. request
     * parameters.
     */
    public static HashMap<String, String> toHashMap(String json) {
        HashMap<String, String> map = new HashMap<>();
        // Invalid JSON makes parseObject throw JSONException. getString gives nested values as
        // JSON text and null values as null.
        JSONObject jsonObject = JSON.parseObject(json);
        for (String key : jsonObject.keySet()) {
            map.put(key, jsonObject.getString(key));
        }
        return map;
    }
}
