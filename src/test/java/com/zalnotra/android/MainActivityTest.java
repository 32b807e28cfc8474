package com.zalnotra.android;

import static org.junit.Assert.assertEquals;

import android.app.ActionBar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void launchShowsThreeTabsAndAddButtonWhenSignedOut() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ActionBar bar = activity.getActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals(activity.getString(R.string.title_fight_cards), bar.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.title_bounties), bar.getTabAt(1).getText());
        assertEquals(activity.getString(R.string.title_jackpots), bar.getTabAt(2).getText());
        awaitText(activity, "Add +");
    }
}
