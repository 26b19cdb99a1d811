/*
 * Manages a grid of 36 photo slots whose image URIs persist in MainActivity's shared preferences
 * under the keys "photo1" to "photo36". On creation, retrieve reads the saved URIs, drops blanks
 * and duplicates, fills the slots in order and writes the list back without gaps. The getphoto
 * button opens a system image picker; onActivityResult puts the result into the first free slot
 * found by chk_free and saves it. Each x button clears its slot and calls retrieve again, so the
 * remaining photos move up.
 */
package mira.memory;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class savePhotos extends AppCompatActivity implements View.OnClickListener {

	int RESULT_LOAD_IMAGE = 1;
	private static final int OPEN_DOCUMENT_CODE = 2;
	/**
	 * Number of slots; views named photo1..photo36 and x1..x36 are looked up by name with
	 * getIdentifier.
	 */
	int chooseBoxes = 36;
	/**
	 * Saved URI strings without duplicates, in slot order: index i-1 belongs to slot i.
	 */
	ArrayList<String> photos = new ArrayList<String>();
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or the title bar cannot be
		// removed.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.save_photos);
		
		retrieve();
		
		String filePath = this.getApplicationContext().getFilesDir().getPath(); 
		
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED) 
		{
			// The request is made only when the system does not ask for a rationale first; code 23
			// is not handled in the code shown.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, 
					Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						23);
			}
		}
		  
		set_listener();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		super.onActivityResult(requestCode, resultCode, data);

	    // Photo clicks are turned off while the slot is filled and the preference written, then
	    // turned back on.
	    if (resultCode != RESULT_CANCELED)
	    {
	    	set_listener_photo(0);
			
	    	int free = chk_free();
			// A value of 0 means all 36 slots hold photos, so the picked image is dropped.
			if (free  > 0)
			{
		        // The document picker's read grant lasts only while the app runs unless it is kept.
		        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
		        	getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        retrieve_one(free,data.getData(),1);
			}
			
			set_listener_photo(1);
	    }
	}
	
	// Shows the picked image in slot f and stores its uri; chk == 1 skips uris that are already saved
	private void retrieve_one(int f, Uri sel , int chk)
	{
		// With chk == 1 the URI is checked against photos, so picking an image that is already
		// shown changes nothing.
		if ( photos.contains(sel.toString().trim()) && chk == 1 ) return;
		
		if(f>0)
		{
			Resources res = getResources();
			int id = res.getIdentifier("photo" + f, "id", getPackageName());
			ImageView photo = (ImageView)findViewById(id);
				
				photo.setTag("photo" + f);
				
				photo.setImageURI(sel);
				
				id = res.getIdentifier("x" + f, "id", getPackageName());
				ImageButton x = (ImageButton)findViewById(id);
				x.setVisibility(View.VISIBLE);
				
				String current = sel.toString().trim();
				// Only picker results are added here; retrieve already built the list when it
				// passes chk == 0.
				if (chk == 1) photos.add(current);
				// The tag "photoN" set above makes chk_free treat this slot as taken.
				MainActivity.editor.putString("photo" + f, current);
				MainActivity.editor.commit();
				MainActivity.editor.apply();
		}
	}
	
	// Loads the saved photos, fills the slots and rewrites the preferences without gaps or duplicates
	private void retrieve()
	{
		// Example: saved photo1="a", photo2="", photo3="a", photo4="b" gives photos = [a, b];
		// slots 1 and 2 show a and b, slots 3 to 36 get the empty drawable, and the preferences
		// become photo1=a, photo2=b.
		photos = new ArrayList<String>();
		ArrayList<Bitmap> bits = new ArrayList<Bitmap>();
		int i;
		for(i=1; i<=chooseBoxes; i++)
		{
			String sel = MainActivity.pref.getString("photo" + i, "");
			if (!"".equals(sel))
			{
				
				if (photos.contains(sel)) continue;
				System.out.println(i + "/.." + sel  + ".===3333333555555===... " );
				
				 photos.add(sel);
			}
		}
		
		for(i=1; i<=chooseBoxes; i++)
		{
			Resources res = getResources();
			int id = res.getIdentifier("x" + i, "id", getPackageName());
			ImageButton x = (ImageButton)findViewById(id);
			
					// Slots past the list get the "empty" drawable and a hidden x button.
					if (i>photos.size())
					{
						change_draw_img("empty","photo" + i);
						x.setVisibility(View.INVISIBLE);	
					}
					else
					{
						String sel = photos.get(i-1);
						
						retrieve_one(i,Uri.parse(sel.trim()),0);
						x.setVisibility(View.VISIBLE);
					}
			
		}
		
		// clear() removes every key in these preferences, not only the photo keys, before the
		// compacted list is written back.
		MainActivity.editor.clear();
		for(i=1; i<=photos.size(); i++)
		{	String en = photos.get(i-1);
			MainActivity.editor.putString("photo" + i, en);
		}
		MainActivity.editor.commit();
		MainActivity.editor.apply();
	}
	
	/**
	 * Returns the first slot whose view is missing, untagged or tagged "empty", or 0 when every
	 * slot is taken; the tag comes from change_draw_img or retrieve_one.
	 */
	private int chk_free()
	{
		int i;
		for(i=1; i<=chooseBoxes; i++)
		{
			Resources res = getResources();
			int id = res.getIdentifier("photo" + i, "id", getPackageName());
			ImageView photo = (ImageView)findViewById(id);
			
			if ( photo == null || 
					photo.getTag() == null ||
					photo.getTag().equals("empty") )
			{
				return i;
			}
		}
		return 0;
		
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.getphoto)
		{
			try
			{
   	    		// API 20 and below use ACTION_PICK on the media store; later versions use
   	    		// ACTION_OPEN_DOCUMENT, whose read grant onActivityResult keeps. Both use request
   	    		// code 2.
   	    		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
   	    		{
   	    			Intent i = new Intent(
   	    					Intent.ACTION_PICK,
   	    					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
   	    			startActivityForResult(i, OPEN_DOCUMENT_CODE);
	    		}
   	    		else
   	    		{
   	    		     Intent i = new Intent(
   	    		                Intent.ACTION_OPEN_DOCUMENT,
   	    		                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
   	    		        startActivityForResult(i, OPEN_DOCUMENT_CODE);
   	    			
   	    		}
        }
        catch(Exception e)
        {
	    	e.printStackTrace();
        }			
	}
	
		if (v.getId() == R.id.back)
		{
			finish();
		}
		// Clicks on the x buttons are matched by comparing the clicked id with each x1..x36 id.
		for(int i=1; i<=chooseBoxes; i++)
		{
			
			int id = getResources().getIdentifier("x" + i, "id", getPackageName());
			if (v.getId() == id)
			{
				change_draw_img("empty","photo" + i);
				// The blank value is skipped by retrieve, which then shifts later photos up; for
				// example, removing slot 2 of [a, b, c] leaves a in slot 1, c in slot 2 and slot 3
				// empty.
				MainActivity.editor.putString("photo" + i, "");
				MainActivity.editor.commit();
				MainActivity.editor.apply();
				((ImageButton)findViewById(id)).setTag("photo" + i);
				
				
				retrieve();
				
				break;
			}		}
	
	}
		
	/**
	 * ime names the view and draw names the drawable; nothing changes if the view id or the
	 * drawable is not found, and a found drawable also becomes the view's tag.
	 */
	private void change_draw_img(String draw, String ime)
	{
		int id = getResources().getIdentifier(ime, "id", getPackageName());
		if ( id == 0 ) return;
		
		// Names containing "photo" are sent first to Var_change_photo; the calls shown here always
		// pass "empty".
		if (draw.indexOf("photo") > -1)
			 Var_change_photo(draw,ime);

		ImageView photo = (ImageView)findViewById(id);
		if (photo != null)
		{
			int imageId = getResources().getIdentifier("drawable/" + draw, null, getPackageName());
			if (imageId > 0)
			{
				photo.setImageResource(imageId);
				photo.setTag(draw);
				photo.setVisibility(View.VISIBLE);
			}
		
		}
	}	
	
	public void Var_change_photo(String draw,String id)
	{
		int i = getResources().getIdentifier(id, "id", getPackageName());
		if ( i == 0 ) return;
		
		ImageView img = (ImageView)findViewById(i);
		
		// substring(5) drops the five-letter prefix, so "photo3" gives f = 3 and reads photos
		// index 2.
		int f = Integer.parseInt(draw.substring(5)) ;
		String en = photos.get(f-1);
		
		// The entry is decoded as Base64 into a bitmap and shown, but the setImageURI call below
		// then replaces it with the entry read as a URI.
		byte[] decodedString = Base64.decode(en, Base64.DEFAULT);
		Bitmap decodedByte = BitmapFactory.decodeStream(new ByteArrayInputStream(decodedString));

		ByteArrayOutputStream blob = new ByteArrayOutputStream();

		decodedByte.compress(Bitmap.CompressFormat.JPEG, 90, blob);

        BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(), decodedByte);
        
		img.setImageDrawable(bmpDrawable);
		img.setImageURI(Uri.parse(en));
		
		img.setTag("photo" + (f));
		
	}
	
	/**
	 * Returns the tag of the named view, such as "empty" or "photoN", or "" when no such view
	 * exists.
	 */
	private String get_card(String id)
	{
		ImageView card = (ImageView)findViewById(getResources().getIdentifier(id, "id", getPackageName()));
		if (card != null )
		{
			return (String) card.getTag();
		}
		
		return "";
	}
	
	private void set_listener()
	{
		Button selPhoto = (Button)findViewById(R.id.getphoto);
		selPhoto.setOnClickListener(this);
		selPhoto.setSoundEffectsEnabled(false);
		
		ImageButton back = (ImageButton)findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setSoundEffectsEnabled(false);
		
		for(int i=1; i<=chooseBoxes; i++)
		{
			ImageButton x = (ImageButton)findViewById(getResources().getIdentifier("x" + i, "id", getPackageName()));
			x.setOnClickListener(this);
			x.setSoundEffectsEnabled(false);
		}
	}
		
	/**
	 * en == 1 attaches this activity as the click listener of every photo slot; any other value
	 * removes it.
	 */
	private void set_listener_photo(int en)
	{
		if (en == 1)
		{
			for(int i=1; i<=chooseBoxes; i++)
			{
				ImageView x = (ImageView)findViewById(getResources().getIdentifier("photo" + i, "id", getPackageName()));
				x.setOnClickListener(this);
			}
		}
		else
		{	for(int i=1; i<=chooseBoxes; i++)
			{
				ImageView x = (ImageView)findViewById(getResources().getIdentifier("photo" + i, "id", getPackageName()));
				x.setOnClickListener(null);
			}
			
		}
	}
	
	/**
	 * Base64.DEFAULT breaks the output into lines; the quality value 100 has no effect on PNG
	 * output because PNG is lossless.
	 */
	public static String encodeTobase64(Bitmap image) {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    image.compress(Bitmap.CompressFormat.PNG, 100, baos);
	    byte[] b = baos.toByteArray();
	    String imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);

	    return imageEncoded;
	}
	
	   /**
	    * Shrinks to fit bitmapWidth by bitmapHeight using whole-number ratios, and both targets
	    * must be positive because they are divisors. Example: 1000x800 into 300x300 gives ratio
	    * 1000/300 = 3, so 300x266, which already fits. 400x900 gives ratio 1 and 300x900, then
	    * 900/300 = 3 gives 133x300.
	    */
	   private Bitmap getScaledBitmap(Bitmap bitmap, int bitmapWidth, int bitmapHeight) {
		   
		   int nbH =  bitmap.getHeight();
		   int nbW =  bitmap.getWidth();
		   int vary = nbH;
		   int varx = nbW;
		   
		   if (varx > bitmapWidth)
		   {
			   int razl = varx / bitmapWidth;
			   if (razl > 0)
			   {
				   varx = bitmapWidth;
				   vary = nbH / razl;
			   }
		   }
		   // The height ratio is taken from the original height, and the width is recomputed from
		   // the original width, so the first step's width is replaced.
		   if (vary > bitmapHeight)
		   {
			   int razl = nbH / bitmapHeight;
			   if (razl > 0)
			   {
				   varx = nbW / razl;
				   vary = bitmapHeight;
			   }
		   }
		   nbW = varx;
		   nbH = vary;
           return Bitmap.createScaledBitmap(bitmap, nbW, nbH, true);
	    }
	
}
