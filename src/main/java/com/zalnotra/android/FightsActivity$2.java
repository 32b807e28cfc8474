package com.zalnotra.android;

import android.content.Intent;
import android.view.View;

class FightsActivity$2
	implements android.view.View.OnClickListener
{

    /**
     * Opens the leaderboard for this fight card.
     */
    public void onClick(View view)
    {
    	Intent intent = new Intent(view.getContext(), LeaderboardActivity.class);
    	// For fightCardId 5 the URL is the base URL plus fightcards/5/leaderboard.
    	intent.putExtra("LeaderboardUrl", ApiConfig.getBaseUrl() + "fightcards/"+ activity.fightCardId + "/leaderboard");
    	view.getContext().startActivity(intent);
    }

    FightsActivity$2(FightsActivity fightsactivity)
    {
    	activity = fightsactivity;
    }

    final FightsActivity activity;
}
