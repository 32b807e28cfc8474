/*
 * Shows a leaderboard screen: onCreate wires the add-fight-bucks overlay and its button, then
 * showBackers fetches the list at the URL from the launching intent and renders it into the
 * backers container. A click travels from FightBucksClickListener to onFightBucksClicked and on to
 * the FightBucksModalController. Results of screens that the controller starts come back through
 * onActivityResult to the controller's handler. showBackers is static and takes the activity and
 * container as arguments, so it uses no field of this class.
 */
package com.zalnotra.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Lists the backers loaded from the extra "LeaderboardUrl". The fight-bucks button opens the
 * add-fight-bucks overlay (or the login screen when signed out).
 */
public class LeaderboardActivity extends Activity {

    /**
     * Set in onCreate before any click or activity result can arrive; both onFightBucksClicked and
     * onActivityResult dereference it.
     */
    private FightBucksModalController modalController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaderboard_activity);

        modalController = new FightBucksModalController(findViewById(R.id.leaderboard_activity_add_fight_bucks_modal), this);
        // Each user the overlay reports is stored as the saved profile.
        modalController.listener = user -> new SessionStorage(this).saveProfile(user);
        findViewById(R.id.leaderboard_activity_fight_bucks_button).setOnClickListener(new FightBucksClickListener(this));

        showBackers(this, getIntent().getStringExtra("LeaderboardUrl"),
                (ViewGroup) findViewById(R.id.leaderboard_activity_backers));
    }

    /**
     * Loads the backers at url, largest amount first, into the container's rows.
     */
    static void showBackers(final Activity activity, String url, final ViewGroup container) {
        // The lambda receives the response body. Each array element becomes one Backer, in array
        // order, and an empty array yields an empty list.
        ApiTask.get(activity, url, body -> {
            JSONArray json = new JSONArray(body);
            ArrayList<Backer> backers = new ArrayList<Backer>();
            for (int i = 0; i < json.length(); i++) {
                Backer backer = new Backer();
                backer.parseJson(json.getJSONObject(i));
                backers.add(backer);
            }
            // A new LeaderboardView is built for every load and fills the given container from the
            // parsed list.
            new LeaderboardView(activity, container, Picasso.with(activity)).showBackers(backers);
        });
    }

    public void onFightBucksClicked() {
        modalController.onFightBucksClicked();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The controller's handler returns true when it consumed the result; only when it did not
        // does the default handling run.
        if (!modalController.getActivityResultHandler().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Static, so it holds the activity only through the field passed to its constructor.
     */
    static class FightBucksClickListener implements View.OnClickListener {

        /**
         * Forwards the click to the leaderboard activity's own handler.
         */
        public void onClick(View view) {
            activity.onFightBucksClicked();
        }

        FightBucksClickListener(LeaderboardActivity leaderboardactivity) {
            activity = leaderboardactivity;
        }

        final LeaderboardActivity activity;
    }
}
