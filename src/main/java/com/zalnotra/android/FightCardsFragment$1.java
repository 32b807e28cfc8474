package com.zalnotra.android;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

class FightCardsFragment$1
  implements ExpandableListView.OnChildClickListener
{
  final FightCardsFragment fragment;

  FightCardsFragment$1(FightCardsFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id)
  {
    if (Log.isLoggable("gjfb.FightCards", 3))
      Log.d("gjfb.FightCards", "onChildClick " + groupPosition + " " + childPosition);
    int i = this.fragment.adapter.getChildType(groupPosition, childPosition);
    // child type 1 is the "load more" row
    if (i == 1)
    {
      this.fragment.loadMore();
    }
    else
    {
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
