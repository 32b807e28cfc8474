/*
 * Reads a fight card and a fighter from the launching intent, shows the fighter's name and
 * picture, and binds three spend buttons to one spend URL, each with its own amount. One
 * BackersLoader loads the leaderboard at start and also serves as the onSpent callback of every
 * spend, so the backers list reloads after each successful spend.
 */
package com.zalnotra.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Bonus on one fighter of a fight card: spend 1, 5 or 20 fight bucks and see the fighter's backers.
 */
public class BonusFighterActivity extends Activity
{
    FightCardListItem fightCard;
    Fighter fighter;
    private BackersLoader backersLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonus_fighter_activity);
        // Both extras are required, because fightCard and fighter are used right below and in
        // every URL built later.
        fightCard = getIntent().getParcelableExtra("FightCard");
        fighter = getIntent().getParcelableExtra("Fighter");
        setTitle(fightCard.name);
        ((TextView) findViewById(R.id.bonus_fighter_name)).setText(fighter.name);
        Picasso.with(this).load(fighter.profileImageUrl).into((ImageView) findViewById(R.id.bonus_fighter_picture));
        backersLoader = new BackersLoader(this);
        bindSpend(R.id.bonus_spend_one_button, 1);
        bindSpend(R.id.bonus_spend_five_button, 5);
        bindSpend(R.id.bonus_spend_twenty_button, 20);
        backersLoader.run();
    }

    private void bindSpend(int buttonId, final int amount)
    {
        // For card 7 and fighter 3 this posts to the base URL plus
        // bonuses/fight/7/fighter/3/spend.
        findViewById(buttonId).setOnClickListener(v -> ApiTask.spend(this, ApiConfig.getBaseUrl()
            + "bonuses/fight/" + fightCard.fightCardId + "/fighter/" + fighter.fighterId + "/spend",
            amount, backersLoader));
    }

    /**
     * Loads the fighter's bonus backers into the leaderboard and wires the leaderboard button; runs
     * again after each spend.
     */
    static class BackersLoader implements Runnable
    {
        final BonusFighterActivity activity;

        BackersLoader(BonusFighterActivity activity)
        {
            this.activity = activity;
        }

        public void run()
        {
            String url = ApiConfig.getBaseUrl() + "bonuses/fight/" + activity.fightCard.fightCardId
                + "/fighter/" + activity.fighter.fighterId + "/leaderboard";
            LeaderboardActivity.showBackers(activity, url, (ViewGroup) activity.findViewById(R.id.bonus_backers));
            // Each run after a spend sets a new listener, bound to the same loader, in place of
            // the previous one.
            activity.findViewById(R.id.bonus_leaderboard_button).setOnClickListener(new BonusLeaderboardClickListener(this));
        }
    }
}
