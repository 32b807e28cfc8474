/*
 * Callbacks fired by jackpot list rows: play a video, or spend an amount on an item.
 */
package com.zalnotra.android;

public interface JackpotActionListener
{
  void onPlayVideo(String videoUrl);

  void onSpend(JackpotListItem item, int amount);
}
