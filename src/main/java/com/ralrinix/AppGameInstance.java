/*
 * Runs a single-player game, starting with a pre-game screen where the player picks a ship design.
 * onCreate shows the calibrate_sensor layout, gets the sensor and power services and the database
 * helper from the application, and starts the inherited inittask. postExecute receives an Integer
 * that is used as the starting design index. It shows that design, lets taps on the ship image
 * cycle through mDesigns, and wires the OK button to swap the layout for a SurfaceView running a
 * one-player GameEngine. Back presses leave at once unless a live player ship exists, in which
 * case the game is paused behind a confirmation dialog.
 */
package com.ralrinix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * This activity displays a single player game and a pre-game screen.
 * First, a ship design can be picked and a button is displayed to continue.
 * Finally we enter the game screen itself and the activity is finished when the game screen is quit.
 */
public class AppGameInstance extends GameActivity {

	/**
	 * Index into mDesigns of the design currently shown; it starts from the postExecute result and
	 * wraps back to 0 past the last design.
	 */
	private int mSelectedDesign;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mFont = Typeface.DEFAULT;
		
		setContentView(R.layout.calibrate_sensor);
		mSM = (SensorManager)getSystemService(SENSOR_SERVICE);
    	mPm = (PowerManager) getSystemService(POWER_SERVICE);
		ScourgeApplication appState = ((ScourgeApplication)getApplication());
        dh = appState.accessDH();
		
		TextView explainText = (TextView) findViewById(R.id.SensorTextId1);
		explainText.setTypeface(mFont);

		// The ship-image click handler below redraws the design slot only once this task reports
		// FINISHED.
		inittask.execute();
		
		//Make sure input is as as smooth as possible
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
	}
	
	@Override
	public void onBackPressed() {
		// With no engine the player is still on the design screen, so back leaves directly; the
		// final else does the same when the level or player ship is missing or the ship is dead.
		if (mGame == null) {
			super.onBackPressed();
			finish();
		}
		else if (mGame.mLevel != null && mGame.mLevel.mOwningPlayerShip != null && !mGame.mLevel.mOwningPlayerShip.mIsDead) {
		    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	if (AppGameInstance.this != null) {
			            switch (which){
			            case DialogInterface.BUTTON_POSITIVE:
			                //Let someone else purge them!
			            	AppGameInstance.super.onBackPressed();
			            	finish();
			                break;
	
			            case DialogInterface.BUTTON_NEGATIVE:
			                //Resume the game.
			            	if (mGame != null)
			            		mGame.onVisibilityChanged(true);
			                break;
			            }
		        	}
		        }
		    };
		
		    // The dialog cannot be cancelled, so one of its two buttons must be pressed: positive
		    // finishes the activity, negative resumes the game paused below.
		    new AlertDialog.Builder(this).
		    	setMessage("Don't quit! The Scourge still need to be purged!").
		    	setCancelable(false).
		    	setPositiveButton("Let someone else purge them", dialogClickListener).
		    	setNegativeButton("What was I thinking?", dialogClickListener).show();
		    
		    // Pauses the game while the dialog is up, so play does not continue behind it.
		    mGame.onVisibilityChanged(false);
		}
		else {
			super.onBackPressed();
			finish();
		}
	}
	
	@Override
	protected void postExecute(Integer result){
		mSelectedDesign = result;
		setSlot(R.id.SelectShipDesign, R.id.ShipDesignText, result, true);
		Button touchButton = (Button) findViewById(R.id.OkTouchButton);
		touchButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Replaces the pre-game layout with a new SurfaceView and builds the one-player
				// engine with the design picked at that moment; the surface holder is handed over
				// before the engine is told it is visible.
				mView = new SurfaceView(getApplicationContext());
				
				//Clear the ship design image.
				ImageView design = (ImageView) findViewById(R.id.SelectShipDesign);
				design.setBackgroundDrawable(null);

				setContentView(mView);
				mGame = new GameEngine(AppGameInstance.this, GameMode.ONE_PLAYER, 
						getApplication(), 
						AppGameInstance.this, getResources(), app_preferences, mSelectedDesign);
				
				mGame.setSurfaceHolder(mView.getHolder());
				mGame.onVisibilityChanged(true);
				mGame.setVibrate((Vibrator)getSystemService(Context.VIBRATOR_SERVICE));
			}
		});
		touchButton.setTypeface(mFont);
		
		ImageView selectShip = (ImageView) findViewById(R.id.SelectShipDesign);
		selectShip.setAdjustViewBounds(true);
		selectShip.setMaxHeight(150);
		selectShip.setMaxWidth(150);
		selectShip.setMinimumHeight(150);
		selectShip.setMinimumWidth(150);
		
		selectShip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{	
				mSelectedDesign++;
				// Wraps around: with three designs, index 2 becomes 3, which is not below the
				// length, so it resets to 0.
				if (mSelectedDesign >= mDesigns.length)
					mSelectedDesign = 0;
				// Before inittask finishes, the index still advances but the slot is not redrawn.
				if (inittask.getStatus () == AsyncTask.Status.FINISHED )
					setSlot(R.id.SelectShipDesign, R.id.ShipDesignText, mSelectedDesign, true);
			}
		});
	}
}
