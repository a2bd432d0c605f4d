/*
 * Single-method dismiss callback that takes an untyped Object argument.
 */
package com.jalvivik.aframework.widget.alert;

public interface OnDismissListener {
    void onDismiss(Object o);
}
