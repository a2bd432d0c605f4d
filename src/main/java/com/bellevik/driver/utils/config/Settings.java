/*
 * Eagerly created process-wide singleton that holds the registration URL and the current Driver.
 * Both fields stay null until their setters run, and every caller shares the same instance.
 */
package com.bellevik.driver.utils.config;

import com.bellevik.res_framework.model.Driver;

public class Settings {
    private static Settings ourInstance = new Settings();
    private String registerUrl;
    private Driver driver;

    public static Settings getInstance() {
        return ourInstance;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public void setRegisterUrl(String registerUrl) {
        this.registerUrl = registerUrl;
    }
}
