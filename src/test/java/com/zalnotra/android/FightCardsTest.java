/*
 * Drives the fight-cards tab and the fights screen against the test server, checking rows, paging,
 * item fields, leaderboard links and the signed-out and signed-in fight-bucks paths. Helpers
 * flatten adapter rows into short strings so a whole list compares in one assertion. The second
 * test signs in part way through, so the bonus screen's first tap sees a signed-out user and its
 * later taps spend from the signed-in balance.
 */
package com.zalnotra.android;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.time.Year;

public class FightCardsTest extends AppTest {

    /**
     * Returns the class name of the next activity started from the given one; if nothing was
     * started, the lookup on the intent fails.
     */
    static String started(android.app.Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    static String text(View view, int viewId) {
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    /**
     * Walks every group and child in order, writing each card's fightCardId, or "+" for a child of
     * type 1, which the first test clicks to load the next page; cards 4, 3 and 2 followed by that
     * row give "432+".
     */
    static String ids(FightCardsFragment.FightCardsAdapter adapter) {
        String ids = "";
        for (int group = 0; group < adapter.getGroupCount(); group++)
            for (int child = 0; child < adapter.getChildrenCount(group); child++)
                ids += adapter.getChildType(group, child) == 1 ? "+" : ((FightCardListItem) adapter.getChild(group, child)).fightCardId;
        return ids;
    }

    @Test
    public void cardsTabGroupsLoadsMoreAndOpensFights() {
        MainActivity main = launch(MainActivity.class);
        // Waits until the current UTC year is shown, which the test takes as the list having
        // loaded.
        awaitText(main, "" + Year.now(java.time.ZoneOffset.UTC).getValue());
        ExpandableListView list = main.findViewById(R.id.fight_cards_list);
        FightCardsFragment.FightCardsAdapter adapter = (FightCardsFragment.FightCardsAdapter) list.getExpandableListAdapter();
        View row = adapter.getChildView(1, 0, false, null, list);
        FightCardListItem card = throughParcel((FightCardListItem) adapter.getChild(1, 0));
        assertEquals("Bellator true true", card.promoter + " " + card.closed + " " + card.isFighterWinner());
        assertEquals("Winner: Dario Kane", text(row, R.id.fight_card_winner));
        assertEquals("Denver, CO Sol Okafor", text(row, R.id.fight_card_location) + " " + text(row, R.id.fight_card_opponent_name));
        assertEquals("432+", ids(adapter));
        // Flat position 5 counts group headers as well as children; here it is the "+" row, as the
        // request for skip=3&take=3 shows, skip matching the three cards already listed.
        list.performItemClick(null, 5, 0);
        await(() -> server.requests().contains("GET /api/fightcards?skip=3&take=3"));
        // Once the page arrives, the "+" row is gone and card 1 follows 4, 3 and 2.
        await(() -> ids(adapter).equals("4321"));
        // Flat position 4 opens a card, which the leaderboard link below shows to be card 2.
        list.performItemClick(null, 4, 0);
        FightsActivity fights = launch(FightsActivity.class, nextStarted(main));
        awaitText(fights, "kofi");
        awaitText(fights, "$10");
        awaitText(fights, "Sol Okafor");
        assertEquals("Championship 12: Kane vs Okafor", fights.getTitle());
        ListView fightsList = fights.findViewById(R.id.fights_list);
        String shown = "";
        for (int i = 0; i < 3; i++) {
            FightListItem fight = throughParcel((FightListItem) fightsList.getAdapter().getItem(i));
            // Each fight is written as id:order, fighter, leftLabel/rightLabel, opponent; for
            // fight 3 that is "3:1Dario KaneWinner/Sol Okafor," with an empty right label.
            shown += fight.fightId + ":" + fight.order + fight.fighter.name + fight.leftLabel + "/" + fight.rightLabel + fight.opponent.name + ",";
        }
        assertEquals("3:1Dario KaneWinner/Sol Okafor,4:2Tomas Vire/WinnerLee Hanjin,5:3Rafa Duarte/WinnerNico Brandt,", shown);
        fights.findViewById(R.id.fights_leaderboard_button).performClick();
        assertEquals(server.rootUrl() + "api/fightcards/2/leaderboard", nextStarted(fights).getStringExtra("LeaderboardUrl"));
        View bucks = fights.findViewById(R.id.fights_fight_bucks_button);
        // Still signed out here, so the fight-bucks button leads to the login screen.
        bucks.performClick();
        assertEquals(LoginActivity.class.getName(), started(fights));
    }

    @Test
    public void bonusFighterSpendsAndListsBackers() throws Exception {
        FightsActivity fights = launch(FightsActivity.class, new Intent(app, FightsActivity.class).putExtra("FightId", 1));
        ((View) awaitText(fights, "Dario Kane").getParent()).performClick();
        BonusFighterActivity bonus = launch(BonusFighterActivity.class, nextStarted(fights));
        awaitText(bonus, "kofi");
        awaitText(bonus, "$3");
        bonus.findViewById(R.id.bonus_spend_one_button).performClick();
        assertEquals(LoginActivity.class.getName(), started(bonus));
        // Signs in after the bonus screen is already open, so its next taps must pick up the new
        // session.
        signIn();
        fights.findViewById(R.id.fights_fight_bucks_button).performClick();
        assertEquals(View.VISIBLE, fights.findViewById(R.id.fights_add_fight_bucks_modal).getVisibility());
        int[] ids = {R.id.bonus_spend_one_button, R.id.bonus_spend_five_button, R.id.bonus_spend_twenty_button};
        // The buttons spend 1, 5 and 20 in turn and the shown total grows to $1, $6 and $26; from
        // the $30 the signed-in user has, 30 - 26 leaves 4 on both the server and the local
        // session.
        for (int i = 0; i < 3; i++) {
            bonus.findViewById(ids[i]).performClick();
            awaitText(bonus, new String[] {"$1", "$6", "$26"}[i]);
        }
        assertEquals(4, server.user("demo").getInt("Balance"));
        assertEquals(4, new SessionStorage(app).getBalance());
        // Another 20 exceeds the balance of 4 and ends in an error dialog naming that balance.
        bonus.findViewById(R.id.bonus_spend_twenty_button).performClick();
        assertEquals("Not enough fight bucks: the balance is 4.", awaitDialogMessage());
        bonus.findViewById(R.id.bonus_leaderboard_button).performClick();
        assertEquals(server.rootUrl() + "api/bonuses/fight/1/fighter/11/leaderboard", nextStarted(bonus).getStringExtra("LeaderboardUrl"));
    }
}
