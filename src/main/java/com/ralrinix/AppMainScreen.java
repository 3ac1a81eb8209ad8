/*
 * Main menu, built as an ActivityGroup. init sets the layout and wires the buttons; every button
 * except the wallpaper one does nothing until initialisedUser is READY. setupUser's background
 * task sets READY after making sure at least one user exists. The single-player and two-player
 * games run embedded through the LocalActivityManager, with their decor view replacing the menu
 * content. Back presses are forwarded to the embedded game, and finishFromChild discards the game
 * and calls init again to rebuild the menu. The other screens open as separate activities; the
 * results from the shop and pilot-info screens switch button highlights on and off, and the mDemo
 * engine follows the pause, resume, stop and destroy callbacks.
 */
package com.ralrinix;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.ralrinix.pilotinfo.PilotInfo;
import com.ralrinix.score.ScoreScreen;
import com.ralrinix.settings.CreateNewUserDialog;
import com.ralrinix.settings.SpaceWallpaperSettings;
import com.ralrinix.ship.FireMode;
import com.ralrinix.shipeditor.ShipEditor;
import com.ralrinix.shop.Shop;
import com.ralrinix.sound.SoundPref;
import com.ralrinix.sql.DataBaseHelper;
import com.ralrinix.xml.XmlParser;

import java.util.ArrayList;
import java.util.Random;

/**
 * The main menu activity.
 * Here we can start the game, set preferences, design our ships,
 * change some options and enter the Hangar.
 */
public class AppMainScreen extends ActivityGroup {
	/**
	 * Request code for the shop; onActivityResult highlights the Hangar button only when the shop
	 * returns RESULT_OK.
	 */
	public static final int BOUGHT_ITEM_FROM_SHOP = 1;
	/**
	 * Request code for the pilot-info screen; any return from it clears the upgrade or level-up
	 * highlight.
	 */
	public static final int VISITED_UPGRADE_SCREEN = 2;
	DataBaseHelper dh;
	AsyncTask<Void, Void, Boolean[]> initUser;
	GameEngine mDemo;
	SurfaceView mDemoView;
	XmlParser mXmlParser;
	protected CreateNewUserDialog mUserDialog;
	/**
	 * Written by setupUser's background thread (NOT_READY, then INITIALISING, then READY) and read
	 * by the button handlers on the UI thread.
	 */
	InitState initialisedUser = InitState.NOT_READY;
	/**
	 * Captured at construction and used to start, look up and remove the embedded game activities
	 * under their class names.
	 */
	final LocalActivityManager mManager = getLocalActivityManager();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * Runs from onCreate and again from finishFromChild, so each call sets the layout afresh,
	 * re-wires every button and starts a new setupUser task.
	 */
	private void init() {
		setContentView(R.layout.app_main_screen);
		Typeface font = Typeface.DEFAULT;
		
		Button startButton = (Button) findViewById(R.id.StartGame);
		startButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (initialisedUser == InitState.READY) {
					Intent myIntent = new Intent(AppMainScreen.this,AppGameInstance.class);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Starts the game inside this group under its class name; its window's decor
					// view becomes this activity's content, which is how onResume and
					// onBackPressed can find it again.
					Window objWindow = mManager.startActivity(AppGameInstance.class.getName(), myIntent);
					View objView = objWindow.getDecorView();
					disableHighlights();
					setContentView(objView);	
				}
			}
		});
		
		startButton.setTypeface(font);
		
		Button settingsButton = (Button) findViewById(R.id.OpenSettings);
		settingsButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				if (initialisedUser == InitState.READY) {
					Intent myIntent = new Intent(AppMainScreen.this, SpaceWallpaperSettings.class);
					disableHighlights();
					startActivity(myIntent);
				}
			}
		});
		
		settingsButton.setTypeface(font);
		
		Button wallpaperButton = (Button) findViewById(R.id.SetAsLiveWallpaper);
		wallpaperButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Unlike the other buttons, this one is not gated on user setup, because it only
				// shows a hint and opens the system live-wallpaper chooser.
				String objWallPaperName = getResources().getString(R.string.wallpaper_space);
				Toast toast = Toast.makeText(getApplicationContext(), 
					"Choose " + objWallPaperName + " from the list to start the Live Wallpaper.\n" +
					"Control mode for the wallpaper can be changed in the settings.",
					Toast.LENGTH_LONG);
				toast.show();
				Intent intent = new Intent();
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				disableHighlights();
				startActivity(intent);
			}
		});
		
		wallpaperButton.setTypeface(font);
		
		Button shipEditorButton = (Button) findViewById(R.id.OpenShipEditor);
		shipEditorButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				if (initialisedUser == InitState.READY) {
					Intent myIntent = new Intent(AppMainScreen.this, ShipEditor.class);
					disableHighlights();
					startActivity(myIntent);
				}
			}
		});
		
		shipEditorButton.setTypeface(font);

		Button shopButton = (Button) findViewById(R.id.OpenShop);
		shopButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				if (initialisedUser == InitState.READY) {
					Intent myIntent = new Intent(AppMainScreen.this, Shop.class);
					disableHighlights();
					// Started for a result so that onActivityResult can remind the player to equip
					// new purchases.
					startActivityForResult(myIntent, BOUGHT_ITEM_FROM_SHOP);
				}
			}
		});
		
		shopButton.setTypeface(font);

		Button scoreboardButton = (Button) findViewById(R.id.Scoreboard);
		scoreboardButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				if (initialisedUser == InitState.READY) {
					Intent myIntent = new Intent(AppMainScreen.this, ScoreScreen.class);
					disableHighlights();
					startActivity(myIntent);
				}
			}
		});
		
		scoreboardButton.setTypeface(font);

		Button pilotInfoButton = (Button) findViewById(R.id.PilotInfo);
		pilotInfoButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				if (initialisedUser == InitState.READY) {
					Intent myIntent = new Intent(AppMainScreen.this, PilotInfo.class);
					disableHighlights();
					// Started for a result so that coming back removes the PilotInfo highlight.
					startActivityForResult(myIntent, VISITED_UPGRADE_SCREEN);
				}
			}
		});
		
		pilotInfoButton.setTypeface(font);
		
		Button twoPlayerButton = (Button) findViewById(R.id.TwoPlayer);
		twoPlayerButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				if (initialisedUser == InitState.READY) {
					
					Intent myIntent = new Intent(AppMainScreen.this,AppTwoPlayerGameInstance.class);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Embedded in the same way as the single-player game, but onResume only
					// re-attaches the single-player game window.
					Window objWindow = mManager.startActivity(AppTwoPlayerGameInstance.class.getName(), myIntent);
					View objView = objWindow.getDecorView();
					disableHighlights();
					setContentView(objView);
				}
			}
		});
		
		twoPlayerButton.setTypeface(font);

		setupUser();
		
		//Make sure input is as smooth as possible
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A shop result other than RESULT_OK leaves the highlight unchanged; the pilot-info result
		// code is not checked.
		if (requestCode == BOUGHT_ITEM_FROM_SHOP) {
			if (resultCode == RESULT_OK) {
				boughtItem();
			}
		}
		else if (requestCode == VISITED_UPGRADE_SCREEN) {
			removeReminder();
		}
	}

	/**
	 * Resets only the ship editor button, clearing the highlight that boughtItem set; the
	 * PilotInfo highlight is cleared by removeReminder.
	 */
	protected void disableHighlights() {
		((Button) findViewById(R.id.OpenShipEditor)).setBackgroundResource(R.drawable.scourge_button);
	}
	
	protected void boughtItem() {
		((Button) findViewById(R.id.OpenShipEditor)).setBackgroundResource(R.drawable.scourge_button_highlight);
		Toast toast = Toast.makeText(getApplicationContext(), 
			"Remember to equip any new equipment in the Hangar", Toast.LENGTH_LONG);
		toast.show();
	}
	
	protected void upgradeReminder() {
		Random rnd = new Random();
		
		// nextInt(10) yields 0 to 9, so only 0 and 1 pass, giving the reminder a 2-in-10 chance on
		// each menu build.
		if (rnd.nextInt(10) < 2) {
			((Button) findViewById(R.id.PilotInfo)).setBackgroundResource(R.drawable.scourge_button_highlight);
			Toast toast = Toast.makeText(getApplicationContext(), 
				"Upgrade to remove the credit cap!", 1000);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
			toast.show();
		}
	}
	
	/**
	 * Always shown when setupUser finds enough experience, and takes priority over the upgrade
	 * reminder.
	 */
	protected void levelUpReminder() {
		((Button) findViewById(R.id.PilotInfo)).setBackgroundResource(R.drawable.scourge_button_highlight);
		Toast toast = Toast.makeText(getApplicationContext(), 
			"Level Up!", 1000);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
		toast.show();
	}
	
	protected void removeReminder() {
		((Button) findViewById(R.id.PilotInfo)).setBackgroundResource(R.drawable.scourge_button);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mDemo != null) {
			mDemo.onVisibilityChanged(false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mDemo != null) {
			mDemo.setSurfaceHolder(mDemoView.getHolder());
			mDemo.onVisibilityChanged(true);
		}
		
		// If the single-player game is still registered in the manager, its window is put back as
		// the content instead of the menu.
		if (mManager.getActivity(AppGameInstance.class.getName()) != null) {
			Window objWindow = mManager.getActivity(AppGameInstance.class.getName()).getWindow();
			View objView = objWindow.getDecorView();
			setContentView(objView);	
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDemo != null) {
			mDemo.destroy();
		}
	}
	
	/**
	 * Returning true marks every touch that reaches the activity as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent)
	{
		//Consume all touch events.
		return true;
	}

	/**
	 * The user check runs off the UI thread; onPostExecute then shows at most one reminder on the
	 * UI thread.
	 */
	private void setupUser() {
		initUser = new AsyncTask<Void, Void, Boolean[]>(){
			
			@Override 
			protected Boolean[] doInBackground(Void... params) {
				ScourgeApplication appState = ((ScourgeApplication)getApplication());
		        dh = appState.accessDH();
		        //Create a default pilot if there are no users yet
				
				initialisedUser = InitState.INITIALISING;
		        ArrayList<String> users = dh.getUsers();
		        
		        // On first run, a default user and pilot are inserted and the preferences are
		        // seeded for that user.
		        if (users == null || users.size() == 0) {
		        	mXmlParser = new XmlParser(AppMainScreen.this, getResources(), new DataStore(), false, false);
		        	dh = appState.accessDH();
		        	dh.insertNewUser("Scourge User", "Scourge Fighter", mXmlParser);
		        	setupPrefsUser("Scourge User");
		        }
		        
				initialisedUser = InitState.READY;
				
				//Check whether the user is at the credit cap or can level up.
				SharedPreferences app_preferences = getSharedPreferences("spacesettings", 0);
				boolean unlimitedCredits = app_preferences.getBoolean("unlimited_credits", false);
				Boolean[] result = new Boolean[2];
				// Reads the first stored user; at least one exists here, either from before or
				// created just above.
				String user = dh.getUsers().get(0);
				// At the cap only when credits equal exactly 100000 and unlimited_credits is
				// false; for example, 100000 credits with unlimited_credits true gives false.
				result[0] = dh.getCredits(user) == 100000 && !unlimitedCredits;
				// Strictly greater: experience equal to the next-level value does not trigger the
				// level-up reminder.
				result[1] = dh.getExperience(user) > dh.getNextLevelXp(user);
				return result;
			}
			
			@Override
	        protected void onPostExecute(Boolean[] result) {
				//This is run on the UI thread and can update the view.
				if (result[1])
					levelUpReminder();
				else if (result[0])
					upgradeReminder();
			}
		};
		
		initUser.execute();
	}
	
	/**
	 * Fills in only the keys that are missing, so existing settings survive; scourge_pilot is the
	 * exception and is always overwritten with this user's pilot. All changes are written in a
	 * single commit at the end.
	 */
	private void setupPrefsUser(String user) {
		SharedPreferences app_preferences = getSharedPreferences("spacesettings", 0);
        
        SharedPreferences.Editor editor = app_preferences.edit();
        
        if (!app_preferences.contains("scourge_user"))
        	editor.putString("scourge_user", user);

    	editor.putString("scourge_pilot", dh.getPilot(user));

        if (!app_preferences.contains("selected_slot"))
        	editor.putString("selected_slot", "0");
        
        if (!app_preferences.contains("background_bitmap")) {
        	editor.putString("background_bitmap", "STANDARD");
        }
        
        if (!app_preferences.contains("difficulty")) {
        	editor.putInt("difficulty", 0);
        }
        
        if (!app_preferences.contains("max_difficulty")) {
        	editor.putInt("max_difficulty", 1);
        }
        
        if (!app_preferences.contains("autoadjustdiff")) {
        	editor.putBoolean("autoadjustdiff", true);
        }
        
        if (!app_preferences.contains("single_click_action")) {
        	editor.putString("single_click_action", "MOVEFORCEORDER");
        }
        
        if (!app_preferences.contains("double_click_action")) {
        	editor.putString("double_click_action", "USABLE");
        }
        
        if (!app_preferences.contains("double_click_time")) {
        	editor.putInt("double_click_time", 250);
        }
        
        if (!app_preferences.contains("display_orders")) {
        	editor.putString("display_orders", "ALL");
        }
        
        if (!app_preferences.contains("delay_time_after_orders")) {
        	editor.putInt("delay_time_after_orders", 1000);
        }
        
        if (!app_preferences.contains("sensitivity")) {
        	editor.putInt("sensitivity", 250);
        }
        
        if (!app_preferences.contains("control_mode")) {
        	editor.putString("control_mode", ControlMode.TOUCH.toString());
        }
        
        if (!app_preferences.contains("auto_fire")) {
        	editor.putString("auto_fire", FireMode.ONLYSMALLWEAPS.toString());
        }
        
        if (!app_preferences.contains("submit_scores")) {
        	editor.putBoolean("submit_scores", true);
        }
        
        if (!app_preferences.contains("sound_pref")) {
        	editor.putString("sound_pref", SoundPref.ONEXCEPTWALLPAPER.toString());
        }
        
        if (!app_preferences.contains("vibration_pref")) {
        	editor.putString("vibration_pref", VibrationSetting.HALFHULL.toString());
        }
        
        if (!app_preferences.contains("item_preview")) {
        	editor.putBoolean("item_preview", true);
        }
        
        editor.commit();
	}

	@Override
	public void onBackPressed() {
		//Forward the back press to whichever game activity is embedded.
		if (mManager.getActivity(AppGameInstance.class.getName()) != null) {
			Activity activity = mManager.getActivity(AppGameInstance.class.getName());
			activity.onBackPressed();
		}
		else if (mManager.getActivity(AppTwoPlayerGameInstance.class.getName()) != null) {
			Activity activity = mManager.getActivity(AppTwoPlayerGameInstance.class.getName());
			activity.onBackPressed();
		}
		else
			super.onBackPressed();
	}
	
	/**
	 * Called when an embedded child finishes, for example the game after its back-press dialog;
	 * removing all embedded activities first prevents onResume and onBackPressed from finding the
	 * old game.
	 */
	@Override
	public void finishFromChild(Activity child) {
		//Drop the embedded activity and rebuild the menu.
		mManager.removeAllActivities();
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pauses the demo when the menu is no longer visible, matching onPause.
		if (mDemo != null) {
			mDemo.onVisibilityChanged(false);
		}
	}

}
