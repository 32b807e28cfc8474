package com.zalnotra.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter for bounty rows. It reuses recycled row views through a view holder stored in the
 * view tag.
 */
public class BountyListAdapter extends ArrayAdapter<BountyListItem> {

    private LayoutInflater inflater;
    private com.squareup.picasso.Picasso imageLoader;
    
    /**
     * Must be set before any row's button is tapped, since the handlers call it directly.
     */
    public BountyClickListener listener = null;
    
    public BountyListAdapter(Context context, List<BountyListItem> objects) {
        super(context, R.layout.bounty_list_item, objects);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = com.squareup.picasso.Picasso.with(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        BountyViewHolder viewHolder;
        // Views are looked up only when a row is first inflated. Recycled rows take them from the
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bounty_list_item, parent, false);
            viewHolder = new BountyViewHolder();
            
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.bounty_fighter_name_label);
            viewHolder.finishMoveView = (TextView) convertView.findViewById(R.id.bounty_finish_move_name);
            viewHolder.bonusTotalView = (TextView) convertView.findViewById(R.id.bounty_bonus_amount_total_label);
            viewHolder.profileImage = (ImageView) convertView.findViewById(R.id.bounty_fighter_profile_pic);
            viewHolder.bonusButton = (ImageButton) convertView.findViewById(R.id.bounty_bonus_fighter_button);
            viewHolder.sponsorImage = (ImageView) convertView.findViewById(R.id.bounty_sponsor_image);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BountyViewHolder) convertView.getTag();
        }
        
        viewHolder.bind(getItem(position));
        
        return convertView;
    }
    
    
    private class BountyViewHolder {
        TextView nameView;
        TextView finishMoveView;
        TextView bonusTotalView;
        ImageView profileImage;
        ImageButton bonusButton;
        ImageView sponsorImage;
        
        void bind(final BountyListItem item) {
            // Shows only the first fighter. An item with an empty fighters list throws
            // IndexOutOfBoundsException.
            final Fighter fighter = item.fighters.get(0);
            
            nameView.setText(fighter.name);
            finishMoveView.setText(item.finishMethodName);
            bonusTotalView.setText("$" + item.total);
            
            imageLoader.load(fighter.profileImageUrl).into(profileImage);
            imageLoader.load(item.sponsorImageUrl).into(sponsorImage);
            
            // Handlers are reset on every bind because a recycled row must act on its current
            // item. A tap bonuses an amount of 1.
            bonusButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onBountyClick(item, 1);
                }
            });
            
            bonusButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {
                    listener.onBountyLongClick(item);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            
        }
    }


}
