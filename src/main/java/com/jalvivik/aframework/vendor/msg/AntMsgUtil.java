/*
 * Logs the user in under an alias by wrapping WebSocketClientManager.setAlias in a callback that
 * schedules the same call again 30 seconds after any non-zero result code.
 */
package com.jalvivik.aframework.vendor.msg;

import android.os.Handler;
import android.util.Log;

public class AntMsgUtil {
    final static String TAG = "AntMsgUtil";

    /**
     * Defaults to asking the server for offline messages on login.
     */
    public static void setAlias(String alias) {
        setAlias(alias, true);
    }

    public static void setAlias(final String alias, final boolean isNeedSendCacheMessage) {
        final WebSocketClientManager.AliasCallback mAliasCallback = new WebSocketClientManager.AliasCallback() {
            @Override
            public void gotResult(int code, final String alias) {
                if (code != 0) {
                    Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 30s.");
                    // new Handler() ties the retry to the Looper of whichever thread runs the
                    // callback; when the socket is not open, that is the caller's own thread. The
                    // retry reuses the alias it was given and the original flag.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AntMsgUtil.setAlias(alias, isNeedSendCacheMessage);
                        }
                    }, 30 * 1000);
                } else {
                    Log.i(TAG, "Set tag and alias success");
                }
            }
        };
        WebSocketClientManager.getInstance().setAlias(alias, isNeedSendCacheMessage, mAliasCallback);
    }

}
