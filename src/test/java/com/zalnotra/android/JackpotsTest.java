/*
 * Checks the jackpots tab: its video button opens the clip URL, and its 20-bucks button first asks
 * for sign-in, then spends and refuses once the balance is short. A row tap opens the detail
 * screen with backers and a leaderboard link.
 */
package com.zalnotra.android;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

public class JackpotsTest extends AppTest {

    @Test
    public void videoAndSpendButtons() throws Exception {
        // Tab index 2 is the jackpots tab.
        MainActivity activity = BountiesTest.tab(2);
        awaitText(activity, "The fight ends by knockout.");
        activity.findViewById(R.id.jackpot_play_video_button).performClick();
        Intent video = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(server.rootUrl() + "videos/jackpot-ko.mp4", video.getDataString());
        View twenty = activity.findViewById(R.id.jackpot_bonus_twenty_fightbucks_button);
        twenty.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        signIn();
        twenty.performClick();
        // 30 - 20 leaves a $10 balance, and the jackpot's $40 total grows to $60.
        awaitText(activity, "$10");
        awaitText(activity, "$60");
        assertTrue(server.requests().contains("POST /api/jackpots/1/spend"));
        // With $10 left, another 20 must fail with a dialog.
        twenty.performClick();
        assertEquals("Not enough fight bucks: the balance is 10.", awaitDialogMessage());
    }

    @Test
    public void rowOpensDetailAndLeaderboard() {
        MainActivity activity = BountiesTest.tab(2);
        BountiesTest.tapRow(awaitText(activity, "The fight ends by knockout."));
        JackpotDetailActivity detail = launch(JackpotDetailActivity.class, nextStarted(activity));
        // The detail shows the type, the description, the $40 total and each backer with its
        // amount.
        for (String text : new String[] {"KO", "The fight ends by knockout.", "$40", "kofi", "$25", "ironjoe", "$15"}) {
            awaitText(detail, text);
        }
        detail.findViewById(R.id.jackpot_detail_leaderboard_button).performClick();
        assertEquals(server.rootUrl() + "api/jackpots/1/leaderboard", nextStarted(detail).getStringExtra("LeaderboardUrl"));
    }
}
