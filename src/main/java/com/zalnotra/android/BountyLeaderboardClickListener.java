/*
 * Opens the leaderboard screen for the bounty shown by the given detail activity.
 */
package com.zalnotra.android;

import android.content.Intent;
import android.view.View;

class BountyLeaderboardClickListener implements View.OnClickListener 
{
	final BountyDetailActivity activity;
	
	BountyLeaderboardClickListener(BountyDetailActivity activity) 
	{
        this.activity = activity;
    }

    public void onClick(View v) 
    {
    		Intent i = new Intent(v.getContext(), LeaderboardActivity.class);
    		// The id is read at click time. For bounty 7 the extra is the base URL plus
    		// "bounties/7/leaderboard".
    		i.putExtra("LeaderboardUrl", ApiConfig.getBaseUrl() 
    				+ "bounties/"
    				+ activity.bounty.bountyId
    				+ "/leaderboard");
    		v.getContext().startActivity(i);
    }
}
