package com.zalnotra.android;

import android.content.Intent;
import android.view.View;

class JackpotDetailActivity$1
	implements android.view.View.OnClickListener
{

    /**
     * Reads jackpotItem at click time, so it must already be set.
     */
    public void onClick(View view)
    {
    	Intent intent = new Intent(view.getContext(), LeaderboardActivity.class);
    	// For jackpotId 3 the URL is the base URL plus jackpots/3/leaderboard.
    	intent.putExtra("LeaderboardUrl", ApiConfig.getBaseUrl() + "jackpots/" + activity.jackpotItem.jackpotId + "/leaderboard");
    	view.getContext().startActivity(intent);
    }

    JackpotDetailActivity$1(JackpotDetailActivity jackpotactivity)
    {
    	activity = jackpotactivity;
    }

    final JackpotDetailActivity activity;
}
