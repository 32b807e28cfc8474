/*
 * Sends the app's stored install referrer to the server once, in the background, as soon as a
 * reporter is constructed. The constructor starts the check, which reads the referrer from default
 * shared preferences and launches an AsyncTask. The task posts the referrer and, only on success,
 * clears the preference flag so later reporters skip sending.
 */
package com.zalnotra.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

public class FingerprintReporter
{
  int counter;
  Context context;

  public FingerprintReporter(Context context)
  {
    this.context = context;
    sendFingerprint();
  }

  // Reports the stored install referrer in the background when enabled.
  private void sendFingerprint()
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    // The flag defaults to true, so a fresh install sends as long as a referrer has been stored.
    if ((prefs.getBoolean("__send_fingerprint_key__", true)) && (ReferrerReceiver.hasInstallReferrer(prefs)))
    {
      String referrer = ReferrerReceiver.getInstallReferrer(prefs);
      new SendFingerprintTask(this, referrer, prefs).execute(new Void[0]);
    }
  }

  /**
   * Sends the install referrer to the server; once it is accepted the report is switched off, so it
   * is sent only once.
   */
  static class SendFingerprintTask extends AsyncTask<Void, Void, Boolean>
  {
    final FingerprintReporter reporter;
    final String referrer;
    final SharedPreferences prefs;

    SendFingerprintTask(FingerprintReporter reporter, String referrer, SharedPreferences prefs)
    {
      this.reporter = reporter;
      this.referrer = referrer;
      this.prefs = prefs;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
      try
      {
        ApiClient.post(ApiConfig.getBaseUrl() + "fingerprint", null, "Referrer", referrer);
        return true;
      }
      catch (Exception e)
      {
        Log.e("gjfb.Fingerprint", "Failed to send fingerprint", e);
        return false;
      }
    }

    @Override
    protected void onPostExecute(Boolean sent)
    {
      // A failed post leaves the flag set, so the next reporter tries again.
      if (sent)
        prefs.edit().putBoolean("__send_fingerprint_key__", false).apply();
    }
  }
}
