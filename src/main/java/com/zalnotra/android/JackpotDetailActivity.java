/*
 * Fills the name, description, total, picture and backers from the jackpot parcelled into its
 * intent, and makes no request of its own. The leaderboard button opens LeaderboardActivity with a
 * URL built from jackpotId. The intent must carry the "JackpotListItem" extra, as JackpotsFragment
 * sends it, because onCreate reads the item's fields straight away.
 */
package com.zalnotra.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Shows one jackpot (extra "JackpotListItem"): its finish method, picture, total and backers.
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
        // The listener holds the activity and reads jackpotItem only when clicked, by which time
        // onCreate has set it.
        findViewById(R.id.jackpot_detail_leaderboard_button).setOnClickListener(new LeaderboardClickListener(this));
    }

    static class LeaderboardClickListener implements View.OnClickListener {

        /**
         * Reads jackpotItem at click time, so it must already be set.
         */
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), LeaderboardActivity.class);
            // For jackpotId 3 the URL is the base URL plus jackpots/3/leaderboard.
            intent.putExtra("LeaderboardUrl", ApiConfig.getBaseUrl() + "jackpots/" + activity.jackpotItem.jackpotId + "/leaderboard");
            view.getContext().startActivity(intent);
        }

        LeaderboardClickListener(JackpotDetailActivity jackpotactivity) {
            activity = jackpotactivity;
        }

        final JackpotDetailActivity activity;
    }
}
