/*
 * Static checks that compare a skin tag with fixed strings. Each returns true only on an exact,
 * case-sensitive match, and a null tag throws.
 */
package com.jalvivik.aframework.widget.skin;

public class SkinUtil {

    public static boolean isDEYIXING(String SKIN_TAG){
        return SKIN_TAG.equals("deyixing");
    }

    public static boolean isNINE(String SKIN_TAG){
        return SKIN_TAG.equals("nine");
    }

    public static boolean isAMC(String SKIN_TAG){
        return SKIN_TAG.equals("amc");
    }
    public static boolean isDEYANGCHUXING(String SKIN_TAG){
        return SKIN_TAG.equals("zj");
    }
}
