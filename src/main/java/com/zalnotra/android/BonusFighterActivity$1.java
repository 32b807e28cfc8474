package com.zalnotra.android;

import android.view.ViewGroup;

/**
 * Loads the fighter's bonus backers into the leaderboard and wires the leaderboard button; runs
 * again after each spend.
 */
class BonusFighterActivity$1
    implements Runnable
{
    final BonusFighterActivity activity;

    BonusFighterActivity$1(BonusFighterActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        String url = ApiConfig.getBaseUrl() + "bonuses/fight/" + activity.fightCard.fightCardId
            + "/fighter/" + activity.fighter.fighterId + "/leaderboard";
        LeaderboardActivity.showBackers(activity, url, (ViewGroup) activity.findViewById(R.id.bonus_backers));
        activity.findViewById(R.id.bonus_leaderboard_button).setOnClickListener(new BonusLeaderboardClickListener(this));
    }
}
