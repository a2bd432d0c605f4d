/*
 * Remembers the most recent message ids, newest first, so a message that arrives twice is handed
 * on only once.
 */
package com.jalvivik.aframework.vendor.msg;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageCache {
    private static MessageCache ourInstance = new MessageCache();

    private ArrayList<String> cacheList = new ArrayList<String>();
    private HashMap<String, Long> cacheMap = new HashMap<String, Long>();

    public static MessageCache getInstance() {
        return ourInstance;
    }

    /**
     * Inserts at the front; once the list passes 1000 entries, the oldest id at the tail is
     * dropped.
     */
    public void add(String msgId) {
        cacheList.add(0, msgId);
        if (cacheList.size() > 1000) {
            cacheList.remove(cacheList.size() - 1);
        }
    }

    public boolean contains(String msgId) {
        return cacheList.contains(msgId);
    }
}
