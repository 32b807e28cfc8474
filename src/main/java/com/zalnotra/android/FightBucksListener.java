package com.zalnotra.android;

/**
 * Called when the fight-bucks balance item is tapped.
 */
public interface FightBucksListener {
    void onFightBucksClicked();
}
