package com.jalvivik.aframework.base;

/**
 * Holds the app run status (see {@link AppStatusConstant}). A new process starts at
 * {@link AppStatusConstant#STATUS_FORCE_KILLED}, so a screen restored by the system after the
 * process was killed can tell that the splash screen never ran.
 */
public class AppStatusManager {

    private static AppStatusManager instance;

    /**
     * The splash must set the normal status once it runs. Until then, a check treats the process
     * as restored after a kill.
     */
    private int appStatus = AppStatusConstant.STATUS_FORCE_KILLED;

    public static synchronized AppStatusManager getInstance() {
        if (instance == null) {
            instance = new AppStatusManager();
        }
        return instance;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
