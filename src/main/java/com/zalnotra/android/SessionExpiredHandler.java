/*
 * Detects HTTP 401 failures and responds by logging the user out. Stored session data is cleared,
 * a session-expired toast is shown, and the login activity is started from the given activity.
 */
package com.zalnotra.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import org.apache.http.client.HttpResponseException;

public class SessionExpiredHandler
{
  private final Activity activity;

  public SessionExpiredHandler(Activity activity)
  {
    this.activity = activity;
  }

  private boolean isUnauthorized(Throwable throwable)
  {
    // Only an HttpResponseException with status 401 counts; a null throwable fails the instanceof
    // test and yields false.
    return (throwable instanceof HttpResponseException) && (((HttpResponseException)throwable).getStatusCode() == 401);
  }

  private void openLoginScreen()
  {
    this.activity.startActivity(new Intent(this.activity, LoginActivity.class));
  }

  private void showExpiredToast()
  {
    Toast.makeText(this.activity, R.string.session_expired, Toast.LENGTH_LONG).show();
  }

  public void handleExpiredSession()
  {
    new SessionStorage(this.activity).clearSession();
    showExpiredToast();
    openLoginScreen();
  }

  // An HTTP 401 on the exception itself or on its cause means the session expired.
  public boolean isSessionExpired(Exception exception)
  {
    return isUnauthorized(exception) || isUnauthorized(exception.getCause());
  }
}
