/*
 * Holds the bizCode, message and payload of a server reply, or an entity built locally to stand
 * for a failure. Instances come from JSON parsing or from the static factories, whose setters
 * chain. The timestamp is set in the constructor and has no setter. Only bizCode 0 counts as
 * success. The pareTo helpers turn data, held as a JSONObject or JSONArray, into typed values, and
 * give null or an empty list when the shape does not match.
 */
package com.jalvivik.aframework.vendor.network;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求返回的默认数据结构
 */
public class ResponseEntity {

    public static final int NORMAL_SUCCESS = 0;                 // 操作成功
    public static final int NORMAL_ERROR = -1;                  // 默认异常返回

    /**
     * Codes built locally by RequestOnceV2: this one for any Volley error, and the next for a
     * parse that yields null.
     */
    public static final int ERROR_NETWORK_ERROR = -10000;       // 网络异常
    public static final int ERROR_NULL_RESPONSE = -10001;       // 后台返回为空
    /**
     * RequestUtilV2 answers this code by replaying the cached login.
     */
    public static final int ERROR_NEED_LOGIN = -20;             // 未登陆
    public static final int ERROR_AUTHORIZATION = -21;          // 权限不足
    public static final int ERROR_NO_TENANT_INFO = -22;         // 没有租户信息
    /**
     * RequestUtilV2 drops replies with this code without calling the listener.
     */
    public static final int ERROR_REPEAT_REQUEST = -1002;       // 重复请求数据
    public static final int ERROR_ILLEGALARGUMENTS = -10;       // 不合法的参数
    public static final int ERROR_DATA_CHANGED = -12;
    public static final int ERROR_NO_DATA = -11;
    public static final int ERROR_INTERFACE_DEPRECATED = -30;  // 接口废除
    public static final int ERROR_NEED_UPGRADE = -31;  // 需要升级
    public static final int ERROR_MALICIOUS_REQUEST = -1001;      // 恶意请求

    private int bizCode;
    private String msg;
    private Object data;
    private long timestamp;

    /**
     * Private, so instances come only from the factories below or from reflective JSON parsing.
     */
    private ResponseEntity() {
        this.timestamp = System.currentTimeMillis();
    }

    public int getBizCode() {
        return bizCode;
    }

    public ResponseEntity setBizCode(int bizCode) {
        this.bizCode = bizCode;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public ResponseEntity setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public boolean hasData() {
        return data != null;
    }

    public Object getData() {
        return data;
    }

    public ResponseEntity setData(Object data) {
        this.data = data;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Every factory ends up here; each setter returns this, so one expression builds the whole
     * entity.
     */
    public static ResponseEntity entity(int code, String msg, Object data) {
        return new ResponseEntity().setBizCode(code).setMsg(msg).setData(data);
    }

    public static ResponseEntity entity(int code, String msg) {
        return entity(code, msg, null);
    }

    public static ResponseEntity entity(int code) {
        return entity(code, null, null);
    }

    public static ResponseEntity errorEntity(String msg, Object data) {
        return entity(NORMAL_ERROR, msg, data);
    }

    public static ResponseEntity errorEntity(String msg) {
        return entity(NORMAL_ERROR, msg, null);
    }

    public static ResponseEntity errorEntity(Object data) {
        return entity(NORMAL_ERROR, null, data);
    }

    public static ResponseEntity successEntity(String msg, Object data) {
        return entity(NORMAL_SUCCESS, msg, data);
    }

    public static ResponseEntity successEntity(String msg) {
        return entity(NORMAL_SUCCESS, msg, null);
    }

    public static ResponseEntity successEntity(Object data) {
        return entity(NORMAL_SUCCESS, null, data);
    }

    /**
     * Reads one field of a JSONObject payload as clazz. It returns null when data is missing, is
     * not a JSONObject (a JSONArray, for example), or lacks the key.
     */
    public <T> T pareToObject(String key, Class<T> clazz) {
        Object value = null;
        if (hasData()) {
            if (this.data instanceof JSONObject) {
                JSONObject jsonObject = ((JSONObject) this.data);
                value = jsonObject.getObject(key, clazz);
            }
        }
        return (T) value;
    }

    @SuppressWarnings("unchecked")
    public <T> T pareToObject(Class<T> clazz) {
        Object value = null;
        if (this.hasData()) {
            if (this.data instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) this.data;
                value = jsonObject.toJavaObject(clazz);
            }
        }
        return (T) value;
    }

    /**
     * Returns a new list, which is empty when data is absent, is not an object, or has no array
     * under key. Null elements are skipped, so [a, null, b] yields two items.
     */
    public <T> List<T> pareToArray(String key, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (this.hasData()) {
            if (this.data instanceof JSONObject) {
                JSONObject jsonObject = ((JSONObject) this.data);
                JSONArray jsonArray = jsonObject.getJSONArray(key);
                T item;
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        item = jsonArray.getObject(i, clazz);
                        if (item != null) {
                            list.add(item);
                        }
                    }
                }
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> pareToArray(Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (this.hasData()) {
            if (this.data instanceof JSONArray) {
                JSONArray jsonArray = ((JSONArray) this.data);
                T item;
                for (int i = 0; i < jsonArray.size(); i++) {
                    item = jsonArray.getObject(i, clazz);
                    if (item != null) {
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Only code 0 is success; ERROR_NO_DATA (-11), for example, is an error even when data is
     * present.
     */
    public boolean isSuccess() {
        return this.bizCode == NORMAL_SUCCESS;
    }

    public boolean isError() {
        return !this.isSuccess();
    }

    /**
     * Null-safe forms: a null result counts as an error instead of throwing.
     */
    public static boolean isSuccess(ResponseEntity result) {
        return result != null && result.isSuccess();
    }

    public static boolean isError(ResponseEntity result) {
        return !ResponseEntity.isSuccess(result);
    }
}
