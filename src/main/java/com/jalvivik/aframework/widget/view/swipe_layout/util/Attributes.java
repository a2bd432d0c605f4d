/*
 * Holds the Mode enum, which has two values, Single and Multiple.
 */
package com.jalvivik.aframework.widget.view.swipe_layout.util;

public class Attributes {

    public static enum Mode {
        Single, Multiple
    }
}
