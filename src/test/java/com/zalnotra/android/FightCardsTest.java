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

    static String started(android.app.Activity a) {
        return nextStarted(a).getComponent().getClassName();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String ids(FightCardsFragment.FightCardsAdapter a) {
        String ids = "";
        for (int g = 0; g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++)
                ids += a.getChildType(g, c) == 1 ? "+" : ((FightCardListItem) a.getChild(g, c)).fightCardId;
        return ids;
    }

    @Test
    public void cardsTabGroupsLoadsMoreAndOpensFights() {
        MainActivity m = launch(MainActivity.class);
        awaitText(m, "" + Year.now(java.time.ZoneOffset.UTC).getValue());
        ExpandableListView l = m.findViewById(R.id.fight_cards_list);
        FightCardsFragment.FightCardsAdapter a = (FightCardsFragment.FightCardsAdapter) l.getExpandableListAdapter();
        View v = a.getChildView(1, 0, false, null, l);
        assertEquals("Winner: Dario Kane", text(v, R.id.fight_card_winner));
        assertEquals("Denver, CO Sol Okafor", text(v, R.id.fight_card_location) + " " + text(v, R.id.fight_card_opponent_name));
        assertEquals("432+", ids(a));
        l.performItemClick(null, 5, 0);
        await(() -> server.requests().contains("GET /api/fightcards?skip=3&take=3"));
        await(() -> ids(a).equals("4321"));
        l.performItemClick(null, 4, 0);
        FightsActivity f = launch(FightsActivity.class, nextStarted(m));
        awaitText(f, "kofi");
        awaitText(f, "$10");
        awaitText(f, "Sol Okafor");
        assertEquals("Championship 12: Kane vs Okafor", f.getTitle());
        ListView fl = f.findViewById(R.id.fights_list);
        String s = "";
        for (int i = 0; i < 3; i++) {
            FightListItem x = (FightListItem) fl.getAdapter().getItem(i);
            s += x.order + x.fighter.name + x.leftLabel + "/" + x.rightLabel + x.opponent.name + ",";
        }
        assertEquals("1Dario KaneWinner/Sol Okafor,2Tomas Vire/WinnerLee Hanjin,3Rafa Duarte/WinnerNico Brandt,", s);
        f.findViewById(R.id.fights_leaderboard_button).performClick();
        assertEquals(server.rootUrl() + "api/fightcards/2/leaderboard", nextStarted(f).getStringExtra("LeaderboardUrl"));
        View bucks = f.findViewById(R.id.fights_fight_bucks_button);
        bucks.performClick();
        assertEquals(LoginActivity.class.getName(), started(f));
    }

    @Test
    public void bonusFighterSpendsAndListsBackers() throws Exception {
        FightsActivity f = launch(FightsActivity.class, new Intent(app, FightsActivity.class).putExtra("FightId", 1));
        ((View) awaitText(f, "Dario Kane").getParent()).performClick();
        BonusFighterActivity b = launch(BonusFighterActivity.class, nextStarted(f));
        awaitText(b, "kofi");
        awaitText(b, "$3");
        b.findViewById(R.id.bonus_spend_one_button).performClick();
        assertEquals(LoginActivity.class.getName(), started(b));
        signIn();
        f.findViewById(R.id.fights_fight_bucks_button).performClick();
        assertEquals(View.VISIBLE, f.findViewById(R.id.fights_add_fight_bucks_modal).getVisibility());
        int[] ids = {R.id.bonus_spend_one_button, R.id.bonus_spend_five_button, R.id.bonus_spend_twenty_button};
        for (int i = 0; i < 3; i++) {
            b.findViewById(ids[i]).performClick();
            awaitText(b, new String[] {"$1", "$6", "$26"}[i]);
        }
        assertEquals(4, server.user("demo").getInt("Balance"));
        assertEquals(4, new SessionStorage(app).getBalance());
        b.findViewById(R.id.bonus_spend_twenty_button).performClick();
        assertEquals("Not enough fight bucks: the balance is 4.", awaitDialogMessage());
        b.findViewById(R.id.bonus_leaderboard_button).performClick();
        assertEquals(server.rootUrl() + "api/bonuses/fight/1/fighter/11/leaderboard", nextStarted(b).getStringExtra("LeaderboardUrl"));
    }
}
