/*
 * Shows a bounty passed as a parcelable extra, using only the data already in the item and making
 * no server call. LeaderboardView lays out the backers from bounty.backers in the
 * bounty_detail_backers group.
 */
package com.zalnotra.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Shows one bounty (extra "BountyListItem"): its fighter, finish move, total and backers.
 */
public class BountyDetailActivity extends Activity {

    BountyListItem bounty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bounty_detail_activity);
        bounty = getIntent().getParcelableExtra("BountyListItem");

        // Only the first fighter is shown, so the bounty must have at least one.
        Fighter fighter = bounty.fighters.get(0);
        ((TextView) findViewById(R.id.bounty_detail_fighter_name)).setText(fighter.name);
        ((TextView) findViewById(R.id.bounty_detail_finish_move)).setText(bounty.finishMethodName);
        ((TextView) findViewById(R.id.bounty_detail_total)).setText("$" + bounty.total);
        Picasso.with(this).load(fighter.profileImageUrl).into((ImageView) findViewById(R.id.bounty_detail_fighter_picture));

        ViewGroup backers = (ViewGroup) findViewById(R.id.bounty_detail_backers);
        new LeaderboardView(this, backers, Picasso.with(this)).showBackers(bounty.backers);
        findViewById(R.id.bounty_detail_leaderboard_button).setOnClickListener(new BountyLeaderboardClickListener(this));
    }
}
