/*
 * Runs a pairs memory game on a grid of 20, 30 or 42 image views named card1 to cardN. restart
 * binds click handlers, clears the board and calls shuffle, which deals stored photo Uris from
 * shared preferences plus built-in cat and dog drawables into the shuffled list, so card i shows
 * shuffled.get(i). Each card view's tag holds its state: Var_change_draw_img_src writes it and
 * Vars_get_card reads it, so the board itself carries the game state. onClick sends card taps to
 * open, which compares the two earlier open cards on the following tap and shows the smiley once
 * the last pair is turned.
 */
package mira.memory;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Card values by position; index 0 is an empty placeholder added by shuffle so that card i
     * reads shuffled.get(i).
     */
    ArrayList<String> shuffled = new ArrayList<String>();
    /**
     * Values of matched cards, two entries per pair, so found.size() / 2 is the number of pairs
     * found.
     */
    ArrayList<String> found = new ArrayList<String>();
    /**
     * Distinct stored photo Uri strings in the order shuffle named them; a card value photoN
     * refers to entry N-1.
     */
    public static ArrayList<String> photos = new ArrayList<String>();
    /**
     * Opened in onCreate on the preferences file that holds the keys photo1 to photo42.
     */
    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;
    ImageView img;
    Button btn;
    /**
     * Number of comparisons made in open; shuffle resets it to 0.
     */
    int trials;

    String card1 = "";
    String card2 = "";
    String cardId1 = "";
    String cardId2 = "";
    /**
     * Foreground drawable name laid over a card's face when open turns it up.
     */
    String back = "transparent";

    String hide = "";
    String status = "";
    String game = "";
    int clickCount = 0;
    /**
     * Number of cards in the loaded layout; it bounds every card loop, so it must match the layout
     * set with setContentView.
     */
    int memoryCards = 20;
    int shuffleDone = 0;
    int restartClick = 0;
    /**
     * Request code used when starting the photo screen.
     */
    int RESULT = 1;
    /**
     * Cleared after the help image is first shown for lack of stored photos, so that happens once
     * per activity instance.
     */
    int first = 1;

    /**
     * Holds per-card data passed to the constructor; width is not set there, so getWidth returns 0
     * unless the field is assigned directly.
     */
    public class Cards {
        int id1;
        int id2;
        int width;
        int done;
        String user;
        String deviceid;
        String closeOpen;
        public Cards(String user, String deviceid, int id1, int id2, int done, String closeOpen){
            this.user = user;
            this.deviceid = deviceid;
            this.id1 = id1;
            this.id2 = id2;
            this.done = done;
            this.closeOpen = closeOpen;
        }
        public String getuser() {return  user;}
        public String getdeviceid() {return  deviceid;}
        public int getid1() {return  id1;}
        public int getid2() {return  id2;}
        public int getDone() {return done;}
        public int getWidth() {return width;}
        public String closeOpen() {return closeOpen;}
    }

    /**
     * The window feature is requested before the content view is set. The preferences must be open
     * before restart, because shuffle reads photo Uris from them.
     */
    protected void onCreate(Bundle savedInstance) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstance);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.memory_game20);
        memoryCards = 20;
        game = "memory20-game";

        pref = getApplicationContext().getSharedPreferences("photos", Context.MODE_PRIVATE);
        editor = pref.edit();
        restart();
    }

    // get photos and restart
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the keys photo1 to photo42 after the photo screen returns, then restart deals a
        // new game that includes the stored photos.
        for (int i = 1; i <= 42; i++) {
            if (pref.getString("photo" + i, "") != "") {
                photos.add(pref.getString("photo" + i, ""));
            }
        }
        restart();
    }

    /**
     * Dispatches on the tapped view's id. Level buttons load a new layout, so restart must follow
     * to rebind listeners to the new views and deal for the new card count.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.level20) {
            memoryCards = 20;
            setContentView(R.layout.memory_game20);
            restart();
            return;
        }
        if (view.getId() == R.id.level30) {
            memoryCards = 30;
            setContentView(R.layout.memory_game30);
            restart();
            return;
        }
        if (view.getId() == R.id.level42) {
            memoryCards = 42;
            setContentView(R.layout.memory_game42);
            restart();
            return;
        }
        if (view.getId() == R.id.question) {
            img = (ImageView) findViewById(R.id.help);
            img.setVisibility(View.VISIBLE);
            return;
        }
        if (view.getId() == R.id.restart) {
            restart();
            return;
        }
        if (view.getId() == R.id.gotophoto) {
            Intent intent = new Intent(this, savePhotos.class);
            startActivityForResult(intent, RESULT);
            return;
        }
        if (view.getId() == R.id.helptext) {
            btn = (Button) findViewById(R.id.helptext);
            if (Vars_get_tag("helptext", "btn").equals("hide")) {
                hide();
            }
            return;
        }
        if (view.getId() == R.id.smiely) {
            restart();
            return;
        }
        if (view.getId() == R.id.cry) {
            img = (ImageView) findViewById(R.id.cry);
            img.setVisibility(View.INVISIBLE);
            restart();
            return;
        }
        if (view.getId() == R.id.help) {
            img = (ImageView) findViewById(R.id.help);
            img.setVisibility(View.INVISIBLE);
            return;
        }
        // Open Card
        for (int i = 1; i <= memoryCards; i++) {
            // Card views are found by the resource name card1 to cardN, up to the current card
            // count.
            int r = getResources().getIdentifier("card" + i, "id", getPackageName());
            if (view.getId() == r) {
                // A tap on a card that is already open or matched, so not tagged backmemory, is
                // ignored.
                if (!Vars_get_card("card" + i).equals("backmemory")) {
                    return;
                }
                open(i);
                return;
            }
        }
    }

    //   open picture, compare with opened picture
    public void open(int i) {
        // Clears the pair from the last call so the scan finds the cards turned up before this
        // tap; the tapped card i is still face down here.
        cardId1 = "";
        cardId2 = "";
        card1 = "";
        card2 = "";
        int openCards = 0;
        // Open cards are those tagged neither backmemory (face down) nor backorange (matched); the
        // scan stops after the first two.
        for (int i2 = 1; i2 <= memoryCards; i2++) {
            String card = Vars_get_card("card" + i2);
            if (!card.equals("backmemory") && !card.equals("backorange")) {
                // Win check: when all but one pair is found and an open card has the tapped card's
                // value, every card is turned face up and the smiley shown, without counting a
                // trial.
                if (found.size() == memoryCards - 2 && card.equals(shuffled.get(i))) {
                    for (int i3 = 1; i3 <= memoryCards; i3++) {
                        Var_change_draw_img_src(shuffled.get(i3), "card" + i3, "transparent");
                        if (i3 == memoryCards) {
                            img = (ImageView) findViewById(R.id.smiely);
                            img.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    return;
                }
                if (++openCards == 1) {
                    cardId1 = "card" + i2;
                    card1 = card;
                } else {
                    cardId2 = "card" + i2;
                    card2 = card;
                }
                if (openCards == 2) {
                    break;
                }
            }
        }
        // The tapped card shows its value as the background, under the back foreground.
        Var_change_draw_img_src(shuffled.get(i), "card" + i, back);
        // The comparison waits for the tap after a pair is open. Example: tap card 3 (cat5), then
        // card 7 (cat5), and nothing is compared; tap card 9, and cards 3 and 7 match, go into
        // found and turn backorange, trials becomes 1, and card 9 stays open as the next first
        // card.
        if (openCards == 2) {
            trials++;
            btn = (Button) findViewById(R.id.helptext);

            if (card1.equals(card2)) {
                found.add(card1);
                found.add(card2);
                Var_change_draw_img_src("backorange", cardId1, "transparent");
                Var_change_draw_img_src("backorange", cardId2, "transparent");
            } else {
                Var_change_draw_img_src("backmemory", cardId1, "transparent");
                Var_change_draw_img_src("backmemory", cardId2, "transparent");

            }
        }
        if (found.size() > 0) {
            // With 4 entries in found and 6 trials this reads 2 Success, then of 6 Trials on a
            // second line.
            btn.setText( found.size() / 2 + " Success\nof " + trials + " Trials");
        }else {
            btn.setText(trials + " Trials");
        }
        return;
    }
    // hide opened cards
    public void hide() {
        // Reads the two card ids left by the last comparison in open and turns both face down
        // unless they show the same value, then clears the pending pair.
        back = "transparent";
        card1 = Vars_get_card(cardId1);
        card2 = Vars_get_card(cardId2);
        if (!card1.equals(card2) || card1.equals("backmemory")) {
            Var_change_draw_img_src("backmemory", cardId1, "transparent");
            Var_change_draw_img_src("backmemory", cardId2, "transparent");
        }
        card1 = "";
        card2 = "";
        cardId1 = "";
        cardId2 = "";
        clickCount = 0;
        return;
    }

    // Restart Game
    public void restart() {
        // Listeners are rebound first because a level change loads new views; btn must point at
        // the helptext button before open writes to it.
        set_listener();
        btn = (Button) findViewById(R.id.helptext);
        btn.setText("  ");
        restartClick = 1;

        clickCount = 0;
        for (int i = 1; i <= memoryCards; i++) {
            Var_change_draw_img_src("backmemory", "card" + i, "transparent");
            Var_change_draw_img_src("backmemory", "card" + i, "transparent");
        }
        img = (ImageView) findViewById(R.id.smiely);
        img.setVisibility(View.INVISIBLE);
        img = (ImageView) findViewById(R.id.cry);
        img.setVisibility(View.INVISIBLE);
        img = (ImageView) findViewById(R.id.help);
        img.setVisibility(View.INVISIBLE);

        // found is replaced before dealing, so the win check in open starts from zero pairs.
        found = new ArrayList<String>();
        shuffle();
        // Shows the help image on the first restart when no photo1 is stored.
        if (pref.getString("photo1", "") == "" && first == 1) {
            img = (ImageView) findViewById(R.id.help);
            img.setVisibility(View.VISIBLE);
            first = 0;
        }
        return;
    }

    // shuffle cats, dogs and photos
    public void shuffle() {
        // Builds the deck for the current card count: stored photos first, then animal drawables
        // to fill up to memoryCards / 2 values, each placed twice.
        trials = 0;
        shuffleDone = 0;
        int i = 0;
        ArrayList<String> vals = new ArrayList<String>();
        // The animal pool depends on the level: 42 cards take cat1 to cat15 and dog1 to dog18 (33
        // values for 21 pairs), 30 cards take dog1 to dog18 (18 for 15), and 20 cards take cat1 to
        // cat15 (15 for 10).
        if (vals.size() < memoryCards / 2) {
            if (memoryCards == 42) {
                for (i = 1; i <= 15; i++) {
                    vals.add("cat" + i);
                }
                for (i = 1; i <= 18; i++) {
                    vals.add("dog" + i);
                }
            }
            if (memoryCards == 30) {
                for (i = 1; i <= 18; i++) {
                    vals.add("dog" + i);
                }
            }
            if (memoryCards == 20) {
                for (i = 1; i <= 15; i++) {
                    vals.add("cat" + i);
                }
            }
        }
        Collections.shuffle(vals);
        ArrayList<String> vals2 = new ArrayList<String>();
        photos = new ArrayList<String>();
        String photo;
        for (i = 1; i <= 42; i++) {
            photo = pref.getString("photo" + i, "");
            // Duplicate Uris are stored only once. Each kept photo becomes the value "photoN", N being
            // its 1-based place in photos.
            if (photo != "" && !photos.contains(photo)) {
                photos.add(photo);
                vals2.add("photo" + photos.size());
            }
        }
        // The photo values are shuffled before the fill, so if more photos are stored than pairs
        // are needed, only a random subset is used.
        Collections.shuffle(vals2);
        // Tops vals2 up with shuffled animals until it holds memoryCards / 2 values. Example: 20
        // cards and 3 photos add vals[0] to vals[6], giving 10.
        for (i = 0; i < memoryCards / 2; i++) {
            if (vals2.size() < memoryCards / 2) {
                vals2.add(vals.get(i));
            }
        }
        shuffled = new ArrayList<String>();

        // Each of the first memoryCards / 2 values goes in twice, forming the pairs.
        for (i = 0; i < memoryCards / 2; i++) {
            shuffled.add(vals2.get(i));
            shuffled.add(vals2.get(i));
        }
        Collections.shuffle(shuffled);
        // The placeholder at index 0 aligns list positions with the card numbers 1 to memoryCards.
        shuffled.add(0, "");
        for (i = 1; i <= memoryCards; i++) {
            Var_change_draw_img_src("backmemory", "card" + i, "transparent");
        }
    }

    /**
     * Deals the same way as shuffle, step for step.
     */
    public void shuffle1() {
        trials = 0;
        shuffleDone = 0;
        int i = 0;
        ArrayList<String> vals = new ArrayList<String>();
        if (vals.size() < memoryCards / 2) {
            if (memoryCards == 42) {
                for (i = 1; i <= 15; i++) {
                    vals.add("cat" + i);
                }
                for (i = 1; i <= 18; i++) {
                    vals.add("dog" + i);
                }
            }
            if (memoryCards == 30) {
                for (i = 1; i <= 18; i++) {
                    vals.add("dog" + i);
                }
            }
            if (memoryCards == 20) {
                for (i = 1; i <= 15; i++) {
                    vals.add("cat" + i);
                }
            }
        }
        Collections.shuffle(vals);
        ArrayList<String> vals2 = new ArrayList<String>();
        photos = new ArrayList<String>();
        String photo;
        for (i = 1; i <= 42; i++) {
            photo = pref.getString("photo" + i, "");
            if (photo != "" && !photos.contains(photo)) {
                photos.add(photo);
                vals2.add("photo" + photos.size());
            }
        }
        Collections.shuffle(vals2);
        for (i = 0; i < memoryCards / 2; i++) {
            if (vals2.size() < memoryCards / 2) {
                vals2.add(vals.get(i));
            }
        }
        shuffled = new ArrayList<String>();

        for (i = 0; i < memoryCards / 2; i++) {
            shuffled.add(vals2.get(i));
            shuffled.add(vals2.get(i));
        }
        Collections.shuffle(shuffled);
        shuffled.add(0, "");
        for (i = 1; i <= memoryCards; i++) {
            Var_change_draw_img_src("backmemory", "card" + i, "transparent");
        }
    }

    /**
     * Sets this activity as click listener on every card and control in the loaded layout and
     * turns off their click sounds. Views are looked up by id, so this must run again after each
     * setContentView; it also hides the help image.
     */
    public void set_listener() {
        int i;
        for (i = 1; i <= memoryCards; i++) {
            img = (ImageView) findViewById(getResources().getIdentifier("card" + i, "id", getPackageName()));
            img.setOnClickListener(this);
            img.setSoundEffectsEnabled(false);
        }
        img = (ImageView) findViewById(R.id.restart);
        img.setOnClickListener(this);
        img.setSoundEffectsEnabled(false);
        btn = (Button) findViewById(R.id.helptext);
        btn.setOnClickListener(this);
        btn.setSoundEffectsEnabled(false);

        btn = (Button) findViewById(R.id.gotophoto);
        btn.setOnClickListener(this);
        btn.setSoundEffectsEnabled(false);

        btn = (Button) findViewById(R.id.level20);
        btn.setOnClickListener(this);
        btn.setSoundEffectsEnabled(false);

        btn = (Button) findViewById(R.id.level30);
        btn.setOnClickListener(this);
        btn.setSoundEffectsEnabled(false);

        btn = (Button) findViewById(R.id.level42);
        btn.setOnClickListener(this);
        btn.setSoundEffectsEnabled(false);

        img = (ImageView) findViewById(R.id.cry);
        img.setOnClickListener(this);
        img.setSoundEffectsEnabled(false);
        img = (ImageView) findViewById(R.id.smiely);
        img.setOnClickListener(this);
        img.setSoundEffectsEnabled(false);

        img = (ImageView) findViewById(R.id.help);
        img.setOnClickListener(this);
        img.setVisibility(View.INVISIBLE);
        img.setSoundEffectsEnabled(false);
        img = (ImageView) findViewById(R.id.question);
        img.setOnClickListener(this);
        img.setSoundEffectsEnabled(false);
        return;
    }

    /**
     * Returns a card's tag, which holds its state: backmemory for face down, backorange for
     * matched, or else the value it shows; returns empty if no view has that name.
     */
    public String Vars_get_card(String id) {
        String rc = "";
        ImageView imgView = (ImageView) findViewById(getResources().getIdentifier(id, "id", getPackageName()));
        if (imgView != null) {
            rc = (String) imgView.getTag();
        }
        return rc;
    }

    /**
     * Sets the foreground image and the tag; an unknown view or drawable name leaves the view
     * unchanged.
     */
    public void Var_change_draw_img(String draw, String imgId) {
        int i = getResources().getIdentifier(imgId, "id", getPackageName());
        if (i == 0) {
            return;
        }
        ImageView imgView = (ImageView) findViewById(getResources().getIdentifier(imgId, "id", getPackageName()));
        if (imgView != null) {
            int id = getResources().getIdentifier("drawable/" + draw, null, getPackageName());
            if (id > 0) {
                imgView.setImageResource(id);
                imgView.setTag(draw);
                imgView.setVisibility(View.VISIBLE);
            }
        }
        return;
    }

    /**
     * Sets background draw and foreground src, and tags the view with draw so later reads see the
     * face value. If no drawable is named draw, the view is left unchanged.
     */
    public void Var_change_draw_img_src(String draw, String imgId, String src) {
        int i = getResources().getIdentifier(imgId, "id", getPackageName());
        if (i == 0) {
            return;
        }
        // Photo values are loaded from their Uri by Var_change_photo, which also sets the tag.
        if(draw.indexOf("photo") > -1) {
            Var_change_photo(draw, imgId);
        }

        ImageView view = (ImageView) findViewById(i);
        if (view != null) {
            int id = getResources().getIdentifier("drawable/" + draw, null, getPackageName());
            if (id > 0) {
                view.setBackgroundResource(id);
                // src is drawn in front of the background face; open and restart pass transparent.
                int id1 = getResources().getIdentifier("drawable/" + src, null, getPackageName());
                view.setTag(draw);
                view.setImageResource(id1);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the Uri behind a photoN value: substring(5) drops the word photo, so photo3 shows
     * photos.get(2). This relies on shuffle having filled photos in the same order it named the
     * values.
     */
    public void Var_change_photo(String draw, String imgId) {
        int i = getResources().getIdentifier(imgId, "id", getPackageName());
        if (i == 0) {
            return;
        }
        img = (ImageView) findViewById(getResources().getIdentifier(imgId, "id", getPackageName()));
        int id = Integer.parseInt(draw.substring(5)) - 1;
        Uri imagePath = Uri.parse(photos.get(id));
        img.setImageURI(imagePath);
        img.setTag("photo" + (id + 1));
    }

    /**
     * Like Var_change_draw_img_src but sets only the background and tag, leaving the foreground
     * image as it is.
     */
    public void Var_change_draw_img_bg(String draw, String imgId) {
        int i = getResources().getIdentifier(imgId, "id", getPackageName());
        if (i == 0) {
            return;
        }
        ImageView view = (ImageView) findViewById(getResources().getIdentifier(imgId, "id", getPackageName()));
        if (view != null) {
            int id = getResources().getIdentifier("drawable/" + draw, null, getPackageName());
            if (id > 0) {
                view.setBackgroundResource(id);
                view.setTag(draw);
                view.setVisibility(View.VISIBLE);
            }
        }
        return;
    }
    /**
     * Returns the tag of the named view, read as an ImageView, Button or TextView according to
     * type; any other type gives empty.
     */
    public String Vars_get_tag(String vars, String type) {
        int i = getResources().getIdentifier(vars, "id", getPackageName());
        String rc = "";
        if (type.equals("img")) {
            ImageView imgView = (ImageView) findViewById(i);
            if (imgView != null) {
                rc = (String) imgView.getTag();
            }
            return rc;
        }
        if (type.equals("btn")) {
            Button btnView = (Button) findViewById(i);
            if (btnView != null) {
                rc = (String) btnView.getTag();
            }
            return rc;
        }
        if (type.equals("txt")) {
            TextView txtView = (TextView) findViewById(i);
            if (txtView != null) {
                rc = (String) txtView.getTag();
            }
            return rc;
        }
        return rc;
    }
    /**
     * Shrinks by whole-number divisors to fit the width, then the height. Example: 1000x800 into
     * 300x300 gives divisor 3 and 300x266; 400x900 first keeps 900 high (divisor 1), then divisor
     * 3 gives 133x300.
     */
    private Bitmap getScaledBitmap(Bitmap bitmap, int bitmapWidth, int bitmapHeight) {
        int rw = bitmap.getWidth();
        int rh = bitmap.getHeight();
        int nw = rw;
        int nh = rh;
        int n1 = 0;
        int n2 = 0;
        if (rw > bitmapWidth) {
            n1 = rw / bitmapWidth;
            if (n1 > 0) {
                nw = bitmapWidth ;
                nh = rh / n1;
            }
        }
        if (nh > bitmapHeight) {
            n2 = rh / bitmapHeight;
            if (n2 > 0) {
                nw =  rw / n2;
                nh = bitmapHeight;
            }
        }
        return Bitmap.createScaledBitmap(bitmap, nw, nh, true);
    }
}
