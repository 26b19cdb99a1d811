/*
 * Checks how photos the player picks become card pictures: store writes photo1, photo2 and so on
 * into the "photos" preferences, MainActivity deals from them at launch or when savePhotos
 * returns, and savePhotos shows, compacts and edits those same entries. photo writes real PNG
 * files of a chosen width, and native graphics mode lets shown tell pictures apart by that width.
 * open and pick replay the two activity hops, from gotophoto into savePhotos and from getphoto
 * into the document picker, by taking each started intent from the shadow and feeding back a
 * result.
 */
package mira.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {

    /** Writes a PNG of the given width, as a picture the document picker could hand back. */
    static String photo(String name, int width) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        // Only the width matters; shown and the card checks read it back as the drawable's
        // intrinsic width.
        Bitmap bitmap = Bitmap.createBitmap(width, 5, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns a file uri string, the same form the stored entries and picker answers use.
        return Uri.fromFile(file).toString();
    }

    static SharedPreferences store(String... uris) {
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("photos", 0);
        // Clears first so entries from an earlier call never remain; store() with no arguments
        // leaves the preferences empty.
        SharedPreferences.Editor editor = pref.edit().clear();
        for (int i = 0; i < uris.length; i++) {
            // Keys are numbered from 1, so uris[0] becomes photo1; an "" argument models a gap.
            editor.putString("photo" + (i + 1), uris[i]);
        }
        // commit writes synchronously, so an activity launched right after reads the entries.
        editor.commit();
        return pref;
    }

    /** Opens the photos screen with the gotophoto button, as the player does. */
    static savePhotos open(MainActivity game) {
        GameTest.click(game, "gotophoto");
        // The game starts savePhotos for a result, so the intent is taken from that queue and
        // later serves to send the result back.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(savePhotos.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(savePhotos.class, intent).setup().get();
    }

    /** Clicks getphoto and answers the document picker with the uri, or cancels it when uri is null. */
    static void pick(savePhotos photos, String uri) {
        photos.findViewById(R.id.getphoto).performClick();
        Intent picker = shadowOf(photos).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // A cancelled picker returns no data intent.
        Intent answer = uri == null ? null : new Intent().setData(Uri.parse(uri));
        shadowOf(photos).receiveResult(picker, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
    }

    /** The width of the picture slot i shows: a test photo's own width, or 48 for "empty". */
    static int shown(savePhotos photos, int i) {
        ImageView slot = photos.findViewById(photos.getResources().getIdentifier("photo" + i, "id", photos.getPackageName()));
        return slot.getDrawable().getIntrinsicWidth();
    }

    static int x(savePhotos photos, int i) {
        return photos.findViewById(photos.getResources().getIdentifier("x" + i, "id", photos.getPackageName())).getVisibility();
    }

    @Test
    public void storedPhotosAreDealtAsPairsAndShownWhenOpened() throws IOException {
        // Slot 2 is empty, so b is expected to be dealt as photo2.
        store(photo("a", 7), "", photo("b", 9));
        MainActivity game = GameTest.launch();
        assertEquals(2, Collections.frequency(game.shuffled, "photo1"));
        assertEquals(2, Collections.frequency(game.shuffled, "photo2"));
        // Still 10 pairs: the two photos take the place of two cat values.
        assertEquals(10, GameTest.pairs(game.shuffled).size());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.help).getVisibility());
        // indexOf finds the first of the two copies, and that index is also its card number.
        int card = game.shuffled.indexOf("photo2");
        GameTest.click(game, "card" + card);
        assertEquals("photo2", game.Vars_get_card("card" + card));
        // Width 9 shows the card draws b, so the empty entry was skipped.
        assertEquals(9, ((ImageView) game.findViewById(game.getResources().getIdentifier("card" + card, "id", game.getPackageName()))).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void gotophotoOpensThePhotosAndBackDealsAgainWithThem() throws IOException {
        MainActivity game = GameTest.launch();
        savePhotos photos = open(game);
        pick(photos, photo("a", 7));
        photos.findViewById(R.id.back).performClick();
        assertTrue(photos.isFinishing());
        // Robolectric does not deliver the result itself; it is handed back with the request
        // intent and the code savePhotos set, without data.
        shadowOf(game).receiveResult(photos.getIntent(), shadowOf(photos).getResultCode(), null);
        assertEquals(2, Collections.frequency(game.shuffled, "photo1"));
        assertEquals("backmemory", game.Vars_get_card("card1"));
    }

    @Test
    public void showDropsRepeatsAndGapsAndAsksForWritePermission() throws IOException {
        String a = photo("a", 7), b = photo("b", 9);
        // Holds a repeat of a and a gap, both of which the screen is expected to drop.
        SharedPreferences pref = store(a, "", a, b);
        savePhotos photos = open(GameTest.launch());
        assertEquals(7, shown(photos, 1));
        assertEquals(9, shown(photos, 2));
        // 48 is the width of the empty placeholder.
        assertEquals(48, shown(photos, 3));
        assertEquals(View.VISIBLE, x(photos, 2));
        // An x button shows only on a filled slot.
        assertEquals(View.INVISIBLE, x(photos, 3));
        assertEquals(a, pref.getString("photo1", ""));
        assertEquals(b, pref.getString("photo2", ""));
        // The entries are rewritten compacted, so photo3 no longer exists.
        assertNull(pref.getString("photo3", null));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(photos).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aPickFillsTheFirstFreeSlotOnceAndACancelledPickAddsNothing() throws IOException {
        String a = photo("a", 7), b = photo("b", 9);
        SharedPreferences pref = store();
        MainActivity game = GameTest.launch();
        savePhotos photos = open(game);
        pick(photos, a);
        // Picking the same uri again must not take a second slot; the cancelled pick then adds
        // nothing.
        pick(photos, a);
        pick(photos, null);
        pick(photos, b);
        // The first pick persisted read access to a's uri, so the photo can still be opened later.
        assertEquals(Uri.parse(a), photos.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertEquals(7, shown(photos, 1));
        assertEquals(9, shown(photos, 2));
        assertEquals(View.VISIBLE, x(photos, 2));
        assertEquals(48, shown(photos, 3));
        assertEquals(a, pref.getString("photo1", ""));
        assertEquals(b, pref.getString("photo2", ""));
        assertNull(pref.getString("photo3", null));
    }

    @Test
    public void xEmptiesItsSlotAndLaterPhotosMoveDown() throws IOException {
        String b = photo("b", 9), c = photo("c", 11);
        SharedPreferences pref = store(photo("a", 7), b, c);
        savePhotos photos = open(GameTest.launch());
        // Removing slot 1 moves b and c down one place and frees the third slot.
        photos.findViewById(R.id.x1).performClick();
        assertEquals(9, shown(photos, 1));
        assertEquals(11, shown(photos, 2));
        assertEquals(48, shown(photos, 3));
        assertEquals(View.INVISIBLE, x(photos, 3));
        assertEquals(b, pref.getString("photo1", ""));
        assertEquals(c, pref.getString("photo2", ""));
        assertNull(pref.getString("photo3", null));
    }
}
