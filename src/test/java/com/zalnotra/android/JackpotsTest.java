package com.zalnotra.android;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

public class JackpotsTest extends AppTest {

    @Test
    public void videoAndSpendButtons() throws Exception {
        MainActivity a = BountiesTest.tab(2);
        awaitText(a, "The fight ends by knockout.");
        a.findViewById(R.id.jackpot_play_video_button).performClick();
        Intent video = nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(server.rootUrl() + "videos/jackpot-ko.mp4", video.getDataString());
        View twenty = a.findViewById(R.id.jackpot_bonus_twenty_fightbucks_button);
        twenty.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        signIn();
        twenty.performClick();
        awaitText(a, "$10");
        awaitText(a, "$60");
        assertTrue(server.requests().contains("POST /api/jackpots/1/spend"));
        twenty.performClick();
        assertEquals("Not enough fight bucks: the balance is 10.", awaitDialogMessage());
    }

    @Test
    public void rowOpensDetailAndLeaderboard() {
        MainActivity a = BountiesTest.tab(2);
        BountiesTest.tapRow(awaitText(a, "The fight ends by knockout."));
        JackpotDetailActivity d = launch(JackpotDetailActivity.class, nextStarted(a));
        for (String s : new String[] {"KO", "The fight ends by knockout.", "$40", "kofi", "$25", "ironjoe", "$15"}) {
            awaitText(d, s);
        }
        d.findViewById(R.id.jackpot_detail_leaderboard_button).performClick();
        assertEquals(server.rootUrl() + "api/jackpots/1/leaderboard", nextStarted(d).getStringExtra("LeaderboardUrl"));
    }
}
