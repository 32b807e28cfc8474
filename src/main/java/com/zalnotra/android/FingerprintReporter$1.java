package com.zalnotra.android;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Sends the install referrer to the server; once it is accepted the report is switched off, so it
 * is sent only once.
 */
class FingerprintReporter$1 extends AsyncTask<Void, Void, Boolean>
{
  final FingerprintReporter reporter;
  final String referrer;
  final SharedPreferences prefs;

  FingerprintReporter$1(FingerprintReporter reporter, String referrer, SharedPreferences prefs)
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
    if (sent)
      prefs.edit().putBoolean("__send_fingerprint_key__", false).apply();
  }
}
