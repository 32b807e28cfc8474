/*
 * Creates the CookieSyncManager at startup and registers LifecycleCallbacks for every activity in
 * the app.
 */
package com.zalnotra.android;

import android.app.Application;
import android.webkit.CookieSyncManager;

public class ZalnoTraApp extends Application
{
	@Override
    public void onCreate()
    {
        super.onCreate();

        CookieSyncManager.createInstance(this);
        registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }
}
