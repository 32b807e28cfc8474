package com.zalnotra.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Shows one jackpot (extra "JackpotListItem"): its finish method, picture, total and backers.
 * No anonymous classes here: JackpotDetailActivity$1 is a file of its own.
 */
public class JackpotDetailActivity extends Activity {

    JackpotListItem jackpotItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jackpot_detail_activity);
        jackpotItem = getIntent().getParcelableExtra("JackpotListItem");

        ((TextView) findViewById(R.id.jackpot_detail_name)).setText(jackpotItem.finishMethodName);
        ((TextView) findViewById(R.id.jackpot_detail_description)).setText(jackpotItem.finishMethodDescription);
        ((TextView) findViewById(R.id.jackpot_detail_total)).setText("$" + jackpotItem.bonusTotal);
        Picasso.with(this).load(jackpotItem.finishMethodImageUrl).into((ImageView) findViewById(R.id.jackpot_detail_picture));

        ViewGroup backers = (ViewGroup) findViewById(R.id.jackpot_detail_backers);
        new LeaderboardView(this, backers, Picasso.with(this)).showBackers(jackpotItem.backers);
        findViewById(R.id.jackpot_detail_leaderboard_button).setOnClickListener(new JackpotDetailActivity$1(this));
    }
}
