/*
 * On click, starts a background GetUserTask with the stored user name as its only parameter.
 */
package com.zalnotra.android;

import android.os.AsyncTask;
import android.view.View;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

class UsernameClickListener implements View.OnClickListener
{
	final EditProfileActivity activity;    

	UsernameClickListener(EditProfileActivity activity) 
	{
		this.activity = activity;
	}

    public void onClick(View view) 
    {  
    	GetUserTask task = new GetUserTask(this);
    	// The name is read from session storage when the click happens, not when the listener is
    	// created.
    	String[] params = { activity.sessionStorage.getUserName() };
    	if (!(task instanceof AsyncTask))
    	{
    		task.execute(params);
    	}
    	else
    	{
    		AsyncTaskInstrumentation.execute(task, params);
    	}
    }
}
