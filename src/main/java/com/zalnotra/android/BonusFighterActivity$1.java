package com.zalnotra.android;

import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;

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
        ApiTask.get(activity, url, body -> {
            JSONArray json = new JSONArray(body);
            ArrayList<Backer> backers = new ArrayList<Backer>();
            for (int i = 0; i < json.length(); i++) {
                Backer backer = new Backer();
                backer.parseJson(json.getJSONObject(i));
                backers.add(backer);
            }
            new LeaderboardView(activity, (ViewGroup) activity.findViewById(R.id.bonus_backers),
                Picasso.with(activity)).showBackers(backers);
        });
        activity.findViewById(R.id.bonus_leaderboard_button).setOnClickListener(new BonusLeaderboardClickListener(this));
    }
}
