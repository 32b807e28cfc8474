/*
 * Pages fight cards from the server PAGE_SIZE at a time into cards, then rebuilds the year groups
 * from the whole list after each page and refreshes the expandable list. The adapter reads only
 * groups and hasMore, so both are replaced before notifyDataSetChanged. Child type 1 is the extra
 * last row, which CardClickListener turns into another loadMore, while type 0 rows open
 * FightsActivity for their card. cards lives on the fragment rather than the view, so a rebuilt
 * view reuses the loaded cards instead of fetching again.
 */
package com.zalnotra.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;

/**
 * Tab 0: the fight cards grouped by year, newest year and newest card first. The last group ends
 * with a "load more" row while the last page came back full.
 */
public class FightCardsFragment extends Fragment
{
    /**
     * With 3, a reply of 3 cards keeps the load-more row and a reply of 2 or 0 removes it. When
     * the total is an exact multiple of 3, one last request comes back empty.
     */
    static final int PAGE_SIZE = 3;

    /**
     * Public so CardClickListener can ask it for child types and items.
     */
    public final FightCardsAdapter adapter = new FightCardsAdapter();
    /**
     * Flat list kept in load order, and its size is the skip of the next request, so it grows only
     * by whole pages.
     */
    private final List<FightCardListItem> cards = new ArrayList<FightCardListItem>();
    /**
     * Replaced wholesale by regroup and never edited in place.
     */
    private List<List<FightCardListItem>> groups = new ArrayList<List<FightCardListItem>>();
    private boolean hasMore = false;
    private ExpandableListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        listView = (ExpandableListView) inflater.inflate(R.layout.fight_cards_fragment, container, false);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new CardClickListener(this));
        // An empty list means a first creation; otherwise the cards survived a view rebuild and
        // only the groups need expanding again.
        if (cards.isEmpty()) {
            loadMore();
        } else {
            expandAll();
        }
        return listView;
    }

    public void loadMore()
    {
        // Captured before the request: with 6 cards loaded the URL asks for skip=6&take=3, and the
        // reply is used only while cards.size() is still 6.
        final int skip = cards.size();
        ApiTask.get(getActivity(), ApiConfig.getBaseUrl() + "fightcards?skip=" + skip + "&take=" + PAGE_SIZE, body -> {
            // an answer for a page already loaded (a second tap) is dropped
            if (cards.size() != skip) return;
            JSONArray json = new JSONArray(body);
            for (int i = 0; i < json.length(); i++) {
                FightCardListItem item = new FightCardListItem();
                item.parseJson(json.getJSONObject(i));
                cards.add(item);
            }
            // A page shorter than PAGE_SIZE means the server has nothing further.
            hasMore = json.length() == PAGE_SIZE;
            regroup();
        });
    }

    private void regroup()
    {
        // Reverse key order puts the newest year first, so cards from 2014 and 2015 form the
        // groups 2015 then 2014.
        TreeMap<Integer, List<FightCardListItem>> byYear =
            new TreeMap<Integer, List<FightCardListItem>>(Collections.<Integer>reverseOrder());
        for (FightCardListItem card : cards) {
            if (!byYear.containsKey(card.year)) byYear.put(card.year, new ArrayList<FightCardListItem>());
            byYear.get(card.year).add(card);
        }
        for (List<FightCardListItem> group : byYear.values()) {
            // The reversed date comparator puts the latest card first within each year.
            Collections.sort(group, Collections.reverseOrder(FightCardListItem.getDateComparator()));
        }
        // The values come out in key order, so group 0 is always the newest year.
        groups = new ArrayList<List<FightCardListItem>>(byYear.values());
        adapter.notifyDataSetChanged();
        // Regrouping can add groups, which start collapsed, so every group is expanded again.
        expandAll();
    }

    private void expandAll()
    {
        // listView is null before onCreateView, and a reply arriving then is grouped now and
        // expanded when the view is created.
        if (listView == null) return;
        for (int i = 0; i < groups.size(); i++) listView.expandGroup(i);
    }

    public class FightCardsAdapter extends BaseExpandableListAdapter
    {
        public int getGroupCount() { return groups.size(); }

        public int getChildrenCount(int group)
        {
            // Only the last group gets one extra child: groups of 2 and 3 cards with hasMore
            // report 2 and 4.
            return groups.get(group).size() + (hasMore && group == groups.size() - 1 ? 1 : 0);
        }

        public Object getGroup(int group) { return groups.get(group); }

        public Object getChild(int group, int child)
        {
            // The load-more row has no card behind it, so it returns null.
            return child < groups.get(group).size() ? groups.get(group).get(child) : null;
        }

        public long getGroupId(int group) { return group; }

        public long getChildId(int group, int child) { return child; }

        public boolean hasStableIds() { return false; }

        public boolean isChildSelectable(int group, int child) { return true; }

        @Override
        public int getChildTypeCount() { return 2; }

        @Override
        public int getChildType(int group, int child)
        {
            // Any index past the group's cards is the load-more row; declaring two types keeps
            // recycled views from crossing layouts.
            return child < groups.get(group).size() ? 0 : 1;
        }

        public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent)
        {
            TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.fight_card_group, parent, false));
            // A group exists only when regroup put a card into it, so get(0) always gives the
            // group's year.
            view.setText(String.valueOf(groups.get(group).get(0).year));
            return view;
        }

        public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (getChildType(group, child) == 1) {
                // The load-more view shows no data, so a recycled one is returned unchanged.
                return convertView != null ? convertView : inflater.inflate(R.layout.fight_card_load_more, parent, false);
            }
            View view = convertView != null ? convertView : inflater.inflate(R.layout.fight_card_list_item, parent, false);
            FightCardListItem item = groups.get(group).get(child);
            Picasso picasso = Picasso.with(parent.getContext());
            ((TextView) view.findViewById(R.id.fight_card_name)).setText(item.name);
            ((TextView) view.findViewById(R.id.fight_card_fighter_name)).setText(item.fighterName);
            ((TextView) view.findViewById(R.id.fight_card_opponent_name)).setText(item.opponentName);
            picasso.load(item.fighterHeadshotUrl).into((ImageView) view.findViewById(R.id.fight_card_fighter_headshot));
            picasso.load(item.opponentHeadshotUrl).into((ImageView) view.findViewById(R.id.fight_card_opponent_headshot));
            ((TextView) view.findViewById(R.id.fight_card_location)).setText(item.locationName);
            ((TextView) view.findViewById(R.id.fight_card_date)).setText(DateFormat.getDateInstance().format(item.date));
            // A winner shows only on closed cards; a closed card where neither side won hides the
            // line as well.
            String winner = !item.closed ? null
                : item.isFighterWinner() ? item.fighterName
                : item.isOpponentWinner() ? item.opponentName : null;
            TextView winnerView = (TextView) view.findViewById(R.id.fight_card_winner);
            winnerView.setVisibility(winner == null ? View.GONE : View.VISIBLE);
            winnerView.setText(winner == null ? "" : parent.getContext().getString(R.string.fight_cards_winner, winner));
            return view;
        }
    }

    static class CardClickListener implements ExpandableListView.OnChildClickListener
    {
        final FightCardsFragment fragment;

        CardClickListener(FightCardsFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id)
        {
            if (Log.isLoggable("gjfb.FightCards", Log.DEBUG))
                Log.d("gjfb.FightCards", "onChildClick " + groupPosition + " " + childPosition);
            int childType = this.fragment.adapter.getChildType(groupPosition, childPosition);
            // child type 1 is the "load more" row
            if (childType == 1)
            {
                this.fragment.loadMore();
            }
            else
            {
                // A type 0 row is always within the group's cards, so getChild returns a card
                // here.
                FightCardListItem item = (FightCardListItem)this.fragment.adapter.getChild(groupPosition, childPosition);
                // The card id and its backers go to FightsActivity under the extras "FightId" and
                // "BackersArray", so the receiving activity must read these same keys.
                Intent intent = new Intent(this.fragment.getActivity(), FightsActivity.class);
                intent.putExtra("FightId", item.fightCardId);
                intent.putParcelableArrayListExtra("BackersArray", item.backers);
                this.fragment.startActivity(intent);
            }
            // Returning false tells the list view that the click was not fully handled here.
            return false;
        }
    }
}
