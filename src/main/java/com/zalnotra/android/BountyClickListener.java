package com.zalnotra.android;

/**
 * Reacts to taps on a bounty's bonus button.
 */
public interface BountyClickListener {
    void onBountyClick(BountyListItem item, int amount);
    void onBountyLongClick(BountyListItem item);
}
