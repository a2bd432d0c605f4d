package com.jalvivik.aframework.base.fragment;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Parameter passed between pages, through BaseApplication.transferParam and EventBus: a JSON
 * object whose type code tells the receiver what it carries.
 */
public class FragmentParam extends JSONObject {

    /**
     * Kept outside the JSON map, so it is not an entry and toBundle does not carry it.
     */
    private int type;

    public FragmentParam(int type) {
        super();
        this.type = type;
    }

    /**
     * @param data its entries are copied into this parameter
     */
    public FragmentParam(int type, JSONObject data) {
        super();
        this.type = type;
        // data must not be null. Its entries are copied once, so later changes to data do not show
        // here.
        putAll(data);
    }

    public int getType() {
        return type;
    }

    /**
     * The entries as a Bundle (fragment arguments). A jump puts ints, booleans and strings, and each
     * keeps its type.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else {
                // Any value that is not Integer, Boolean or String fails this cast with
                // ClassCastException. A null value is put as a null string.
                bundle.putString(key, (String) value);
            }
        }
        return bundle;
    }
}
