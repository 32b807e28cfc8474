package com.zalnotra.android;

/**
 * This receives the amount chosen in SpendButtonsController, which is 1, 5 or 20.
 */
public abstract interface AmountSelectionListener
{
  public abstract void onAmountSelected(int amount);
}
