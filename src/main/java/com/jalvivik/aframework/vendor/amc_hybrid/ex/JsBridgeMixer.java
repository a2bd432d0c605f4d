/*
 * Single process-wide registry that maps a request-code string to the extension waiting on that
 * activity result.
 */
package com.jalvivik.aframework.vendor.amc_hybrid.ex;

import java.util.HashMap;
import java.util.Map;

public class JsBridgeMixer {

    private static JsBridgeMixer ourInstance = new JsBridgeMixer();

    public static JsBridgeMixer getInstance() {
        return ourInstance;
    }

    private Map<String, BaseEx> map = new HashMap<>();

    private JsBridgeMixer() {

    }

    /**
     * The first registration for a key wins; later adds under the same key are ignored until
     * removeBaseEx clears it.
     */
    public void addBaseEx(String key, BaseEx baseEx){
        if(!map.containsKey(key)){
            map.put(key, baseEx);
        }
    }

    public boolean containsKey(String key){
        return map.containsKey(key);
    }

    public BaseEx removeBaseEx(String key){
        return map.remove(key);
    }

    public BaseEx getBaseEx(String key){
        return map.get(key);
    }
}
