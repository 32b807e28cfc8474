/*
 * Opens the leaderboard screen for one fighter on one fight card, passing its address in the
 * "LeaderboardUrl" extra.
 */
package com.zalnotra.android;

import android.content.Intent;
import android.view.View;

class BonusLeaderboardClickListener implements View.OnClickListener {

    final BonusFighterActivity.BackersLoader parent;

    BonusLeaderboardClickListener(BonusFighterActivity.BackersLoader parent) {
        this.parent = parent;
    }

    public void onClick(View v) {
    	Intent i = new Intent(v.getContext(), LeaderboardActivity.class);
    	// Built from the loader's activity at click time. For example, fight card 12 and fighter
    	// 34 give the base URL plus "bonuses/fight/12/fighter/34/leaderboard".
    	i.putExtra("LeaderboardUrl",
    			ApiConfig.getBaseUrl()
    			+ "bonuses/fight/" + parent.activity.fightCard.fightCardId
    			+ "/fighter/" + parent.activity.fighter.fighterId
    			+ "/leaderboard");
    	v.getContext().startActivity(i);
    }
}
