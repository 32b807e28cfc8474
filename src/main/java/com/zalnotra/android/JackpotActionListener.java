package com.zalnotra.android;

/**
 * These are callbacks from jackpot rows, and onSpend receives 1, 5 or 20.
 */
public abstract interface JackpotActionListener
{
  public abstract void onPlayVideo(String videoUrl);

  public abstract void onSpend(JackpotListItem item, int amount);
}
