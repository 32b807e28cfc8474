package com.zalnotra.android;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

/**
 * Action-bar item that shows the fight-bucks balance and forwards taps to a listener.
 */
public class FightBucksButton {

    private TextView balanceView;
    public FightBucksListener listener = null;
    private SessionStorage session;
    
    public FightBucksButton(Menu menu, SessionStorage session, FightBucksListener listener) {
        this.session = session;
        this.listener = listener;
        this.balanceView = (TextView) menu.findItem(R.id.action_fight_bucks).getActionView();
        this.balanceView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                FightBucksButton.this.listener.onFightBucksClicked();
            }
        });
        updateBalance();
    }

    public void updateBalance() {
        int fightBucks = session.getBalance();
        // A balance of 5 shows "$5". Zero or negative shows "Add +" instead.
        if (fightBucks > 0) {
            balanceView.setText("$" + String.valueOf(fightBucks));
        } else {
            balanceView.setText("Add +");
        }
    }
    
}
