/*
 * Holds fixed Chinese prompt texts for new and accepted orders.
 */
package com.bellevik.driver.utils;

public class SpeakConstants {

    public static final String NEW_ORDER = "你有新的订单，请注意查看!";

    /**
     * This is only the opening of a sentence, and callers complete it.
     */
    public static final String ACCEPT_ORDER = "你已经接受了尾号为";
}
