/*
 * Hooks into every activity's lifecycle at the application level, and only resume and pause act.
 * Android pauses the leaving activity before the next one resumes, so a screen change runs
 * stopSync and then startSync. The sync is therefore left running only while some activity is in
 * front.
 */
package com.zalnotra.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

/**
 * Keeps the web cookies in step while an activity is in front: the sync starts when an activity
 * resumes and stops when it pauses.
 */
class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override public void onActivityResumed(Activity activity) {
        CookieSyncManager.getInstance().startSync();
    }

    @Override public void onActivityPaused(Activity activity) {
        CookieSyncManager.getInstance().stopSync();
    }

    /**
     * The other lifecycle events are left empty, because only being in front matters for the sync.
     */
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
