package com.jalvivik.aframework.util;

/**
 * 反射工具
 */
public class ObjectUtil {

    /**
     * A new instance of the named class through its no-argument constructor, null when the class
     * can't be found or made.
     */
    public static Object instanceObject(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
