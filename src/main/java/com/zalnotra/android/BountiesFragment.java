/*
 * Lists the bounties fetched once in onCreate and acts as the adapter's BountyClickListener. Every
 * spend path ends in onBountyClick, which calls ApiTask.spend and, on success, adds the amount to
 * the item's total and redraws without fetching the list again. The long-press path needs the host
 * to be MainActivity, with its spend overlay.
 */
package com.zalnotra.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Tab 1: the bounties. A tap on a row's button spends 1, a long press opens MainActivity's spend
 * overlay for that bounty, and a tap on the row opens its details.
 */
public class BountiesFragment extends ListFragment implements BountyClickListener {

    private BountyListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new BountyListAdapter(getActivity(), new ArrayList<BountyListItem>());
        adapter.listener = this;
        setListAdapter(adapter);
        // The adapter starts empty and rows are added when the request answers; a failure leaves
        // the list empty and ApiTask shows its error.
        ApiTask.get(getActivity(), ApiConfig.getBaseUrl() + "bounties", body -> {
            JSONArray bounties = new JSONArray(body);
            for (int i = 0; i < bounties.length(); i++) {
                BountyListItem item = new BountyListItem();
                item.parseJson(bounties.getJSONObject(i));
                adapter.add(item);
            }
        });
    }

    @Override
    public void onBountyClick(final BountyListItem item, final int amount) {
        ApiTask.spend(getActivity(), ApiConfig.getBaseUrl() + "bounties/" + item.bountyId + "/spend", amount, () -> {
            item.total += amount;
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onBountyLongClick(final BountyListItem item) {
        final MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.toggleSpendModal();
        // A new controller is made for the overlay on every long press; its listener closes the
        // overlay again before spending the chosen amount.
        SpendButtonsController controller = new SpendButtonsController(mainActivity.spendFightBucksModal);
        controller.listener = amount -> {
            mainActivity.toggleSpendModal();
            onBountyClick(item, amount);
        };
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), BountyDetailActivity.class);
        intent.putExtra("BountyListItem", adapter.getItem(position));
        startActivity(intent);
    }
}
