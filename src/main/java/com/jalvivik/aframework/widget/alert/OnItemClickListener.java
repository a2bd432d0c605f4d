/*
 * Click callback that gives an untyped source object and the clicked button's position.
 */
package com.jalvivik.aframework.widget.alert;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
