/*
 * Single-method callback that hands an Intent to its implementer.
 */
package com.jalvivik.aframework.base.listener;

import android.content.Intent;

public interface IPicSelect {
    void onPicSelect(Intent data);
}
