package com.zalnotra.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FingerprintReporter
{
  int counter;
  Context context;

  public FingerprintReporter(Context context)
  {
    this.context = context;
    // The report starts in the constructor, so creating an instance is enough to trigger it.
    sendFingerprint();
  }

  // Reports the stored install referrer in the background when enabled.
  private void sendFingerprint()
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    // Sending is on by default when the flag was never stored, and nothing is sent if no install
    // referrer has been saved.
    if ((prefs.getBoolean("__send_fingerprint_key__", true)) && (ReferrerReceiver.hasInstallReferrer(prefs)))
    {
      String referrer = ReferrerReceiver.getInstallReferrer(prefs);
      new FingerprintReporter$1(this, referrer, prefs).execute(new Void[0]);
    }
  }
}
