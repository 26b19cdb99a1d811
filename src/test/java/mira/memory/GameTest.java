package mira.memory;

import static org.junit.Assert.assertEquals;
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
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Counts each value of the deck, which holds "" at index 0. */
    static Map<String, Integer> pairs(List<String> deck) {
        Map<String, Integer> count = new HashMap<>();
        for (String card : deck.subList(1, deck.size())) {
            count.merge(card, 1, Integer::sum);
        }
        return count;
    }

    @Test
    public void startsOnTwentyCardsFaceDownWithHelp() {
        MainActivity game = launch();
        for (int i = 1; i <= 20; i++) {
            assertEquals("backmemory", game.Vars_get_card("card" + i));
        }
        assertEquals("", game.Vars_get_card("card21"));
        Map<String, Integer> deck = pairs(game.shuffled);
        assertEquals(10, deck.size());
        for (Map.Entry<String, Integer> card : deck.entrySet()) {
            assertTrue(card.getKey().startsWith("cat"));
            assertEquals(2, (int) card.getValue());
        }
        assertEquals("", ((Button) game.findViewById(R.id.helptext)).getText().toString().trim());
        assertEquals(View.VISIBLE, game.findViewById(R.id.help).getVisibility());
    }
}
