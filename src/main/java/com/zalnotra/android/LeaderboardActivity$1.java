package com.zalnotra.android;

import android.view.View;

class LeaderboardActivity$1
	implements android.view.View.OnClickListener
{

    /**
     * Forwards the click to the leaderboard activity's own handler.
     */
    public void onClick(View view)
    {
        activity.onFightBucksClicked();
    }

    LeaderboardActivity$1(LeaderboardActivity leaderboardactivity)
    {
    	activity = leaderboardactivity;
    }

    final LeaderboardActivity activity;
}
