package com.pelsalia.bean;

/**
 * A related app, read by Gson from R.string.related_apps_json: its name and store path.
 */
public class AppBean {
    private String appName;
    private String appUrl;

    public String getAppName() {
        return appName;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
