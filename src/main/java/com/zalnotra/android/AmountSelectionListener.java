/*
 * Callback through which a spend-button view reports the chosen amount.
 */
package com.zalnotra.android;

public interface AmountSelectionListener
{
  void onAmountSelected(int amount);
}
