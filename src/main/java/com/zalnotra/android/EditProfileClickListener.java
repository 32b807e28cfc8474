/*
 * Saves the owning activity's profile when the attached view is clicked.
 */
package com.zalnotra.android;

import android.view.View;

class EditProfileClickListener implements View.OnClickListener
{
	final EditProfileActivity activity;

    EditProfileClickListener(EditProfileActivity activity)
    {
    	this.activity = activity;
    }

    public void onClick(View view)
    {
    	activity.saveProfile();
    }

}
