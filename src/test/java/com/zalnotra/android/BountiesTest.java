/*
 * Drives the bounties tab and the bounty detail screen against the server's seeded data. It spends
 * fight bucks from a row and from the overlay, then checks the low-balance error and the
 * expired-session path. It also opens a row's detail and its leaderboard link.
 */
package com.zalnotra.android;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BountiesTest extends AppTest {

    /**
     * Selects the action-bar tab at the given position; position 1 is the bounties list that both
     * tests use.
     */
    static MainActivity tab(int position) {
        MainActivity activity = launch(MainActivity.class);
        activity.getActionBar().setSelectedNavigationItem(position);
        return activity;
    }

    static void tapRow(View view) {
        while (!(view.getParent() instanceof ListView)) view = (View) view.getParent();
        ListView list = (ListView) view.getParent();
        list.performItemClick(view, list.getPositionForView(view), 0);
    }

    @Test
    public void spendFromRowAndModal() throws Exception {
        MainActivity activity = tab(1);
        awaitText(activity, "Dario Kane");
        View bonus = activity.findViewById(R.id.bounty_bonus_fighter_button);
        bonus.performClick();
        // Signed out, the bonus button opens the login screen instead of spending.
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        JSONObject user = signIn();
        bonus.performClick();
        // Signed in, a tap spends; the balance shows $29 and the other amount $26.
        awaitText(activity, "$29");
        awaitText(activity, "$26");
        bonus.performLongClick();
        assertEquals(View.VISIBLE, activity.spendFightBucksModal.getVisibility());
        View twenty = activity.findViewById(R.id.sfb_spend_twenty_button);
        twenty.performClick();
        // Spending twenty takes the balance from 29 to 9 and raises the other amount from 26 to
        // 46.
        awaitText(activity, "$9");
        awaitText(activity, "$46");
        bonus.performLongClick();
        twenty.performClick();
        // A second twenty is refused because 9 is less than 20.
        assertEquals("Not enough fight bucks: the balance is 9.", awaitDialogMessage());
        // A bad access token makes the next spend show the session-expired toast, clear the stored
        // token to "" and start the login screen.
        new SessionStorage(app).saveUser(SessionStorage.IdentitySource.EMAIL, user.put("access_token", "bogus"));
        bonus.performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        assertEquals("", new SessionStorage(app).getAccessToken());
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void rowOpensDetailAndLeaderboard() {
        MainActivity activity = tab(1);
        tapRow(awaitText(activity, "Dario Kane"));
        // The intent goes through a Parcel before launching, so the bounty is read from extras as
        // it would be across activities.
        BountyDetailActivity detail = launch(BountyDetailActivity.class, throughParcel(nextStarted(activity)));
        assertEquals(server.rootUrl() + "images/sponsor-apex.png", detail.bounty.sponsorImageUrl);
        // Among the texts checked are the bounty's fighter, method and amount, then the backers
        // kofi at $15 and marta at $10.
        for (String text : new String[] {"Dario Kane", "KO", "$25", "kofi", "$15", "marta", "$10"}) awaitText(detail, text);
        detail.findViewById(R.id.bounty_detail_leaderboard_button).performClick();
        // The leaderboard button passes the bounty's leaderboard URL under "LeaderboardUrl", the
        // extra that LeaderboardActivity reads.
        assertEquals(server.rootUrl() + "api/bounties/1/leaderboard", nextStarted(detail).getStringExtra("LeaderboardUrl"));
    }
}
