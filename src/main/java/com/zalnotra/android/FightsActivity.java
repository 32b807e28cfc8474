/*
 * Reads the card id and backers from its intent, shows the backers at once, and posts a loader
 * that fetches the card with its fights through FightCardsTask. On success showFightCard parses
 * the reply into fightCard and fights, sorted by order, and FightsAdapter renders them. Tapping
 * either side of a fight opens BonusFighterActivity with fightCard and that fighter. The
 * fight-bucks overlay belongs to FightBucksModalController, so activity results are passed to it
 * first.
 */
package com.zalnotra.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One fight card: its backers, and its fights in order. Tapping a fighter opens the bonus screen
 * for that fighter.
 */
public class FightsActivity extends Activity
{
    /**
     * -1 when the intent lacks "FightId", and the loader still builds its request from it.
     */
    int fightCardId;
    /**
     * Set in showFightCard before fights is filled, so any row the user can tap already sees it.
     */
    FightCardListItem fightCard;
    private final List<FightListItem> fights = new ArrayList<FightListItem>();
    private final FightsAdapter adapter = new FightsAdapter();
    private FightBucksModalController modalController;
    private View spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fights_activity);
        fightCardId = getIntent().getIntExtra("FightId", -1);
        ArrayList<Backer> backers = getIntent().getParcelableArrayListExtra("BackersArray");
        // The extra may be absent, and the backers area then stays empty.
        if (backers != null) {
            new LeaderboardView(this, (ViewGroup) findViewById(R.id.fights_backers), Picasso.with(this)).showBackers(backers);
        }
        spinner = findViewById(R.id.fights_custom_spinner);
        modalController = new FightBucksModalController(findViewById(R.id.fights_add_fight_bucks_modal), this);
        // The user returned after a purchase is stored as the saved profile.
        modalController.listener = user -> new SessionStorage(this).saveProfile(user);
        findViewById(R.id.fights_leaderboard_button).setOnClickListener(new LeaderboardClickListener(this));
        findViewById(R.id.fights_fight_bucks_button).setOnClickListener(new FightBucksClickListener(this));
        ListView listView = (ListView) findViewById(R.id.fights_list);
        listView.setAdapter(adapter);
        // Posting defers the request until after onCreate has returned.
        listView.post(new FightCardLoader(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The billing helper sees each result first, and only results it does not claim reach the
        // superclass.
        if (!modalController.getActivityResultHandler().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onFightBucksClicked()
    {
        modalController.onFightBucksClicked();
    }

    void showFightCard(JSONObject card) throws JSONException
    {
        fightCard = new FightCardListItem();
        fightCard.parseJson(card);
        setTitle(fightCard.name);
        JSONArray json = card.getJSONArray("Fights");
        // Cleared so that a repeat load replaces the list instead of appending to it.
        fights.clear();
        for (int i = 0; i < json.length(); i++) {
            FightListItem fight = new FightListItem();
            fight.parseJson(json.getJSONObject(i));
            String winner = getString(R.string.fights_winner);
            // == compares references, so a side gets the winner label only when winner is the very
            // object held as fighter or opponent; otherwise both labels are empty.
            fight.setLabels(fight.winner == fight.fighter ? winner : "", fight.winner == fight.opponent ? winner : "");
            fights.add(fight);
        }
        // Ascending by order, so orders 3, 1, 2 list as 1, 2, 3.
        Collections.sort(fights, (a, b) -> a.order - b.order);
        adapter.notifyDataSetChanged();
    }

    void openBonus(Fighter fighter)
    {
        Intent intent = new Intent(this, BonusFighterActivity.class);
        intent.putExtra("FightCard", fightCard);
        intent.putExtra("Fighter", fighter);
        startActivity(intent);
    }

    /**
     * Loads the card with its fights from the URL given; the answer is a JSON array with the card.
     */
    class FightCardsTask extends AsyncTask<String, Void, String>
    {
        private Exception exception;

        @Override
        protected void onPreExecute()
        {
            // The spinner is shown here and hidden in onPostExecute on both the success and the
            // failure path.
            spinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls)
        {
            try {
                return ApiClient.get(urls[0], new SessionStorage(FightsActivity.this).getAccessToken());
            } catch (Exception e) {
                // Kept for onPostExecute, which runs on the UI thread and reports it.
                exception = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(String body)
        {
            spinner.setVisibility(View.INVISIBLE);
            if (exception == null) {
                try {
                    // The filter matches one id, so only element 0 is read; an empty array throws
                    // JSONException and takes the error path below.
                    showFightCard(new JSONArray(body).getJSONObject(0));
                    return;
                } catch (JSONException e) {
                    exception = e;
                }
            }
            Log.e("gjfb.FightsActivity", "loading fight card " + fightCardId + " failed", exception);
            // A closing activity gets no dialog, and the failure is only logged.
            if (!isFinishing()) {
                new AlertDialog.Builder(FightsActivity.this)
                    .setTitle("Error")
                    .setMessage(ApiClient.messageOf(exception))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            }
        }
    }

    class FightsAdapter extends BaseAdapter
    {
        public int getCount() { return fights.size(); }

        public Object getItem(int position) { return fights.get(position); }

        public long getItemId(int position) { return position; }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.fights_list_item, parent, false);
            final FightListItem fight = fights.get(position);
            Picasso picasso = Picasso.with(parent.getContext());
            ((TextView) view.findViewById(R.id.fights_item_heading)).setText(fight.heading);
            ((TextView) view.findViewById(R.id.fights_item_fighter_name)).setText(fight.fighter.name);
            ((TextView) view.findViewById(R.id.fights_item_opponent_name)).setText(fight.opponent.name);
            ((TextView) view.findViewById(R.id.fights_item_left_label)).setText(fight.leftLabel);
            ((TextView) view.findViewById(R.id.fights_item_right_label)).setText(fight.rightLabel);
            picasso.load(fight.fighter.profileImageUrl).into((ImageView) view.findViewById(R.id.fights_item_fighter_picture));
            picasso.load(fight.opponent.profileImageUrl).into((ImageView) view.findViewById(R.id.fights_item_opponent_picture));
            // Listeners are rebound on every getView, so a recycled row opens the fight it
            // currently shows.
            view.findViewById(R.id.fights_item_fighter).setOnClickListener(v -> openBonus(fight.fighter));
            view.findViewById(R.id.fights_item_opponent).setOnClickListener(v -> openBonus(fight.opponent));
            return view;
        }
    }

    static class FightCardLoader implements Runnable
    {
        public void run()
        {
            // FightCardsTask is an inner class, so it is created on the activity instance.
            FightsActivity.FightCardsTask task = activity.new FightCardsTask();
            // For fightCardId 12 the filter reads FightCardId%20eq%2012. The expand pulls each fight's
            // Fighter and Opponent inline.
            String fightcardsUrl = ApiConfig.getBaseUrl() + "breeze/fightcards?$filter=FightCardId%20eq%20" + activity.fightCardId + "&$expand=Fights/Fighter,Fights/Opponent";

            // AsyncTasks run through the instrumentation wrapper so they are tracked.
            if (!(task instanceof AsyncTask)) {
                task.execute(fightcardsUrl);
            } else {
                AsyncTaskInstrumentation.execute(task, fightcardsUrl);
            }
        }

        FightCardLoader(FightsActivity fightsactivity)
        {
            activity = fightsactivity;
        }

        final FightsActivity activity;
    }

    static class LeaderboardClickListener implements View.OnClickListener
    {
        /**
         * Opens the leaderboard for this fight card.
         */
        public void onClick(View view)
        {
            // Reads fightCardId at click time, so it uses whatever value onCreate read from the
            // intent.
            Intent intent = new Intent(view.getContext(), LeaderboardActivity.class);
            // For fightCardId 5 the URL is the base URL plus fightcards/5/leaderboard.
            intent.putExtra("LeaderboardUrl", ApiConfig.getBaseUrl() + "fightcards/"+ activity.fightCardId + "/leaderboard");
            view.getContext().startActivity(intent);
        }

        LeaderboardClickListener(FightsActivity fightsactivity)
        {
            activity = fightsactivity;
        }

        final FightsActivity activity;
    }

    static class FightBucksClickListener implements View.OnClickListener
    {
        /**
         * The click is handled by the activity, which holds the state.
         */
        public void onClick(View view)
        {
            activity.onFightBucksClicked();
        }

        FightBucksClickListener(FightsActivity fightsactivity)
        {
            activity = fightsactivity;
        }

        final FightsActivity activity;
    }
}
