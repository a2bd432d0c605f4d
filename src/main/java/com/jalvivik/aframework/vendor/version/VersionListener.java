/*
 * Callback for the end of a version check; VersionManager passes false when the check request
 * fails.
 */
package com.jalvivik.aframework.vendor.version;

public interface VersionListener {
    public void onVersionCheckOver(boolean isUpdated);
}
