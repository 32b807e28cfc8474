/*
 * Logs the user out from the edit-profile screen. It clears local session storage and the Twitter
 * login, closes any active Facebook session and clears its tokens, starts a background task to log
 * out of the server, and then finishes the activity.
 */
package com.zalnotra.android;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.facebook.Session;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

class LogoutClickListener implements View.OnClickListener
{
	final EditProfileActivity activity;
	
	LogoutClickListener(EditProfileActivity instance) 
	{
		activity = instance;
	}

    public void onClick(View v) 
    {
		activity.sessionStorage.logout();
		TwitterLoginActivity.logout();
		
        if (Session.getActiveSession() != null) 
        {
        	Session.getActiveSession().closeAndClearTokenInformation();
        	Log.d("gjfb.EditProfile", "Session not null, logging out of facebook.");
        }
        
        // The server task takes no parameters and is started before the activity finishes.
        LogoutOfServerTask task = new LogoutOfServerTask(this);
        Void[] params = new Void[0];
        if (!(task instanceof AsyncTask))
        {
        	task.execute(params);
        }
        else
        {
        	AsyncTaskInstrumentation.execute(task, params);
        }

        activity.finish();
    }
}
