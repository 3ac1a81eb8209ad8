/*
 * Runs the two-player setup screen and then the match itself. onCreate shows the setup layout,
 * clears both ready flags and starts inittask. postExecute seeds both players' design index from
 * its result, fills the two ship slots and wires the OK toggles and design pickers. Once both OK
 * toggles are checked, bothReady swaps the layout for a SurfaceView driven by a GameEngine.
 * onBackPressed exits at once unless there is a live owning player ship, in which case it pauses
 * the engine behind a confirm dialog.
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
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

public class AppTwoPlayerGameInstance extends GameActivity {

	/**
	 * Each flag mirrors one OK toggle, and unchecking a toggle clears its flag again.
	 */
	boolean mBotReady;
	boolean mTopReady;

	/**
	 * Indexes into mDesigns. Both start at the value given to postExecute.
	 */
	int mBotSelectedDesign;
	int mTopSelectedDesign;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.app_start_two_player_mode);

		mTopReady = false;
		mBotReady = false;
		mFont = Typeface.DEFAULT;
		mSM = (SensorManager) getSystemService(SENSOR_SERVICE);
		mPm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		ScourgeApplication appState = ((ScourgeApplication) getApplication());
		dh = appState.accessDH();

		// The design pickers check this task's status before redrawing a slot, so clicks made
		// before it finishes change only the index.
		inittask.execute();

		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
	}

	protected void bothReady() {
		// The AI toggles are read once, when the match starts, and each is passed to GameEngine
		// beside its side's design index.
		final ToggleButton botAITouchButton = (ToggleButton) findViewById(R.id.BotAITouchButton);
		boolean botai = botAITouchButton.isChecked();
		final ToggleButton topAITouchButton = (ToggleButton) findViewById(R.id.TopAITouchButton);
		boolean topai = topAITouchButton.isChecked();

		ImageView selectShip;

		selectShip = (ImageView) findViewById(R.id.TopSelectShipDesign);
		selectShip.setBackgroundDrawable(null);
		selectShip = (ImageView) findViewById(R.id.BotSelectShipDesign);
		selectShip.setBackgroundDrawable(null);

		// The setup layout is discarded here, and the engine draws into this view's holder.
		mView = new SurfaceView(getApplicationContext());
		setContentView(mView);

		mGame = new GameEngine(this, GameMode.TWO_PLAYER, getApplication(), this, getResources(), app_preferences,
				mTopSelectedDesign, topai, mBotSelectedDesign, botai);
		mGame.setSurfaceHolder(mView.getHolder());
		// onBackPressed calls this with false while its quit dialog is open, and with true again
		// if the player stays.
		mGame.onVisibilityChanged(true);
	}

	@Override
	protected void postExecute(Integer result) {
		mTopSelectedDesign = result;
		mBotSelectedDesign = result;

		setSlot(R.id.TopSelectShipDesign, R.id.TopShipDesignText, result, false);
		setSlot(R.id.BotSelectShipDesign, R.id.BotShipDesignText, result, true);

		final Button botOkButton = (Button) findViewById(R.id.BotOkTouchButton);
		botOkButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each handler writes only its own flag but tests both, so whichever player
				// confirms second triggers bothReady.
				mBotReady = ((ToggleButton) v).isChecked();

				if (mBotReady && mTopReady) {
					bothReady();
				}
			}
		});
		botOkButton.setTypeface(mFont);

		final Button topOkButton = (Button) findViewById(R.id.TopOkTouchButton);
		topOkButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTopReady = ((ToggleButton) v).isChecked();

				if (mBotReady && mTopReady) {
					bothReady();
				}
			}
		});
		topOkButton.setTypeface(mFont);

		ImageView selectShip;
		selectShip = (ImageView) findViewById(R.id.BotSelectShipDesign);
		selectShip.setAdjustViewBounds(true);
		selectShip.setMaxHeight(150); // hand code max size
		selectShip.setMaxWidth(150);
		selectShip.setMinimumHeight(150);
		selectShip.setMinimumWidth(150);

		selectShip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Advances cyclically. With 3 designs, index 2 becomes 3, which is not below
				// mDesigns.length, so it wraps to 0.
				mBotSelectedDesign++;
				if (mBotSelectedDesign >= mDesigns.length) {
					mBotSelectedDesign = 0;
				}
				if (inittask.getStatus() == AsyncTask.Status.FINISHED) {

					setSlot(R.id.BotSelectShipDesign, R.id.BotShipDesignText, mBotSelectedDesign, true);
				}
			}
		});

		selectShip = (ImageView) findViewById(R.id.TopSelectShipDesign);
		selectShip.setAdjustViewBounds(true);
		selectShip.setMaxHeight(150); // hand code max size
		selectShip.setMaxWidth(150);
		selectShip.setMinimumHeight(150);
		selectShip.setMinimumWidth(150);

		selectShip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTopSelectedDesign++;
				if (mTopSelectedDesign >= mDesigns.length) {
					mTopSelectedDesign = 0;
				}
				if (inittask.getStatus() == AsyncTask.Status.FINISHED) {

					setSlot(R.id.TopSelectShipDesign, R.id.TopShipDesignText, mTopSelectedDesign, false);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {

		if (mGame == null) {
			super.onBackPressed();
			finish();
		} else {
			// No confirmation is asked when there is no level, no owning player ship, or that ship
			// is already dead.
			if (mGame.mLevel == null || mGame.mLevel.mOwningPlayerShip == null
					|| mGame.mLevel.mOwningPlayerShip.mIsDead) {
				super.onBackPressed();
				finish();
			} else {

				DialogInterface.OnClickListener dialogClickListener;
				dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The positive button leaves the activity and the negative one resumes the
						// engine. The dialog is not cancelable, so back cannot dismiss it without
						// a choice.
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							AppTwoPlayerGameInstance.super.onBackPressed();
							finish();
							break;

						case DialogInterface.BUTTON_NEGATIVE:
							if (mGame != null) {
								mGame.onVisibilityChanged(true);
							}
							break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Quit? Your friend hasn't been purged yet!").setCancelable(false)
						.setPositiveButton("I don't want to purge my friend", dialogClickListener)
						.setNegativeButton("You are right! Lets purge my friend!", dialogClickListener).show();

				mGame.onVisibilityChanged(false);
			}
		}
	}
};
