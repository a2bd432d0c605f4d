/*
 * Stand-in for EasyPermissions (pub.devrel:easypermissions). The only served version is built on androidx, which
 * clashes with support library 28. Written from the app's callers (UploadImgEx, DownloadManager, QrCodeActivity).
 */
package pub.devrel.easypermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Permission checks.
 */
public class EasyPermissions {

    /**
     * True only if every permission is granted.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
