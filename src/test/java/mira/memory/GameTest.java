/*
 * Drives the memory game's launcher activity under Robolectric the way a player would: launch
 * resolves and starts it, click presses views by their resource id name, and assertions read card
 * faces through Vars_get_card, the deal through shuffled and the score through the helptext
 * button. Card n corresponds to shuffled index n, so an opened card must show shuffled.get(n).
 * Because each deal is random, other scans shuffled for a matching or non-matching card, which
 * lets tests play known pairs and misses. A pair of open cards is judged only when the next card
 * opens, so most tests click a third card before checking the score.
 */
package mira.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /** Starts the launcher activity of the manifest, as Android does. */
    static MainActivity launch() {
        Application context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails if the manifest's launcher is not MainActivity, so the tests exercise the activity
        // a device would open.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the views and the first deal exist before any
        // click.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Counts each value of the deck, which holds "" at index 0. */
    static Map<String, Integer> pairs(List<String> deck) {
        Map<String, Integer> count = new HashMap<>();
        for (String card : deck.subList(1, deck.size())) {
            // Adds 1 per occurrence, so a proper deal of 20 cards gives 10 keys, each mapped to 2.
            count.merge(card, 1, Integer::sum);
        }
        return count;
    }

    static void click(MainActivity game, String id) {
        // Looks the id up by name at run time, so callers can form names like "card" + i for any
        // level size.
        game.findViewById(game.getResources().getIdentifier(id, "id", game.getPackageName())).performClick();
    }

    static String text(MainActivity game) {
        return ((Button) game.findViewById(R.id.helptext)).getText().toString();
    }

    /** The number of another card than card i whose value is (or, with same false, is not) card i's. */
    static int other(MainActivity game, int i, boolean same) {
        // Starts at 1 to skip index 0 and skips i itself; the lowest fitting index wins, e.g. i =
        // 1 and same true gives the first other card holding card 1's value.
        for (int j = 1; j < game.shuffled.size(); j++) {
            if (j != i && game.shuffled.get(j).equals(game.shuffled.get(i)) == same) {
                return j;
            }
        }
        // Reached only when every other card is of the wrong kind.
        throw new AssertionError("no such card");
    }

    @Test
    public void startsOnTwentyCardsFaceDownWithHelp() {
        MainActivity game = launch();
        for (int i = 1; i <= 20; i++) {
            assertEquals("backmemory", game.Vars_get_card("card" + i));
        }
        // An unused slot reads as "", marking the end of the 20-card layout.
        assertEquals("", game.Vars_get_card("card21"));
        Map<String, Integer> deck = pairs(game.shuffled);
        assertEquals(10, deck.size());
        for (Map.Entry<String, Integer> card : deck.entrySet()) {
            assertTrue(card.getKey().startsWith("cat"));
            assertEquals(2, (int) card.getValue());
        }
        // Compared after trim, so the score only has to be blank before the first trial.
        assertEquals("", text(game).trim());
        assertEquals(View.VISIBLE, game.findViewById(R.id.help).getVisibility());
    }

    @Test
    public void playJudgesTheOpenCardsWhenTheNextOneOpens() {
        MainActivity game = launch();
        int a = 1, partner = other(game, a, true), miss = other(game, a, false);
        click(game, "card" + a);
        assertEquals(game.shuffled.get(a), game.Vars_get_card("card" + a));
        click(game, "card" + partner);
        // Both matching cards are open but not yet judged, so the count is still 0.
        assertEquals("0 Trials", text(game));
        // Opening a third card judges the two before it: the pair turns backorange and counts as
        // one success of one trial, while the new card stays face up.
        click(game, "card" + miss);
        assertEquals("backorange", game.Vars_get_card("card" + a));
        assertEquals("backorange", game.Vars_get_card("card" + partner));
        assertEquals(game.shuffled.get(miss), game.Vars_get_card("card" + miss));
        assertEquals("1 Success\nof 1 Trials", text(game));
    }

    @Test
    public void aMissTurnsBothDownAndOpenOrFoundCardsIgnoreClicks() {
        MainActivity game = launch();
        // third is any card other than 1 and miss; it is needed to trigger judgement of the first
        // two.
        int a = 1, miss = other(game, a, false), third = miss == 2 ? 3 : 2;
        click(game, "card" + a);
        click(game, "card" + miss);
        // A click on a card that is already open is ignored and leaves the count unchanged.
        click(game, "card" + a);
        assertEquals("0 Trials", text(game));
        // Judges the miss: both cards turn face down, and with no success the text shows only the
        // trial count.
        click(game, "card" + third);
        assertEquals("backmemory", game.Vars_get_card("card" + a));
        assertEquals("backmemory", game.Vars_get_card("card" + miss));
        assertEquals("1 Trials", text(game));

        // A new deal moves the values, so partner is looked up again afterwards.
        click(game, "restart");
        int partner = other(game, a, true);
        click(game, "card" + a);
        click(game, "card" + partner);
        click(game, "card" + other(game, a, false));
        // A click on a found card is ignored: it stays backorange and the score is unchanged.
        click(game, "card" + a);
        assertEquals("backorange", game.Vars_get_card("card" + a));
        assertEquals("1 Success\nof 1 Trials", text(game));
    }

    @Test
    public void openingTheLastPairShowsEveryCardAndTheSmiley() {
        MainActivity game = launch();
        // Opens each face-down card with its partner; opening the next pair's first card judges
        // the previous pair, so earlier partners are backorange by the time the loop reaches them
        // and are skipped.
        for (int i = 1; i <= 20; i++) {
            if ("backmemory".equals(game.Vars_get_card("card" + i))) {
                click(game, "card" + i);
                click(game, "card" + other(game, i, true));
            }
        }
        for (int i = 1; i <= 20; i++) {
            // After the last pair opens, every card shows its face, including those shown as
            // backorange before.
            assertEquals(game.shuffled.get(i), game.Vars_get_card("card" + i));
        }
        assertEquals(View.VISIBLE, game.findViewById(R.id.smiely).getVisibility());
        // Hiding the smiley also deals again, which is why card1 is face down afterwards.
        click(game, "smiely");
        assertEquals(View.INVISIBLE, game.findViewById(R.id.smiely).getVisibility());
        assertEquals("backmemory", game.Vars_get_card("card1"));
    }

    @Test
    public void levelsSwitchLayoutAndDealTheirPairs() {
        MainActivity game = launch();
        // Each row holds a level button, its card count and a regex alternation for the card
        // values; level42 mixes both sets, and the last row checks switching back to 20.
        Object[][] levels = {{"level30", 30, "dog"}, {"level42", 42, "cat|dog"}, {"level20", 20, "cat"}};
        for (Object[] level : levels) {
            click(game, (String) level[0]);
            int cards = (Integer) level[1];
            assertEquals("backmemory", game.Vars_get_card("card" + cards));
            assertEquals("", game.Vars_get_card("card" + (cards + 1)));
            Map<String, Integer> deck = pairs(game.shuffled);
            assertEquals(cards / 2, deck.size());
            for (Map.Entry<String, Integer> card : deck.entrySet()) {
                // e.g. on level30 "dog7" matches "(dog)\d+", while any cat value fails.
                assertTrue(card.getKey().matches("(" + level[2] + ")\\d+"));
                assertEquals(2, (int) card.getValue());
            }
            // Opening the highest-numbered card shows that every slot of the new layout is in
            // play.
            click(game, "card" + cards);
            assertEquals(game.shuffled.get(cards), game.Vars_get_card("card" + cards));
        }
    }

    @Test
    public void restartAndCryDealANewDeckAndResetTheCount() {
        MainActivity game = launch();
        for (String picture : new String[] {"restart", "cry"}) {
            // Keeps the old list so the check below can tell that a new one was dealt.
            List<String> deck = game.shuffled;
            click(game, "card1");
            click(game, "card2");
            // The third click judges cards 1 and 2, so the count is nonzero before the picture
            // resets it.
            click(game, "card3");
            click(game, picture);
            // Checks identity only: a fresh deal is a new list even if its order happened to
            // match.
            assertNotSame(deck, game.shuffled);
            assertEquals("backmemory", game.Vars_get_card("card1"));
            assertEquals("", text(game).trim());
            click(game, "card1");
            click(game, "card" + other(game, 1, false));
            // Opening the partner judges card 1 and the miss, so the restarted count reads "1
            // Trials".
            click(game, "card" + other(game, 1, true));
            assertEquals("1 Trials", text(game));
        }
    }

    @Test
    public void questionShowsHelpAndAClickOnHelpHidesIt() {
        MainActivity game = launch();
        // Help starts visible; a click on it hides it.
        click(game, "help");
        assertEquals(View.INVISIBLE, game.findViewById(R.id.help).getVisibility());
        click(game, "question");
        assertEquals(View.VISIBLE, game.findViewById(R.id.help).getVisibility());
    }

    @Test
    public void hideTurnsTheRecordedOpenCardsDownButNoPair() {
        MainActivity game = launch();
        int a = 1, miss = other(game, a, false);
        click(game, "card" + a);
        click(game, "card" + miss);
        // Clicking the score turns the open unmatched cards face down without judging them.
        click(game, "helptext");
        assertEquals("backmemory", game.Vars_get_card("card" + a));

        click(game, "restart");
        int partner = other(game, a, true);
        click(game, "card" + a);
        click(game, "card" + partner);
        click(game, "card" + other(game, a, false));
        // A pair already judged as found stays backorange when the score is clicked.
        click(game, "helptext");
        assertEquals("backorange", game.Vars_get_card("card" + a));
        assertEquals("backorange", game.Vars_get_card("card" + partner));
    }
}
