package com.zalnotra.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Stores the install referrer from the Play Store broadcast in default shared preferences.
 */
public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Log.isLoggable("gjfb.Referrer", Log.DEBUG)) {
            Log.d("gjfb.Referrer", "onReceive " + intent);
        }
        
        Bundle extras;
        try {
            extras = intent.getExtras();
            if (extras != null) {
                // Unparcelling early means a malformed bundle throws inside this try. The
                // broadcast is then ignored rather than failing at getStringExtra.
                extras.containsKey(null); // Force unparcelling the bundle
            }
        } catch (Exception e) {
            return;
        }
                
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            String referrer = intent.getStringExtra("referrer");
            if (Log.isLoggable("gjfb.Referrer", Log.DEBUG)) {
                Log.d("gjfb.Referrer", "onReceive referrer=" + referrer);
            }
            
            // Null or empty referrers are not stored, so hasInstallReferrer stays false for them.
            if (referrer != null && !referrer.isEmpty()) {
                PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString("__INSTALL_REFERRER__", referrer)
                    .apply();
            }
        }
    }
    
    /**
     * Returns an empty string when no referrer was stored.
     */
    public static String getInstallReferrer(SharedPreferences prefs) {
        return prefs.getString("__INSTALL_REFERRER__", "");
    }
    
    public static boolean hasInstallReferrer(SharedPreferences prefs) {
        return prefs.contains("__INSTALL_REFERRER__");
    }
    
}
