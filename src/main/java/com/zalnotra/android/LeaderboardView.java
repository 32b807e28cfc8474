/*
 * Renders a list of backers into a ViewFlipper container, one inflated leaderboard row per backer
 * with user name, dollar amount and, when a URL is present, a profile picture loaded through
 * Picasso. showBackers clears the container and rebuilds it, and with one backer or none it stops
 * the flipping.
 */
package com.zalnotra.android;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

public class LeaderboardView
{
  private Context context;
  private ViewGroup container;
  /**
   * Set only in showBackers, so createBackerView depends on showBackers having run first.
   */
  private LayoutInflater inflater;
  private com.squareup.picasso.Picasso imageLoader;

  public LeaderboardView(Context context, ViewGroup container, com.squareup.picasso.Picasso imageLoader)
  {
    this.context = context;
    this.container = container;
    this.imageLoader = imageLoader;
  }

  private View createBackerView(Backer backer)
  {
    View view = this.inflater.inflate(R.layout.leaderboard_item, this.container, false);
    ((TextView)view.findViewById(R.id.username)).setText(backer.userName);
    ((TextView)view.findViewById(R.id.amount)).setText("$" + String.valueOf(backer.amount));
    ImageView profilePic = (ImageView)view.findViewById(R.id.profilePic);
    // Rows without an image URL keep the picture the layout defines.
    if (backer.imageUrl != null)
    {
      if (Log.isLoggable("gjfb.Leaderboard", Log.DEBUG))
        Log.d("gjfb.Leaderboard", "backer has profile pic " + backer.imageUrl + " is \"null\"? " + "null".equals(backer.imageUrl));
      this.imageLoader.load(backer.imageUrl).into(profilePic);
    }
    return view;
  }

  public void showBackers(List<Backer> backers)
  {
    if (Log.isLoggable("gjfb.Leaderboard", Log.DEBUG))
      Log.d("gjfb.Leaderboard", "leaderboard data " + backers);
    // Old rows are removed first, so repeated calls replace the list instead of appending to it.
    this.container.removeAllViews();
    this.inflater = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    // nothing to flip through with a single entry
    if (backers.size() <= 1)
    {
      ((ViewFlipper)this.container).setAutoStart(false);
      ((ViewFlipper)this.container).stopFlipping();
    }
    // Rows are added in list order, so the flipper starts with the first backer.
    for (Backer backer : backers)
      this.container.addView(createBackerView(backer));
  }
}
