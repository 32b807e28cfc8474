package com.zalnotra.android;

import android.app.Activity;
import android.os.Bundle;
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
    private BonusFighterActivity$1 backersLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonus_fighter_activity);
        fightCard = getIntent().getParcelableExtra("FightCard");
        fighter = getIntent().getParcelableExtra("Fighter");
        setTitle(fightCard.name);
        ((TextView) findViewById(R.id.bonus_fighter_name)).setText(fighter.name);
        Picasso.with(this).load(fighter.profileImageUrl).into((ImageView) findViewById(R.id.bonus_fighter_picture));
        backersLoader = new BonusFighterActivity$1(this);
        bindSpend(R.id.bonus_spend_one_button, 1);
        bindSpend(R.id.bonus_spend_five_button, 5);
        bindSpend(R.id.bonus_spend_twenty_button, 20);
        backersLoader.run();
    }

    private void bindSpend(int buttonId, final int amount)
    {
        findViewById(buttonId).setOnClickListener(v -> ApiTask.spend(this, ApiConfig.getBaseUrl()
            + "bonuses/fight/" + fightCard.fightCardId + "/fighter/" + fighter.fighterId + "/spend",
            amount, backersLoader));
    }
}
