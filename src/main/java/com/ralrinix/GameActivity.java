/*
 * Base for the game's activity screens outside the wallpaper. It loads the user's saved ship
 * designs on a background task, shows one design slot as a preview image and label, and forwards
 * lifecycle and touch events to the engine. onCreate only builds inittask. A subclass must set dh
 * before executing it, and receives the selected slot through postExecute on the UI thread.
 */
package com.ralrinix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrinix.shipeditor.ShipEditorDesign;
import com.ralrinix.sql.DataBaseHelper;
import com.ralrinix.xml.XmlParser;

/**
 * Base activity for the non wallpaper based versions of the Game.
 *
 */
public abstract class GameActivity extends Activity 
{	
	protected PowerManager mPm;
	protected GameEngine mGame;
	protected DataBaseHelper dh;
	protected Typeface mFont;
	
	protected AsyncTask<Void,Void,Integer> inittask;
	
	protected ShipEditorDesign[] mDesigns;
	
	/**
	 * Used for user specific settings.
	 */
	protected SharedPreferences app_preferences;
	
	/**
	 * Called on the UI thread once inittask finishes, with the selected slot index read from
	 * preferences.
	 */
	protected abstract void postExecute(Integer currentslot);

	protected final float[] gravity = new float[3];
	protected final float[] linear_acceleration = new float[3];
	protected SensorManager mSM;
	protected SurfaceView mView;

	@Override
	public void onCreate(Bundle sis)
	{
		super.onCreate(sis);
		
		// Created but not started here; a subclass calls execute after assigning dh, since
		// doInBackground reads the designs through it.
		inittask = new AsyncTask<Void, Void, Integer>()  
		{
			@Override
			protected Integer doInBackground(Void... params) 
			{
				app_preferences = getSharedPreferences("spacesettings", Context.MODE_PRIVATE);
				String user = app_preferences.getString("scourge_user", "Scourge User");
				
				// mDesigns gets one entry per stored slot; setSlot shows entries left null as
				// empty slots.
				int slots = dh.getNumShipSlots(user);
				mDesigns = new ShipEditorDesign[slots];
				for(int i = 0; i < slots; i ++)
					mDesigns[i] = Misc.DeseraliseShipEditorDesign(dh.getShipDesign(user,i));
				
				// The slot is stored as a string preference that defaults to "0", so it is parsed
				// here before reaching postExecute.
				return Integer.valueOf(app_preferences.getString("selected_slot", "0"));
				}
			
			@Override
			protected void onPostExecute (Integer current)
			{
				postExecute(current);
			}
		};
	}

	protected void setSlot(int selectShipId, int designTextId, int current, boolean fliphorizontal)
	{
		ImageView selectShip = (ImageView) findViewById(selectShipId);
		if (mDesigns[current] == null)
		{
			selectShip.setBackgroundDrawable(null);
			
			// Set the ship name
			TextView design = (TextView) findViewById(designTextId);
			StringBuilder sb = new StringBuilder();
        	sb.append("Slot: ");
        	sb.append(current);
        	sb.append("\nEmpty Slot (will use default player ship)");
        	design.setText(sb.toString());
        	design.setTypeface(this.mFont);
        	design.setTextColor(Color.GREEN);
		}
		else
		{
			StringBuilder sb = new StringBuilder("editor");
			sb.append('_');
			XmlParser xp = new XmlParser(this, getResources(), new DataStore(), false, false);
			
			// Set the appropriate preview image
			String hullName = xp.parsePlayerShipHull(mDesigns[current].HullId).Name;
			// The preview drawable is chosen from the hull name up to "_mark", so a hull named
			// "cruiser_mark2" loads the resource "editor_cruiser".
			sb.append(hullName.substring(0, hullName.indexOf("_mark")));		
		    
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			System.gc();
			
			Bitmap bit = BitmapFactory.decodeResource(getResources(),
						Misc.getResourceId(R.drawable.class, sb.toString()), options);
			 
			// rotate it by 180 degrees
			Matrix rotation = new Matrix();
			// When set, the copy made below is rotated 180 degrees; otherwise the identity matrix
			// gives an unrotated copy.
			if (fliphorizontal)
				rotation.preRotate(180);
			
			Drawable d = new BitmapDrawable(Bitmap.createBitmap
					(bit, 0, 0, bit.getWidth(), bit.getHeight(), 
							rotation, false));
			selectShip.setBackgroundDrawable(d);
			
			// Set the ship name
			TextView design = (TextView) findViewById(designTextId);
        	design.setTypeface(this.mFont);
			sb.setLength(0);
        	sb.append("Slot: ");
        	sb.append(current);
        	sb.append('\n');
        	sb.append(mDesigns[current].Name);
        	design.setText(sb.toString());
        	design.setTextColor(Color.GREEN);
        	
        	// Cause a redraw
			selectShip.invalidate();
			design.invalidate();
		}		
	}
	
	protected void onPause()
	{
		super.onPause();
		if (mGame != null)
			mGame.onVisibilityChanged(false);
	}
	
	protected void onResume()
	{
		super.onResume();
		if (mGame != null)
		{
			// The surface holder is handed over again on every resume, before the engine is told
			// it is visible, so mView must be set whenever mGame is.
			mGame.setSurfaceHolder(mView.getHolder());
			mGame.onVisibilityChanged(true);
		}
	}
	
	protected void onStop ()
	{
		super.onStop();
		if (mGame != null)
			mGame.onVisibilityChanged(false);
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		if (mGame != null)
			mGame.destroy();
	}
	
	
	public boolean onTouchEvent(MotionEvent motionEvent) 
	{
		// The touch is reported to the power manager as user activity, so mPm must be set before
		// any touch arrives; the event is always reported as consumed.
		mPm.userActivity(SystemClock.uptimeMillis(), true);
		if (mGame != null)
			mGame.onTouchEvent(motionEvent);
		return true;
	}
}
