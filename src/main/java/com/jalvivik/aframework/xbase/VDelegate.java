/*
 * Interface pairing pause, resume and destory hooks with methods that set a view's visibility.
 */
package com.jalvivik.aframework.xbase;

import android.view.View;

public interface VDelegate {
    void pause();

    void resume();

    void destory();

    void gone(boolean more, View view);

    void visible(boolean visible, View view);

    void inVisible(View view);
}
