/*
 * Opens the leaderboard screen directly with a LeaderboardUrl extra and checks that backers are
 * listed largest amount first, that a card with no backers lists none, and that a server error
 * appears as a dialog.
 */
package com.zalnotra.android;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

public class LeaderboardTest extends AppTest {

    LeaderboardActivity board(String path) {
        return launch(LeaderboardActivity.class,
                new Intent(app, LeaderboardActivity.class).putExtra("LeaderboardUrl", server.rootUrl() + "api/" + path));
    }

    /**
     * Joins each backer row as "name amount," in child order, so an empty string means no rows.
     */
    static String rows(LeaderboardActivity activity) {
        ViewGroup backers = activity.findViewById(R.id.leaderboard_activity_backers);
        String shown = "";
        for (int i = 0; i < backers.getChildCount(); i++)
            shown += ((TextView) backers.getChildAt(i).findViewById(R.id.username)).getText() + " "
                    + ((TextView) backers.getChildAt(i).findViewById(R.id.amount)).getText() + ",";
        return shown;
    }

    @Test
    public void loadsBackersLargestFirstOrNoneOrSaysItFailed() throws Exception {
        LeaderboardActivity empty = board("fightcards/4/leaderboard");
        LeaderboardActivity full = board("fightcards/1/leaderboard");
        awaitText(full, "ironjoe");
        assertEquals("ironjoe $7,kofi $5,marta $3,", rows(full));
        assertEquals("", rows(empty));
        signIn();
        full.findViewById(R.id.leaderboard_activity_fight_bucks_button).performClick();
        // 0 is View.VISIBLE; once signed in, the fight-bucks button opens the add modal.
        assertEquals(0, full.findViewById(R.id.leaderboard_activity_add_fight_bucks_modal).getVisibility());
        // Card 99 has no record, so the server's error text is shown in a dialog.
        board("fightcards/99/leaderboard");
        assertEquals("No item with FightCardId 99.", awaitDialogMessage());
    }
}
