package com.zalnotra.android;

/**
 * Where the app's web API lives. The root can be replaced (MainActivity's root_url preference);
 * the base URL of the API calls is the root followed by "api/".
 */
public class ApiConfig {

    private static final String PRODUCTION_ROOT_URL = "https://www.zalnotra.com/";

    private static String rootUrl = PRODUCTION_ROOT_URL;

    public static String getRootUrl() {
        return rootUrl;
    }

    public static String getBaseUrl() {
        return rootUrl + "api/";
    }

    public static void setRootUrl(String url) {
        rootUrl = url.endsWith("/") ? url : url + "/";
    }
}
