/*
 * Fills a list with jackpot rows, one per JackpotListItem, showing its finish method name,
 * description, bonus total and image loaded through Picasso. Rows are recycled: a ViewHolder
 * caches a row's child views in the row's tag, and bind rewrites them and reattaches click
 * handlers for the current item. The play button and the three spend buttons forward to the public
 * listener, passing the item's video URL or a fixed amount of 1, 5 or 20.
 */
package com.zalnotra.android;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class JackpotListAdapter extends ArrayAdapter<JackpotListItem>
{
  private LayoutInflater inflater;
  private com.squareup.picasso.Picasso imageLoader;
  /**
   * Must be assigned before any row button is tapped, since the click handlers call it without a
   * check.
   */
  public JackpotActionListener listener = null;

  public JackpotListAdapter(Context context, List<JackpotListItem> items)
  {
    super(context, R.layout.jackpot_list_item, items);
    this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    this.imageLoader = com.squareup.picasso.Picasso.with(context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    // A null convertView means there is no row to reuse, so a new one is inflated and its views
    // are looked up once; otherwise the holder stored in the tag is reused.
    if (convertView == null)
    {
      convertView = this.inflater.inflate(R.layout.jackpot_list_item, parent, false);
      holder = new ViewHolder();
      holder.titleLabel = ((TextView)convertView.findViewById(R.id.jackpot_finish_method_name_on_video_label));
      holder.nameLabel = ((TextView)convertView.findViewById(R.id.jackpot_finish_method_name_small));
      holder.descriptionLabel = ((TextView)convertView.findViewById(R.id.jackpot_finish_method_description));
      holder.bonusAmountLabel = ((TextView)convertView.findViewById(R.id.jackpot_bonus_amount_label));
      holder.videoImage = ((ImageView)convertView.findViewById(R.id.jackpot_video_image));
      holder.playVideoButton = ((ImageButton)convertView.findViewById(R.id.jackpot_play_video_button));
      holder.oneFightbuckButton = ((ImageButton)convertView.findViewById(R.id.jackpot_bonus_one_fightbuck_button));
      holder.fiveFightbucksButton = ((ImageButton)convertView.findViewById(R.id.jackpot_bonus_five_fightbucks_button));
      holder.twentyFightbucksButton = ((ImageButton)convertView.findViewById(R.id.jackpot_bonus_twenty_fightbucks_button));
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }
    JackpotListItem item = getItem(position);
    holder.bind(item);
    return convertView;
  }

  private class ViewHolder
  {
    TextView bonusAmountLabel;
    TextView descriptionLabel;
    ImageButton fiveFightbucksButton;
    TextView nameLabel;
    ImageButton oneFightbuckButton;
    ImageButton playVideoButton;
    TextView titleLabel;
    ImageButton twentyFightbucksButton;
    ImageView videoImage;

    /**
     * Runs for both new and recycled rows; the click handlers are replaced each time so a reused
     * row reports its current item rather than the one it first showed.
     */
    void bind(final JackpotListItem item)
    {
      this.titleLabel.setText(item.finishMethodName);
      this.nameLabel.setText(item.finishMethodName);
      this.descriptionLabel.setText(item.finishMethodDescription);
      // The bonus total gets a dollar prefix, e.g. 250 becomes "$250".
      this.bonusAmountLabel.setText("$" + item.bonusTotal);
      // Loading into the same ImageView lets Picasso replace any pending load left from the row's
      // previous item.
      JackpotListAdapter.this.imageLoader.load(item.finishMethodImageUrl).into(this.videoImage);
      this.playVideoButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          Log.d("VIDEO", "Play for item: " + item.finishMethodVideoUrl);
          JackpotListAdapter.this.listener.onPlayVideo(item.finishMethodVideoUrl);
        }
      });
      this.oneFightbuckButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          // Each spend button passes its own fixed amount: 1 here, then 5 and 20 below.
          JackpotListAdapter.this.listener.onSpend(item, 1);
        }
      });
      this.fiveFightbucksButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          JackpotListAdapter.this.listener.onSpend(item, 5);
        }
      });
      this.twentyFightbucksButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          JackpotListAdapter.this.listener.onSpend(item, 20);
        }
      });
    }
  }
}
