package com.zalnotra.android;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BountiesTest extends AppTest {

    static MainActivity tab(int i) {
        MainActivity a = launch(MainActivity.class);
        a.getActionBar().setSelectedNavigationItem(i);
        return a;
    }

    static void tapRow(View v) {
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        ListView l = (ListView) v.getParent();
        l.performItemClick(v, l.getPositionForView(v), 0);
    }

    @Test
    public void spendFromRowAndModal() throws Exception {
        MainActivity a = tab(1);
        awaitText(a, "Dario Kane");
        View bonus = a.findViewById(R.id.bounty_bonus_fighter_button);
        bonus.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        JSONObject user = signIn();
        bonus.performClick();
        awaitText(a, "$29");
        awaitText(a, "$26");
        bonus.performLongClick();
        assertEquals(View.VISIBLE, a.spendFightBucksModal.getVisibility());
        View twenty = a.findViewById(R.id.sfb_spend_twenty_button);
        twenty.performClick();
        awaitText(a, "$9");
        awaitText(a, "$46");
        bonus.performLongClick();
        twenty.performClick();
        assertEquals("Not enough fight bucks: the balance is 9.", awaitDialogMessage());
        new SessionStorage(app).saveUser(SessionStorage.IdentitySource.EMAIL, user.put("access_token", "bogus"));
        bonus.performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        assertEquals("", new SessionStorage(app).getAccessToken());
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void rowOpensDetailAndLeaderboard() {
        MainActivity a = tab(1);
        tapRow(awaitText(a, "Dario Kane"));
        BountyDetailActivity d = launch(BountyDetailActivity.class, nextStarted(a));
        for (String s : new String[] {"Dario Kane", "KO", "$25", "kofi", "$15", "marta", "$10"}) awaitText(d, s);
        d.findViewById(R.id.bounty_detail_leaderboard_button).performClick();
        assertEquals(server.rootUrl() + "api/bounties/1/leaderboard", nextStarted(d).getStringExtra("LeaderboardUrl"));
    }
}
