// Stand-in for AMap's com.amap.api.services.core.ServiceSettings: the process-wide language of search results
// ("en" gives the English fields of places.json, anything else the Chinese ones).
package com.amap.api.services.core;

public class ServiceSettings {
    private static final ServiceSettings instance = new ServiceSettings();
    private String mLanguage = "zh-CN";

    public static ServiceSettings getInstance() {
        return instance;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public boolean isEnglish() {
        return "en".equals(mLanguage);
    }
}
