/*
 * Wires the one, five and twenty spend buttons found in a view to a shared click handler that
 * reports 1, 5 or 20 to the public listener.
 */
package com.zalnotra.android;

import android.view.View;
import android.widget.ImageButton;

public class SpendButtonsController
{
  /**
   * Must be set before any button is clicked, since the handler calls it without a check.
   */
  public AmountSelectionListener listener = null;

  public SpendButtonsController(View view)
  {
    final ImageButton oneButton = (ImageButton)view.findViewById(R.id.sfb_spend_one_button);
    final ImageButton fiveButton = (ImageButton)view.findViewById(R.id.sfb_spend_five_button);
    final ImageButton twentyButton = (ImageButton)view.findViewById(R.id.sfb_spend_twenty_button);
    View.OnClickListener clickListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View clicked)
      {
        // Any click that matches neither the one button nor the five button is reported as 20.
        if (clicked.equals(oneButton))
          SpendButtonsController.this.listener.onAmountSelected(1);
        else if (clicked.equals(fiveButton))
          SpendButtonsController.this.listener.onAmountSelected(5);
        else
          SpendButtonsController.this.listener.onAmountSelected(20);
      }
    };
    oneButton.setOnClickListener(clickListener);
    fiveButton.setOnClickListener(clickListener);
    twentyButton.setOnClickListener(clickListener);
  }
}
