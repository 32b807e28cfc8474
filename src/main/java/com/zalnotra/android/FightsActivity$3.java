package com.zalnotra.android;

import android.view.View;

class FightsActivity$3
	implements android.view.View.OnClickListener
{

    /**
     * The click is handled by the activity, which holds the state.
     */
    public void onClick(View view)
    {
        activity.onFightBucksClicked();
    }

    FightsActivity$3(FightsActivity fightsactivity)
    {
    	activity = fightsactivity;
    }

    final FightsActivity activity;
}
