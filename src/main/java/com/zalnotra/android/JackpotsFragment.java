/*
 * Starts with an empty adapter and fills it once, in onCreate, from the jackpots endpoint. As the
 * adapter's listener it receives the row buttons' video and spend actions. A spend is posted to
 * that jackpot's spend URL, and once it completes the amount is added to the row's total locally.
 * A tap on a row sends its item to JackpotDetailActivity.
 */
package com.zalnotra.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Tab 2: the jackpots. Row buttons play the finish method's video or spend 1, 5 or 20; a tap on
 * the row opens its details.
 */
public class JackpotsFragment extends ListFragment implements JackpotActionListener {

    private JackpotListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter exists before the request starts so that the reply callback can add rows to
        // it.
        adapter = new JackpotListAdapter(getActivity(), new ArrayList<JackpotListItem>());
        adapter.listener = this;
        setListAdapter(adapter);
        ApiTask.get(getActivity(), ApiConfig.getBaseUrl() + "jackpots", body -> {
            JSONArray jackpots = new JSONArray(body);
            for (int i = 0; i < jackpots.length(); i++) {
                JackpotListItem item = new JackpotListItem();
                item.parseJson(jackpots.getJSONObject(i));
                adapter.add(item);
            }
        });
    }

    @Override
    public void onPlayVideo(String videoUrl) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
    }

    @Override
    public void onSpend(final JackpotListItem item, final int amount) {
        ApiTask.spend(getActivity(), ApiConfig.getBaseUrl() + "jackpots/" + item.jackpotId + "/spend", amount, () -> {
            // Updated locally without reloading: a total of 40 after spending 5 shows 45.
            item.bonusTotal += amount;
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), JackpotDetailActivity.class);
        // The extra key must match the one JackpotDetailActivity reads.
        intent.putExtra("JackpotListItem", adapter.getItem(position));
        startActivity(intent);
    }
}
