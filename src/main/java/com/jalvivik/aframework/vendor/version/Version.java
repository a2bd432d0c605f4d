package com.jalvivik.aframework.vendor.version;

/**
 * 版本检查返回的新版本信息
 */
public class Version {
    /**
     * Version name of the new release, e.g. "1.1.0".
     */
    private String version;
    /**
     * 更新说明
     */
    private String message;
    /**
     * APK address; one that does not start with "http://" or "https://" is relative to the base URL.
     */
    private String url;
    /**
     * 是否强制更新
     */
    private boolean force;
    /**
     * Lowest version, "x.y.z", that may still run without updating.
     */
    private String minimumVersion;

    /**
     * Fields start null and force starts false; nothing is filled in or checked here.
     */
    public Version() {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returned as given; a relative address still has to be joined to the base URL by the caller.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getMinimumVersion() {
        return minimumVersion;
    }

    public void setMinimumVersion(String minimumVersion) {
        this.minimumVersion = minimumVersion;
    }
}
