/*
 * Runs one game session on Android, whether in an activity, as a live wallpaper, as a demo or as a
 * shop preview. Settings are read from SharedPreferences on a background task, whose completion
 * starts initialiseData. That task builds the DataStore, the XmlParser, the Level, the background
 * and the paints, then marks the data READY. Once both the data and the user setup are READY,
 * updateScene runs as a Handler-posted frame loop: it locks the surface, advances the level, draws
 * the score, credits and control overlays, and on a level's end either closes the activity or
 * rebuilds the level. Touch events and wallpaper commands go through manageControl,
 * processClickEvent and processMoveEvent, which turn them into ship move orders, fire presses and
 * control-circle movement, all sharing the press and double-tap fields below.
 */
package com.ralrinix;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDoneException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralrinix.IntroductionPhase.IIntroductionPhaseDrawer;
import com.ralrinix.IntroductionPhase.InstructionIntro;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.items.Weapon;
import com.ralrinix.items.WeaponTemplate;
import com.ralrinix.levels.Level;
import com.ralrinix.levels.SinglePlayerLevel;
import com.ralrinix.levels.TwoPlayerLevel;
import com.ralrinix.pickupitems.PickupItemBubbleDraw;
import com.ralrinix.score.SubmitScoreService;
import com.ralrinix.scoreendpoint.model.Score;
import com.ralrinix.settings.CreateNewUserDialog;
import com.ralrinix.ship.FireMode;
import com.ralrinix.ship.PlayerBonuses;
import com.ralrinix.ship.PlayerShip;
import com.ralrinix.ship.PlayerShipDesign;
import com.ralrinix.sound.SoundPref;
import com.ralrinix.sql.DataBaseHelper;
import com.ralrinix.xml.XmlParser;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Registered as a preference listener so that settings edited while the game runs are read back
 * into the public fields and pushed into the DataStore, when one exists.
 */
public class GameEngine implements OnSharedPreferenceChangeListener {

	protected GameMode mMode;

	protected final Handler mHandler;

	protected final Paint mPaint;

	/**
	 * mStopWatch times each frame so the next one can be scheduled; mStopWatchForClick starts on a
	 * press and is compared against DOUBLECLICKTIME to tell a single tap from a double tap.
	 */
	protected StopWatch mStopWatch;
	protected StopWatch mStopWatchForClick;
	/**
	 * Set to the lifting pointer's index on each finger lift and to -1 on each press, so a double
	 * tap only counts when a lift came between the two presses.
	 */
	private int mLastUpTouchindexId;

	/**
	 * Milliseconds of untouched frame time after which the drawing thread drops to background
	 * priority; compared against countToBackground in updateScene.
	 */
	private static final int RESETTOBACKGROUNDTIME = 4000;

	protected Level mLevel;

	protected Resources mRes;

	protected Application mApp;

	/**
	 * Values last turned into HUD text; initialiseData sets both to -1 so the first frame always
	 * builds the strings.
	 */
	protected long mLastScore;
	protected long mLastCredits;

	protected String mScoreLabel;
	protected String mCreditsLabel;

	protected String mScoreText;
	protected String mCreditsText;

	protected Paint mScorePaint;
	protected Paint mCreditsPaint;

	protected Context mCxt;

	/**
	 * Set when Level.update reports the end, which stops further updates of that level until
	 * initialiseData clears it.
	 */
	protected boolean mLevelFinished;

	/**
	 * Ship design slot numbers used to look up designs in the database; in wallpaper mode SLOT1 is
	 * read from the "selected_slot" preference.
	 */
	public int SLOT1;
	public int SLOT2;

	public float SENSITIVITY;

	/**
	 * WALLPAPER_LOCK is the saved setting and mWallpaperLockState the live state. A double tap
	 * clears the live state, and hiding the wallpaper resets it from the setting. While it is true
	 * in wallpaper mode, touches only look for that unlocking double tap.
	 */
	public boolean WALLPAPER_LOCK;
	public boolean mWallpaperLockState;

	protected ControlMode CONTROLMODE;
	protected FireMode FIREMODE;
	public boolean AUTOADJUSTDIFFICULTY;
	public DisplayOrders DISPLAYORDERS;
	public long DELAYTIMEAFTERORDERS;

	public long DOUBLECLICKTIME;
	public ClickAction SINGLECLICK;
	public ClickAction DOUBLECLICK;
	public ClickAction SECONDCLICK;

	public boolean UNLIMITED_CREDITS;
	private Display mDisplay;
	/**
	 * HUD text baselines in pixels, set from 60, 80 and 100 dp in initialiseData: labels on the
	 * first, values on the second, the credit-cap warning on the third.
	 */
	float lineundertoplabel;
	float toplabel;
	float secondlineundertoplabel;
	private Paint mControlPaint;
	private Paint mControlPressPaint;
	protected Background mBackground;
	private Paint mFirePaint;
	private Paint mFirePressPaint;
	protected Paint mFireMeNowPaint;
	/**
	 * The fire-ready pulse alpha moves by mFireMeNowAlphaStep each frame and clamps at 0 or 255,
	 * where the step flips sign, so with a step of 8 it rises from 0 to 255 in 32 frames and then
	 * falls back.
	 */
	protected int mFireMeNowAlpha;
	protected int mFireMeNowAlphaStep = 8;
	/**
	 * Equals 1.8 divided by the control radius, so a finger exactly one radius from the circle
	 * centre gives a movement input of 1.8 on that axis.
	 */
	private float oneOverControlRadius;

	/**
	 * True while credits sit exactly at the cap and unlimited credits are off; updateScene then
	 * draws the pulsing red warning.
	 */
	protected boolean mCreditLimitBreached;

	protected int mCreditLimitHitAlpha;
	protected Paint mCreditLimitHitPaint;
	protected int mCreditLimitHitAlphaStep = 8;

	protected static final String mCreditLimitHit = "Credit Cap limit hit. Click to remove cap!";

	/**
	 * Makes the end-of-level save in updateScene run once per level; initialiseData resets it to
	 * false for the next level.
	 */
	protected boolean updatedDBWithCredits;
	/**
	 * While true, frames are still scheduled and posted but the level is neither updated nor
	 * drawn, and phoneMovement is ignored.
	 */
	public boolean Paused;
	protected boolean mVisible;
	protected SurfaceHolder mSurfaceHolder;
	protected DataStore mDataStore;
	protected XmlParser mXmlParser;
	/**
	 * The frame runnable. The Handler posts it only in updateScene's finally block, right after
	 * removeCallbacks, which keeps at most one frame waiting.
	 */
	protected final Runnable mDrawScene;
	protected Typeface mFont;
	public String ACCOUNTNAME;

	public boolean SUBMITSCORES;
	protected SubmitScoreService mScoreService;
	/**
	 * Both move NOT_READY, then INITIALISING, then READY; updateScene draws nothing until both are
	 * READY.
	 */
	protected InitState initialisedData = InitState.NOT_READY;

	protected InitState initalisedUser = InitState.NOT_READY;
	protected DataBaseHelper dh;
	protected SoundPref SOUNDPREF;
	/**
	 * Last weapon passed to replaceWeapon, or -1 when none; after a shop-preview level is rebuilt
	 * it is fitted again.
	 */
	protected int mLastWeaponId = -1;
	BackupManager mBackupManager;

	protected CreateNewUserDialog mUserDialog;
	protected boolean mUsersCreated;

	public String PILOT;
	public String USER;

	public int DIFFICULTY = 0;
	public String BACKGROUND = "STANDARD";
	public String BACKGROUNDCUSTOM = "";
	/**
	 * Overwritten from the "max_difficulty" preference, whose default is 1; DIFFICULTY is clamped
	 * to it whenever preferences are read.
	 */
	public int MAX_DIFFICULTY = 10;
	public static final int MIN_DIFFICULTY = 0;
	protected VibrationSetting VIBRATIONS = VibrationSetting.HALFHULL;

	private float mFirex;
	private float mFirey;
	private float mFireRadius;

	private float mBaseControlx;
	private float mBaseControly;
	private float mBaseFirex;
	private float mBaseFirey;

	private float mControlx;
	private float mControly;
	private float mControlRadius;

	/**
	 * Positions of up to three pointers in two-player mode, set to -1 on lift; the matching
	 * TopShip flags record which ship each pointer steers, chosen once when the pointer goes down.
	 */
	private float m1X;
	private float m1Y;
	private float m2X;
	private float m2Y;
	private float m3X;
	private float m3Y;

	private boolean m1TopShip;
	private boolean m2TopShip;
	private boolean m3TopShip;

	/**
	 * Half the side of the square hit box around the control circle; it is thirty times the
	 * radius, so the box reaches well past the screen edges.
	 */
	private float mControlRadius2;

	private boolean mControlPress;
	private float mControlPressX;
	private float mControlPressY;

	private boolean mFirePress;
	private float mFirePressX;
	private float mFirePressY;

	/**
	 * Last press position; a new press counts as a double tap only if it lies strictly within
	 * DOUBLETAPDIST pixels of this point on both axes.
	 */
	private float lastx = 0.0f;
	private float lasty = 0.0f;
	private float DOUBLETAPDIST = 60.0f;

	/**
	 * Set to 180 when the accelerometer setting is toggled mid-level and reduced by 4 each drawn
	 * frame, so the overlay fades out over 45 frames.
	 */
	protected int mGlowingOverlayAlpha;
	protected Paint mGlowingOverlayPaint;
	protected Paint mGlowingOverlayPaint2;
	protected boolean mGlowingOverlayAccelerometerOn = false;

	/**
	 * Which of the three two-player pointers is currently held; ACTION_MOVE only steers with
	 * pointers marked down.
	 */
	private boolean m1Down;
	private boolean m2Down;
	private boolean m3Down;
	public boolean SLOT1fullAI;
	public boolean SLOT2fullAI;

	private int LastDIFFICULTY;

	/**
	 * Remembers whether the first pointer's press landed on the fire button, so that pointer's
	 * drags do not also issue move orders.
	 */
	private boolean mTouchZeroWasOnFireButton = false;
	private Uri mLastCustomImage = null;
	/**
	 * Counts frame time since the last finger lift in wallpaper mode; -1 means a touch turned
	 * counting off until resetBackgroundPriorityClock sets it to 0.
	 */
	private int countToBackground = 0;
	private Vibrator mVibrate;
	private final Activity mAct;

	/**
	 * Demo mode skips preferences, forces full fire and starts data setup at once. Every other
	 * mode reads preferences first, and the reading task starts data setup when it completes. Shop
	 * preview reads them once without listening for changes. User setup runs outside demo and shop
	 * preview, which are marked user-READY straight away.
	 */
	public GameEngine(Activity act, GameMode mode, Application app, Context cxt, Resources res, SharedPreferences pref) {
		this.mAct = act;
		mMode = mode;
		mCxt = cxt;
		// A Handler created without a looper argument binds to the constructing thread's looper,
		// so every frame and every posted toast runs on that thread.
		mHandler = new Handler();
		mPaint = new Paint();
		mStopWatch = new StopWatch();
		mStopWatchForClick = new StopWatch();
		mRes = res;
		mApp = app;
		mDrawScene = new Runnable() {
						public void run() {
							updateScene();
						}
					};
		mPaint.setColor(0xffffffff);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2);
		mPaint.setStrokeCap(Cap.ROUND);
		mPaint.setStyle(Style.STROKE);

		mPrefs = pref;
		if (mMode != GameMode.DEMO) {
			if (mMode != GameMode.SHOP_PREVIEW) {
				mPrefs.registerOnSharedPreferenceChangeListener(this);
			}
			// Passing a null key reads every setting once; the listener method ignores the key
			// anyway.
			onSharedPreferenceChanged(mPrefs, null);
		} else {
			FIREMODE = FireMode.FULLFIRE;
			initialiseData();
		}

		if (mMode == GameMode.DEMO || mMode == GameMode.SHOP_PREVIEW) {
			initalisedUser = InitState.READY;
		} else {
			setupUser();
		}

		// Creates backup manager which is used to force a backup
		if (mCxt != null) {
			// Kept so updateDatabase can report changed data after each level is saved.
			mBackupManager = new BackupManager(mCxt);
		}

	}

	/**
	 * Two-player constructor: the slot numbers and full-AI flags are assigned after the delegated
	 * constructor has already started its background tasks.
	 */
	public GameEngine(Activity act, GameMode mode, Application app, Context cxt, Resources res,
	        SharedPreferences pref, int slot1, boolean slot1AI, int slot2, boolean slot2AI) {
		this(act, mode, app, cxt, res, pref);
		this.SLOT1 = slot1;
		this.SLOT2 = slot2;
		this.SLOT1fullAI = slot1AI;
		this.SLOT2fullAI = slot2AI;
	}

	public GameEngine(Activity act, GameMode mode, Application app, Context cxt, Resources res,
	        SharedPreferences pref, int slot1) {
		this(act, mode, app, cxt, res, pref);
		this.SLOT1 = slot1;
	}

	public void setSurfaceHolder(SurfaceHolder holder) {
		mSurfaceHolder = holder;
	}

	public void setVibrate(Vibrator vibrate) {
		mVibrate = vibrate;
	}

	/**
	 * Builds the two faint yellow control paints, alpha 30 of 255, only in CIRCLES mode; in other
	 * modes the fields keep whatever they held before.
	 */
	private void setControlPaint() {
		if (CONTROLMODE == ControlMode.CIRCLES) {
			mControlPaint = new Paint();
			mControlPaint.setStrokeWidth(2);
			mControlPaint.setColor(0xffffff00);
			mControlPaint.setStyle(Style.STROKE);
			mControlPaint.setAlpha(30);

			mControlPressPaint = new Paint();
			mControlPressPaint.setStrokeWidth(2);
			mControlPressPaint.setColor(0xffffff00);
			mControlPressPaint.setAlpha(30);
		}
	}

	/**
	 * Returns true for ALWAYSON in any mode but demo, and for ONEXCEPTWALLPAPER in any mode but
	 * demo and wallpaper; any other combination returns false. The result tells the XmlParser
	 * whether to load sound samples.
	 */
	private boolean initSounds() {
		boolean retval = false;
		if (mMode != GameMode.DEMO) {
			if (SOUNDPREF == SoundPref.ALWAYSON) {
				retval = true;
			} else if (SOUNDPREF != SoundPref.OFF && mMode != GameMode.WALLPAPER) {
				if (SOUNDPREF == SoundPref.ONEXCEPTWALLPAPER) {
					retval = true;
				}
			}
		}
		return retval;
	}

	/**
	 * Turns the DataStore sound pool off when sound is OFF, or in wallpaper mode unless sound is
	 * ALWAYSON; before a DataStore exists it does nothing.
	 */
	private void disableSounds() {
		if ((mDataStore != null) && (SOUNDPREF != SoundPref.ALWAYSON)) {
			if (mMode == GameMode.WALLPAPER && SOUNDPREF != SoundPref.ALWAYSON) {
				mDataStore.disableSoundPool();
			}
			if (SOUNDPREF == SoundPref.OFF) {
				mDataStore.disableSoundPool();
			}
		}
	}

	/**
	 * Ignores which key changed and rereads every setting on a background task. Each missing key
	 * gets its default staged in one editor, and a single commit at the end writes them all.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Do fast IO and non essential prefs upfront

		AsyncTask<SharedPreferences, Void, Void> task = new AsyncTask<SharedPreferences, Void, Void>() {

			@Override
			protected Void doInBackground(SharedPreferences... params) {
				SharedPreferences app_preferences = params[0];
				Editor editor = app_preferences.edit();
				// Sets the default values of these fields!
				if (!app_preferences.contains("scourge_user")) {
					editor.putString("scourge_user", "Scourge User");
				}
				USER = app_preferences.getString("scourge_user", "Scourge User");

				// The pilot name is taken from the database only when the preference is missing
				// and the database helper has already been fetched; otherwise the preference or
				// its default wins.
				if (!app_preferences.contains("scourge_pilot") && dh != null) {
					PILOT = dh.getPilot(USER);
					if (PILOT != null) {
						editor.putString("scourge_pilot", PILOT);
					} else {
						editor.putString("scourge_pilot", "Scourge Fighter");
					}
				}
				PILOT = app_preferences.getString("scourge_pilot", "Scourge Fighter");

				if (!app_preferences.contains("submit_scores")) {
					editor.putBoolean("submit_scores", true);
				}
				SUBMITSCORES = app_preferences.getBoolean("submit_scores", true);

				if (mMode == GameMode.WALLPAPER) {
					if (!app_preferences.contains("selected_slot")) {
						editor.putString("selected_slot", "0");
					}
					// The slot is stored as a string, so it is parsed here; a non-numeric value
					// would throw inside the background task.
					SLOT1 = Integer.valueOf(app_preferences.getString("selected_slot", "0"));
				}

				if (!app_preferences.contains("wallpaper_lock")) {
					editor.putBoolean("wallpaper_lock", true);
				}
				WALLPAPER_LOCK = app_preferences.getBoolean("wallpaper_lock", true);
				mWallpaperLockState = WALLPAPER_LOCK;

				if (!app_preferences.contains("control_mode")) {
					editor.putString("control_mode", ControlMode.TOUCH.toString());
				}
				CONTROLMODE = ControlMode.valueOf(app_preferences.getString("control_mode", ControlMode.TOUCH
				        .toString()));
				if (mDataStore != null) {
					mDataStore.mControlMode = CONTROLMODE;
				}
				// In CIRCLES mode the control and fire circles go back to their base positions,
				// undoing any drag; the base values stay 0 until initialiseData has computed them.
				if (CONTROLMODE == ControlMode.CIRCLES) {
					mControlx = mBaseControlx;
					mControly = mBaseControly;
					mFirex = mBaseFirex;
					mFirey = mBaseFirey;
				}
				setControlPaint();

				if (!app_preferences.contains("auto_fire")) {
					editor.putString("auto_fire", FireMode.ONLYSMALLWEAPS.toString());
				}
				FIREMODE = FireMode.valueOf(app_preferences.getString("auto_fire", FireMode.ONLYSMALLWEAPS
				        .toString()));
				if (mDataStore != null) {
					mDataStore.mDefaultFireMode = FIREMODE;
				}

				if (!app_preferences.contains("sound_pref")) {
					editor.putString("sound_pref", SoundPref.ONEXCEPTWALLPAPER.toString());
				}
				SOUNDPREF = SoundPref.valueOf(app_preferences.getString("sound_pref",
				        SoundPref.ONEXCEPTWALLPAPER.toString()));
				disableSounds();

				if (!app_preferences.contains("vibration_pref")) {
					editor.putString("vibration_pref", VibrationSetting.HALFHULL.toString());
				}
				VIBRATIONS = VibrationSetting.valueOf(app_preferences.getString("vibration_pref",
				        VibrationSetting.HALFHULL.toString()));
				if (mDataStore != null) {
					mDataStore.mVibrationSetting = VIBRATIONS;
				}

				if (!app_preferences.contains("difficulty")) {
					editor.putInt("difficulty", 0);
				}
				DIFFICULTY = app_preferences.getInt("difficulty", 0);

				// If the background setting changed - reset the background!
				if (!app_preferences.contains("background_bitmap")) {
					editor.putString("background_bitmap", "STANDARD");
				}

				if (!app_preferences.contains("background_custom_bitmap")) {
					editor.putString("background_custom_bitmap", "");
				}

				String newBackgroundCustom = app_preferences.getString("background_custom_bitmap", "");
				String newBackGround = app_preferences.getString("background_bitmap", "STANDARD");

				// The background reloads when its choice changed, and a CUSTOM choice is always
				// re-checked but reloads only when the custom image string changed. Before the
				// Background exists initialiseData calls setBackground itself.
				if (newBackGround != null
				        && (!newBackGround.equals(BACKGROUND) || (newBackGround.equals("CUSTOM")))) {
					BACKGROUND = newBackGround;
					if (BACKGROUND.equals("CUSTOM")) {
						if (newBackgroundCustom != null && !newBackgroundCustom.equals(BACKGROUNDCUSTOM)) {
							BACKGROUNDCUSTOM = newBackgroundCustom;
							if (mBackground != null) {
								setBackground();
							}
						}
					} else {
						if (mBackground != null) {
							setBackground();
						}
					}
				}

				if ((!app_preferences.contains("max_difficulty"))) {
					editor.putInt("max_difficulty", 1);
				}
				MAX_DIFFICULTY = app_preferences.getInt("max_difficulty", 1);

				// Keeps the saved difficulty within the unlocked maximum, e.g. difficulty 4 with
				// maximum 3 becomes 3 and is written back.
				if (DIFFICULTY > MAX_DIFFICULTY) {
					DIFFICULTY = MAX_DIFFICULTY;
					editor.putInt("difficulty", DIFFICULTY);
				}

				// The level's first-completion bonus flag is on only when playing at the highest
				// unlocked difficulty.
				if (mLevel != null) {
					if (DIFFICULTY == MAX_DIFFICULTY) {
						mLevel.setFirstDifficultyCompletionBonus(true);
					} else {
						mLevel.setFirstDifficultyCompletionBonus(false);
					}
				}

				if ((!app_preferences.contains("autoadjustdiff"))) {
					editor.putBoolean("autoadjustdiff", true);
				}
				AUTOADJUSTDIFFICULTY = app_preferences.getBoolean("autoadjustdiff", true);

				if (!app_preferences.contains("single_click_action")) {
					editor.putString("single_click_action", "MOVEFORCEORDER");
				}
				SINGLECLICK = ClickAction.valueOf(app_preferences.getString("single_click_action", "MOVEFORCEORDER"));

				if (!app_preferences.contains("double_click_action")) {
					editor.putString("double_click_action", "USABLE");
				}
				DOUBLECLICK = ClickAction.valueOf(app_preferences.getString("double_click_action", "USABLE"));

				if (!app_preferences.contains("second_click_action")) {
					editor.putString("second_click_action", "NONE");
				}
				SECONDCLICK = ClickAction.valueOf(app_preferences.getString("second_click_action", "NONE"));

				if (!app_preferences.contains("double_click_time")) {
					editor.putInt("double_click_time", 200);
				}
				DOUBLECLICKTIME = app_preferences.getInt("double_click_time", 200);

				if (!app_preferences.contains("display_orders")) {
					editor.putString("display_orders", "ALL");
				}
				DISPLAYORDERS = DisplayOrders.valueOf(app_preferences.getString("display_orders", "ALL"));
				if (mDataStore != null) {
					mDataStore.mDisplayOrders = DISPLAYORDERS;
				}

				if (!app_preferences.contains("delay_time_after_orders")) {
					editor.putInt("delay_time_after_orders", 5000);
				}
				DELAYTIMEAFTERORDERS = app_preferences.getInt("delay_time_after_orders", 5000);
				if (mDataStore != null) {
					mDataStore.mDelayTimeAfterOrders = DELAYTIMEAFTERORDERS;
				}

				if (!app_preferences.contains("sensitivity")) {
					editor.putInt("sensitivity", 100);
				}
				// Stored as a whole percentage: 100 gives 1.0 here and 1.0 / 15 ≈ 0.067 in the
				// DataStore.
				SENSITIVITY = (0.01f * app_preferences.getInt("sensitivity", 100));

				if (mDataStore != null) {
					mDataStore.mSensitivity = SENSITIVITY / 15.0f;
				}

				if (!app_preferences.contains("unlimited_credits")) {
					editor.putBoolean("unlimited_credits", false);
				}
				UNLIMITED_CREDITS = app_preferences.getBoolean("unlimited_credits", false);
				// This only clears the warning state; the cap check in updateScene skips the
				// warning while UNLIMITED_CREDITS is true.
				if (UNLIMITED_CREDITS == true) {
					creditCapRemoved();
				}

				if (!app_preferences.contains("item_preview")) {
					editor.putBoolean("item_preview", true);
				}
				if (mDataStore != null) {
					// A saved credit count, when present, replaces the DataStore's credits.
					if (app_preferences.contains("num_credits")) {
						long credits = app_preferences.getLong("num_credits", mDataStore.mCredits);
						mDataStore.mCredits = credits;
					}
				}
				if (app_preferences.contains("accountName")) {
					ACCOUNTNAME = app_preferences.getString("accountName", null);
					if ((mScoreService != null) && (ACCOUNTNAME != null) && (ACCOUNTNAME.length() > 0)) {
						mScoreService.setAccountName(ACCOUNTNAME);
					}
				}

				editor.commit();

				return null;
			}

			// onPostExecute runs on the UI thread after the commit; data setup starts only while
			// data is NOT_READY, so preference changes made after a level is READY do not rebuild
			// it.
			@Override
			protected void onPostExecute(Void result) {
				// Some error correction to avoid accidentally initialising twice
				if (GameEngine.this.initialisedData == InitState.NOT_READY) {
					initialiseData();
				}
			}

		};

		task.execute(sharedPreferences);
	}

	/**
	 * Builds everything a level needs on a background task. The NOT_READY check means only the
	 * first of several overlapping calls does the work. If mApp is null the state stays NOT_READY;
	 * if a NullPointerException is caught partway, it stays INITIALISING, so later calls do
	 * nothing and no frame is drawn.
	 */
	public void initialiseData() {

		initData = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				if (initialisedData == InitState.NOT_READY) {
					if (mApp != null) {
						initialisedData = InitState.INITIALISING;
						ScourgeApplication appState = ((ScourgeApplication) mApp);
						dh = appState.accessDH();
						updatedDBWithCredits = false;

						// GameSpace receives the display's reported size; the swap below applies
						// only to the DataStore canvas size, e.g. 1920 by 1080 at 90 degrees
						// becomes width 1080 and height 1920.
						mDisplay = ((WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

						int x = mDisplay.getWidth();
						int y = mDisplay.getHeight();

						// Canvas dimensions are set before anything is created
						GameSpace.setCanvasDimensions(x, y, mDisplay, mRes);
						int mRotation = mDisplay.getOrientation();

						if (mRotation == Surface.ROTATION_90 || mRotation == Surface.ROTATION_270) {
							int t = x;
							x = y;
							y = t;
						}

						// The seed comes from the previous DataStore's generator before it is
						// discarded, so rebuilt levels follow that sequence; on first setup it is
						// a random fraction of Long.MAX_VALUE.
						long seed;
						if (mDataStore != null && mDataStore.Random != null) {
							seed = mDataStore.Random.nextLong();
						} else {
							seed = Math.round(Math.random() * Long.MAX_VALUE);
						}

						// Every setup works on a fresh DataStore; an existing one is cleared first
						// so it releases what it holds.
						if (mDataStore == null) {
							mDataStore = new DataStore();
							mDataStore.mMode = mMode;
						} else {
							mDataStore.clear();
							System.gc();
							mDataStore = new DataStore();
							mDataStore.mMode = mMode;
						}

						if (mMode == GameMode.TWO_PLAYER) {
							// Two-player games use three teams and every other mode uses two.
							mDataStore.setNumberOfTeams(3);
						} else {
							mDataStore.setNumberOfTeams(2);
						}

						if (mDataStore.mMode != GameMode.DEMO && mDataStore.mMode != GameMode.SHOP_PREVIEW) {
							mDataStore.DIFFICULTY = DIFFICULTY;
						} else {
							// Demo and shop preview always play at difficulty 75 whatever the
							// saved setting.
							mDataStore.DIFFICULTY = 75;
						}
						mDataStore.CanvasWidth = x;
						mDataStore.CanvasHeight = y;
						mDataStore.Metrics = new DisplayMetrics();
						mDisplay.getMetrics(mDataStore.Metrics);

						// The sound flag decides whether the parser loads samples; disableSounds
						// then turns the pool off where the preference requires.
						mXmlParser = new XmlParser(mCxt, mRes, mDataStore, false, initSounds());

						disableSounds();

						try {
							// Precache explosion animations
							mXmlParser.parseAnimation("explosion_basic_a");
							mXmlParser.parseAnimation("explosion_medium_a");
							mXmlParser.parseAnimation("explosion_medium_b");
							mXmlParser.parseAnimation("explosion_medium_c");
							mXmlParser.parseAnimation("explosion_small_a");
							mXmlParser.parseAnimation("explosion_small_b");
							if (mXmlParser.mLoadSounds == true) {
								// init explosion sound instances!

								mDataStore.addExplosionId(mXmlParser.getSoundSampleId("explosion_1"));
								mDataStore.addExplosionId(mXmlParser.getSoundSampleId("explosion_2"));
								mDataStore.addExplosionId(mXmlParser.getSoundSampleId("explosion_3"));
								mDataStore.addExplosionId(mXmlParser.getSoundSampleId("explosion_4"));
								mDataStore.addExplosionId(mXmlParser.getSoundSampleId("explosion_5"));
								mDataStore.addExplosionId(mXmlParser.getSoundSampleId("explosion_6"));
								// Level-complete and game-over sounds are only looked up outside
								// two-player mode.
								if (mMode != GameMode.TWO_PLAYER) {
									mDataStore.mLevelComplete = mXmlParser.getSoundSampleId("levelcomplete");
									mDataStore.mGameOver = mXmlParser.getSoundSampleId("gameover");
								}
							}
							// Parse in some asteroids up front
							mXmlParser.parseAIShipTemplate("asteroid_a");
							mXmlParser.parseAIShipTemplate("asteroid_b");

							// Load in all pickup items to stop hiccups whilst playing
							mXmlParser.parseAllPickUpItems();

							// The stored angle is the opposite of the display rotation: 90 becomes
							// 270 and 270 becomes 90, while 180 stays.
							if (mRotation == Surface.ROTATION_90) {
								mDataStore.mRotation = 270;
							} else if (mRotation == Surface.ROTATION_270) {
								mDataStore.mRotation = 90;
							} else if (mRotation == Surface.ROTATION_180) {
								mDataStore.mRotation = 180;
							} else {
								mDataStore.mRotation = 0;
							}

							// The first setup creates the background and picks an image. Later
							// setups keep it, pick a new standard galaxy only when difficulty
							// changed since the last pick, and always reset its offset.
							if (mBackground == null) {
								mBackground = new Background(mRes);
								setBackground();
							} else {
								if (LastDIFFICULTY != DIFFICULTY) {
									LastDIFFICULTY = DIFFICULTY;
									// Only reset the standard background
									if (BACKGROUND.equals("STANDARD")) {
										setBackground();
									}
								}
								mBackground.resetOffset();
							}

							// Bonuses come from nine per-user skill values in the database.
							mDataStore.PlayerBonuses = new PlayerBonuses(dh.getSkillPower(USER), dh
							        .getSkillArmour(USER), dh.getSkillShieldCap(USER),
							        dh.getSkillShieldRegen(USER), dh.getSkillRam(USER), dh
							                .getSkillSpeed(USER), dh.getSkillLuck(USER),
							        dh.getSkillSpecial(USER), dh.getSkillExpBoost(USER));

							PlayerShipDesign design1;
							PlayerShipDesign design2;
							// In two-player mode both designs come from the database, falling back
							// to the default XML design when a slot has none. A new level is built
							// only when none exists yet.
							if (mMode == GameMode.TWO_PLAYER) {
								// Initialise second player.
								design1 = mXmlParser.convertToPlayerShipDesign(Misc
								        .DeseraliseShipEditorDesign(dh.getShipDesign(USER, SLOT1)));
								design2 = mXmlParser.convertToPlayerShipDesign(Misc
								        .DeseraliseShipEditorDesign(dh.getShipDesign(USER, SLOT2)));
								mDataStore.mDefaultFireMode = FireMode.ONLYSMALLWEAPS;
								mDataStore.mVibrationSetting = VIBRATIONS;

								if (design1 == null) {
									design1 = mXmlParser.loadShipDesignFromXml("ship_player_default");
								}
								if (design2 == null) {
									design2 = mXmlParser.loadShipDesignFromXml("ship_player_default");
								}

								if (mLevel == null) {
									mLevel = new TwoPlayerLevel(seed, mDataStore, mXmlParser, mRes, design1,
									        SLOT1fullAI, design2, SLOT2fullAI, mBackground);

								}
							} else {
								// Demo and shop preview show no orders, start at zero credits and
								// use fixed designs; they always get a new level with an
								// instruction intro drawer built from an empty string.
								if (mMode == GameMode.DEMO) {
									mDataStore.mDisplayOrders = DisplayOrders.NONE;
									mDataStore.mCredits = 0;
									design1 = mXmlParser.loadShipDesignFromXml("ship_player_demo");
								} else if (mMode == GameMode.SHOP_PREVIEW) {
									mDataStore.mDisplayOrders = DisplayOrders.NONE;
									mDataStore.mCredits = 0;
									design1 = mXmlParser.loadShipDesignFromXml("ship_player_preview");
								} else {
									mDataStore.mDisplayOrders = DISPLAYORDERS;
									mDataStore.mDelayTimeAfterOrders = DELAYTIMEAFTERORDERS;
									mDataStore.mSensitivity = SENSITIVITY / 15.0f;
									try {
										mDataStore.mCredits = dh.getCredits(USER);
									} catch (SQLiteDoneException doneEx) {
										mDataStore.mCredits = 0;
									}
									design1 = mXmlParser.convertToPlayerShipDesign(Misc
									        .DeseraliseShipEditorDesign(dh.getShipDesign(USER, SLOT1)));
									if (design1 == null) {
										design1 = mXmlParser.loadShipDesignFromXml("ship_player_default");
									}
								}

								if ((mMode == GameMode.SHOP_PREVIEW) || (mMode == GameMode.DEMO)) {
									IIntroductionPhaseDrawer intro = new InstructionIntro("", mFont);
									mLevel = new SinglePlayerLevel(seed, mDataStore, mXmlParser, mRes, design1,
									        mBackground, DIFFICULTY, intro);
								} else {
									// On a rebuild the finished level is released first, and its
									// intro drawer is passed on to the new one.
									if (mLevel == null) {
										mLevel = new SinglePlayerLevel(seed, mDataStore, mXmlParser, mRes, design1,
										        mBackground, DIFFICULTY, null);
									} else {
										mLevel.prepareForDestroy();
										mLevel = new SinglePlayerLevel(seed, mDataStore, mXmlParser, mRes, design1,
										        mBackground, DIFFICULTY, mLevel.getIntroDrawer());
									}
								}

							}
							mLevel.setVibrate(mVibrate);
							mLastScore = -1;
							mLastCredits = -1;

							mFont = Typeface.DEFAULT;

							// Each text paint is created once and reused by later rebuilds.
							if (mScorePaint == null) {
								mScorePaint = new Paint();
								mScorePaint.setTextAlign(Paint.Align.RIGHT);
								mScorePaint.setColor(Color.WHITE);
								mScorePaint.setTextSize(Misc.PxToDp(30, mRes));
								mScorePaint.setTypeface(mFont);
							}
							if (mCreditsPaint == null) {
								mCreditsPaint = new Paint();
								mCreditsPaint.setTextAlign(Paint.Align.LEFT);
								mCreditsPaint.setColor(Color.WHITE);
								mCreditsPaint.setTextSize(Misc.PxToDp(30, mRes));
								mCreditsPaint.setTypeface(mFont);
							}
							if (mGlowingOverlayPaint == null) {
								mGlowingOverlayPaint = new Paint();
								mGlowingOverlayPaint.setColor(Color.MAGENTA);
								mGlowingOverlayPaint.setTextAlign(Paint.Align.CENTER);
								mGlowingOverlayPaint.setTextSize(Misc.PxToDp(30, mRes));
								mGlowingOverlayPaint.setTypeface(mFont);
							}

							if (mGlowingOverlayPaint2 == null) {
								mGlowingOverlayPaint2 = new Paint();
								mGlowingOverlayPaint2.setColor(Color.MAGENTA);
								mGlowingOverlayPaint2.setTextAlign(Paint.Align.CENTER);
								mGlowingOverlayPaint2.setTextSize(Misc.PxToDp(48, mRes));
								mGlowingOverlayPaint2.setTypeface(mFont);
							}

							PickupItemBubbleDraw.PickupShieldText.setTypeface(mFont);
							PickupItemBubbleDraw.PickupHealthText.setTypeface(mFont);
							PickupItemBubbleDraw.PickupMoneyText.setTypeface(mFont);
							PickupItemBubbleDraw.PickupPowerupText.setTypeface(mFont);

							// The circles sit at fixed fractions of the screen: on 1080 by 1920
							// pixels the control is at (194.4, 1728) and fire at (972, 1824);
							// wallpaper mode raises them to (194.4, 1536) and (972, 1440).
							mControlx = mDataStore.Metrics.widthPixels * 1.8f / 10.0f;
							if (mMode == GameMode.WALLPAPER) {
								mControly = mDataStore.Metrics.heightPixels * 8.0f / 10.0f;
							} else {
								mControly = mDataStore.Metrics.heightPixels * 9.0f / 10.0f;
							}

							mFirex = mDataStore.Metrics.widthPixels * 9.0f / 10.0f;
							if (mMode == GameMode.WALLPAPER) {
								mFirey = mDataStore.Metrics.heightPixels * 7.5f / 10.0f;
							} else {
								mFirey = mDataStore.Metrics.heightPixels * 9.5f / 10.0f;
							}

							// These copies let a preference change put dragged circles back in
							// place.
							mBaseControlx = mControlx;
							mBaseControly = mControly;
							mBaseFirex = mFirex;
							mBaseFirey = mFirey;

							// On a 1080 pixel wide screen the radius is 151.2, the hit box
							// half-side 4536 and the movement scale about 0.0119; on a 1920 pixel
							// high screen the fire radius is 76.8.
							mControlRadius = (mDataStore.Metrics.widthPixels * 1.4f) / 10.0f;
							mControlRadius2 = (mControlRadius * 30);
							oneOverControlRadius = 1.8f / mControlRadius;
							mFireRadius = mDataStore.Metrics.heightPixels / 25.0f;

							setControlPaint();
							mFirePaint = new Paint();
							mFirePaint.setStrokeWidth(5);
							mFirePaint.setStyle(Style.FILL);
							mFirePaint.setColor(0xffff0000);
							mFirePaint.setAlpha(128);

							mFirePressPaint = new Paint();
							mFirePressPaint.setStrokeWidth(5);
							mFirePressPaint.setColor(0xffff0000);
							mFirePressPaint.setStyle(Style.FILL);

							mControlPress = false;
							mFirePress = false;

							mFireMeNowPaint = new Paint();
							mFireMeNowPaint.setStrokeWidth(Misc.DpToPx(5, mRes));
							mFireMeNowPaint.setColor(Color.WHITE);
							mFireMeNowPaint.setStyle(Paint.Style.STROKE);

							mFireMeTextPaint = new Paint();
							mFireMeTextPaint.setColor(Color.WHITE);
							mFireMeTextPaint.setTextSize(Misc.DpToPx(10, mRes));
							mFireMeTextPaint.setStyle(Paint.Style.STROKE);

							mScoreLabel = "Points";
							mCreditsLabel = "Credits";

							mLevelFinished = false;

							if (DIFFICULTY == MAX_DIFFICULTY) {
								mLevel.setFirstDifficultyCompletionBonus(true);
							} else {
								mLevel.setFirstDifficultyCompletionBonus(false);
							}

							mDataStore.mControlMode = CONTROLMODE;
							mDataStore.mDefaultFireMode = FIREMODE;

							lineundertoplabel = Misc.DpToPx(80, mRes);
							secondlineundertoplabel = Misc.DpToPx(100, mRes);
							toplabel = Misc.DpToPx(60, mRes);

							// The GUI is enabled straight away unless the wallpaper lock is
							// active.
							if ((mWallpaperLockState == false)) {
								mLevel.enableGUI();
							}

							// A shop preview rebuilt after a weapon was chosen fits that weapon to
							// the new ship.
							if (mMode == GameMode.SHOP_PREVIEW && mLastWeaponId != -1) {
								replaceWeapon(mLastWeaponId);
							}

							// READY is set last, so updateScene never draws a partly built level.
							initialisedData = InitState.READY;
						} catch (NullPointerException e) {
							// Initialisation is abandoned if something is missing
						}
					}
				}
				return null;
			}
		};
		initData.execute(new Void[0]);
	}

	protected Paint mFireMeTextPaint;
	protected AsyncTask<Void, Void, Void> initUser;
	protected AsyncTask<Void, Void, Void> initData;

	protected SharedPreferences mPrefs;

	/**
	 * One frame on the Handler's thread. Nothing is drawn until the view is visible, both setup
	 * states are READY and a level exists; while data is being rebuilt the frames are still
	 * rescheduled but skip drawing.
	 */
	public void updateScene() {

		mStopWatch.start();
		long elapsedTime = 0;

		Canvas canvas = null;
		try {
			mStopWatch.start();
			if ((mVisible) && (initalisedUser == InitState.READY) && (initialisedData == InitState.READY)
			        && (mLevel != null)) {
				if (mVisible == true) {
					if (mSurfaceHolder != null) {
						// lockCanvas can return null while the surface is not ready, which the
						// following check handles.
						canvas = mSurfaceHolder.lockCanvas();
					} else {
						return;
					}
				}
				// The surface may not be ready yet
				if (canvas == null) {
					return;
				}
				if (mDataStore != null && Paused != true) {
					DataStore data = mDataStore;
					GameMode mymode = mMode;
					boolean finished = mLevelFinished;

					if (finished == false) {

						canvas.save();

						// For sideways rotations the frame is cleared to black and everything is
						// shifted right by a quarter of the canvas width; onCommand subtracts the
						// same quarter from tap positions.
						if ((data.mRotation == 270) || (data.mRotation == 90)) {
							canvas.drawColor(Color.BLACK);
							canvas.translate(canvas.getWidth() / 4, 0);
						}

						// update returns true once the level has ended, after which this level is
						// never updated again.
						if (mLevel.update(canvas, mVisible) == true) {
							mLevelFinished = true;

							// A one-player death or the end of any two-player game closes the
							// activity and stops the loop; the difficulty is left as it is.
							if ((mLevel.mOwningPlayerShip.mIsDead == true && mMode == GameMode.ONE_PLAYER)
							        || mMode == GameMode.TWO_PLAYER) {
								mHandler.removeCallbacks(mDrawScene);
								mAct.finish();
								initialisedData = InitState.NOT_READY;
								return;
							}

							// Every other finish starts the next level in the background, once
							// the difficulty below is updated, so the new level is built at it.
							// The checks below read the finished level's ship.

							// Updates difficulty if level completed and not in demo
							if ((AUTOADJUSTDIFFICULTY == true) && (mMode != GameMode.DEMO)
							        && (mMode != GameMode.SHOP_PREVIEW) && (mLevel.mOwningPlayerShip.mIsDead == false)) {
								// Surviving a level raises the difficulty by one, and the unlocked
								// maximum follows when passed, e.g. difficulty 3 with maximum 3
								// saves both as 4.
								DIFFICULTY++;

								AsyncTask<Void, Void, Void> updateDifficulty = new AsyncTask<Void, Void, Void>() {
									@Override
									protected Void doInBackground(Void... params) {
										SharedPreferences.Editor editor = mPrefs.edit();
										if (DIFFICULTY > MAX_DIFFICULTY) {
											editor.putInt("max_difficulty", DIFFICULTY);
										}
										editor.putInt("difficulty", DIFFICULTY);
										editor.commit();
										return null;
									}
								};
								updateDifficulty.execute(new Void[0]);
							}
							// Resetting the state before calling initialiseData lets the rebuild
							// pass its NOT_READY check.
							initialisedData = InitState.NOT_READY;
							initialiseData();
						} else {
							// Else render the score and control overlay
							if ((mVisible) && (mMode != GameMode.DEMO) && (mMode != GameMode.SHOP_PREVIEW)
							        && (mMode != GameMode.TWO_PLAYER) && (initialisedData == InitState.READY)) {
								long killedPoints = data.mKilledPoints;

								// The score string is rebuilt only when the points change, not
								// every frame.
								if (mLastScore != killedPoints) {
									mScoreText = String.valueOf(killedPoints);
									mLastScore = killedPoints;
								}
								// In every mode but wallpaper, drawn frames add to the idle count
								// until it passes RESETTOBACKGROUNDTIME, after which the thread
								// priority is lowered on every frame; a count of -1 skips this.
								if ((countToBackground >= 0) && (mMode != GameMode.WALLPAPER)) {
									if (countToBackground > RESETTOBACKGROUNDTIME) {
										android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
									} else {
										countToBackground += Misc.RefreshTime;
									}
								}

								final int w = mDisplay.getWidth();
								canvas.drawText(mScoreLabel, w, toplabel, mScorePaint);
								canvas.drawText(mScoreText, w, lineundertoplabel, mScorePaint);

								long credits = data.mCredits;
								if (mLastCredits != credits) {
									// The warning shows only when credits equal exactly 100000 and
									// unlimited credits are off; any other change of credits
									// clears it.
									if (UNLIMITED_CREDITS == false && credits == 100000L) {
										creditCapHit();
									} else {
										creditCapRemoved();
									}
									mCreditsText = String.valueOf(credits);
									mLastCredits = credits;
								}

								canvas.drawText(mCreditsLabel, 0, toplabel, mCreditsPaint);
								canvas.drawText(mCreditsText, 0, lineundertoplabel, mCreditsPaint);

								if (mCreditLimitBreached == true) {
									mCreditLimitHitAlpha += mCreditLimitHitAlphaStep;

									if (mCreditLimitHitAlpha > 255) {
										mCreditLimitHitAlpha = 255;
										mCreditLimitHitAlphaStep *= -1;
									} else if (mCreditLimitHitAlpha < 0) {
										mCreditLimitHitAlpha = 0;
										mCreditLimitHitAlphaStep *= -1;
									}
									// The alpha goes into the top byte and is ORed with pure red,
									// so the text fades in and out.
									mCreditLimitHitPaint.setColor((mCreditLimitHitAlpha << 24) | 0x00FF0000);

									canvas.drawText("Remove credit cap!", 0, secondlineundertoplabel, mCreditLimitHitPaint);
								}

								if (mGlowingOverlayAlpha > 0) {
									final int h = mDisplay.getHeight();
									mGlowingOverlayAlpha -= 4;
									mGlowingOverlayPaint.setAlpha(mGlowingOverlayAlpha);
									mGlowingOverlayPaint2.setAlpha(mGlowingOverlayAlpha);
									// The label sits 50 pixels above the centre and the larger ON
									// or OFF text at the centre.
									canvas.drawText("Accelerometer control", w / 2, (h / 2) - 50, mGlowingOverlayPaint);
									canvas.drawText(mGlowingOverlayAccelerometerOn ? "ON" : "OFF", w / 2, h / 2,
									        mGlowingOverlayPaint2);
								}

								// The control circle is drawn only while pressed, and in wallpaper
								// mode only once the lock is off.
								if ((CONTROLMODE == ControlMode.CIRCLES)
								        && (mControlPress == true && ((mWallpaperLockState == false) || (mMode != GameMode.WALLPAPER)))) {

									canvas.drawCircle(mControlx, mControly, mControlRadius, mControlPaint);
									if (mControlPress == true) {
										canvas.drawCircle(mControlPressX, mControlPressY, 5, mControlPressPaint);
									}
								}

								if ((mLevel.mOwningPlayerShip.mDisplayFireCircle == true)
								        && ((mDataStore.mMode != GameMode.WALLPAPER) || (mDataStore.mMode == GameMode.WALLPAPER && mWallpaperLockState == false))) {

									// While reloading, green grows as reload time runs out: 100
									// percent left gives segment 0 and pure red, 40 percent gives
									// 120 shifted into the green byte, an orange tone, all at half
									// alpha.
									int percentToGo = mLevel.mOwningPlayerShip.percentageReloadTimeLeft();

									if (percentToGo > 0) {
										int segment = 200 - (percentToGo * 2);
										segment = segment << 8;
										mFirePaint.setColor(0x80ff0000 | segment);
										canvas.drawCircle(mFirex, mFirey, mFireRadius, mFirePaint);
									} else {
										// When ready the circle turns half-transparent green with
										// a pulsing outline and a "Fire" label.
										mFirePaint.setColor(0x8000ff00);
										canvas.drawCircle(mFirex, mFirey, mFireRadius, mFirePaint);

										mFireMeNowAlpha += mFireMeNowAlphaStep;

										if (mFireMeNowAlpha > 255) {
											mFireMeNowAlpha = 255;
											mFireMeNowAlphaStep *= -1;
										} else if (mFireMeNowAlpha < 0) {
											mFireMeNowAlpha = 0;
											mFireMeNowAlphaStep *= -1;
										}

										mFireMeNowPaint.setColor((mFireMeNowAlpha << 24) | 0x0000FF00);
										mFireMeTextPaint.setColor((mFireMeNowAlpha << 24) | 0x0000FF00);

										canvas.drawCircle(mFirex, mFirey, mFireRadius, mFireMeNowPaint);

										canvas.drawText("Fire", mFirex - Misc.PxToDp(18, mRes), mFirey
										        + Misc.DpToPx(2, mRes), mFireMeTextPaint);
									}
								}
							}
						}

						// When the level reaches its end phase outside demo and shop preview, the
						// results are saved once per level.
						if (mLevel.mCurrentPhase == Level.phase.end && mMode != GameMode.DEMO
						        && mMode != GameMode.SHOP_PREVIEW && updatedDBWithCredits == false) {
							updatedDBWithCredits = true;
							updateDatabase();
						}
						canvas.restore();
					}
				}

			}
		} finally {

			// A frame is rescheduled only while visible; once hidden the loop stops, and
			// onVisibilityChanged starts it again.
			if (mVisible) {
				if (canvas != null) {
					mSurfaceHolder.unlockCanvasAndPost(canvas);
				}
				mHandler.removeCallbacks(mDrawScene);
				elapsedTime = mStopWatch.getElapsedTime();
				// The next frame waits for the rest of the refresh period, or is posted at once if
				// this frame overran it; e.g. with a 30 ms period and a 12 ms frame it waits 18
				// ms.
				if ((Misc.RefreshTime - elapsedTime) < 0) {
					mHandler.post(mDrawScene);
				} else {
					mHandler.postDelayed(mDrawScene, Misc.RefreshTime - elapsedTime);
				}
			}
		}
	}

	/**
	 * Turns the credit text red and raises the warning flag; the warning paint is created once on
	 * first use.
	 */
	private void creditCapHit() {
		mCreditsPaint.setColor(0xffff0000);
		if (mCreditLimitHitPaint == null) {
			mCreditLimitHitPaint = new Paint();
			mCreditLimitHitAlpha = 0xffff0000;
			mCreditLimitHitPaint.setColor(mCreditLimitHitAlpha);
			mCreditLimitHitPaint.setTextSize(Misc.PxToDp(24, mRes));
		}
		mCreditLimitBreached = true;
	}

	/**
	 * Restores white credit text, if the paint exists yet, and clears the warning flag.
	 */
	private void creditCapRemoved() {
		if (mCreditsPaint != null) {
			mCreditsPaint.setColor(0xffffffff);
		}
		mCreditLimitBreached = false;
	}

	/**
	 * Saves the finished level on a background task: the level is cached in the database and, when
	 * score submission is on, a score is sent if it improves on the saved one. Finally the backup
	 * manager is told that data changed.
	 */
	public void updateDatabase() {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				ScourgeApplication appState = ((ScourgeApplication) mApp);
				DataBaseHelper dh = appState.accessDH();

				// The level's seed, the default ship design bytes and the final credits, passed
				// for both credit arguments, are stored with the unlimited-credits flag.
				dh.insertCachedLevel(USER, mLevel.getSeed(), mXmlParser.parseShipDesignXmlToBytes("ship_player_default"),
				        mDataStore.mFinalCredits, mDataStore.mFinalCredits, UNLIMITED_CREDITS);

				if (SUBMITSCORES) {
					// The score service is created on first use with the account name known at
					// that time.
					if (mScoreService == null) {
						mScoreService = new SubmitScoreService(mApp, ACCOUNTNAME);
					}

					long currlevel = dh.getCurrentLevel(USER);
					Score s = Misc.DeseraliseScore(dh.getLastScore(USER));

					// A score is sent when no saved score exists, when the pilot name differs,
					// when this level's points are higher, or when the unlocked maximum difficulty
					// rose.
					if ((s == null && mDataStore != null)
					        || (!s.getPilotName().equals(PILOT) || (s.getPointsThisLevel().longValue() < mDataStore.mKilledPoints) || (s
					                .getMaxDifficulty().intValue() < MAX_DIFFICULTY))) {

						Score res = mScoreService.submitScore(PILOT, mDataStore.mKilledPoints, DIFFICULTY,
						        MAX_DIFFICULTY, currlevel);

						// Only a successful submission replaces the saved last score.
						if (res != null) {
							byte[] result = Misc.SeraliseScore(res);
							if (result != null) {
								dh.upsertLastScore(USER, result);
							}
						}
					}
				}

				// Force a backup
				if (mBackupManager != null) {
					mBackupManager.dataChanged();
				}

				return null;
			}

		};

		task.execute(new Void[0]);

	}

	/**
	 * Handles wallpaper taps, only in TOUCH control mode. A secondary tap runs the second-click
	 * action; a tap runs the double- or single-click action; then the position is checked against
	 * the controls as pointer 0.
	 */
	public void onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {

		if (mLevel != null && CONTROLMODE == ControlMode.TOUCH) {

			if (action.equals(WallpaperManager.COMMAND_SECONDARY_TAP)) {
				processClickEvent(mLevel.mOwningPlayerShip, SECONDCLICK, x, y);
			}
			if (action.equals(WallpaperManager.COMMAND_TAP)) {

				// Undoes the quarter-width shift applied when drawing sideways, e.g. with a canvas
				// width of 1080, 270 is subtracted from x.
				if ((mDataStore.mRotation == 90) || (mDataStore.mRotation == 270)) {
					x = x - Math.round(mDataStore.CanvasWidth * 0.25f);
				}

				// A second tap within DOUBLECLICKTIME milliseconds of the first runs the
				// double-click action and stops the watch, so a third tap starts a new sequence.
				if (mStopWatchForClick.running && (mStopWatchForClick.getElapsedTime() < DOUBLECLICKTIME)
				        && (DOUBLECLICK != ClickAction.NONE)) {
					processClickEvent(mLevel.mOwningPlayerShip, DOUBLECLICK, x, y);
					mStopWatchForClick.stop();
				} else {
					if (SINGLECLICK != ClickAction.NONE) {
						processClickEvent(mLevel.mOwningPlayerShip, SINGLECLICK, x, y);
					}
					mStopWatchForClick.start();
				}
			}
			manageControl(x, y, mLevel.mOwningPlayerShip, 0);
		}
	}

	/**
	 * Returns true when the top ship is strictly nearer to the point; a tie goes to the bottom
	 * ship.
	 */
	private boolean getPlayerShip(float x, float y) {
		double dbot = Misc.distanceBetween2Points(mLevel.mOwningPlayerShip.getAbsolutePoint(), x, y);
		double dtop = Misc.distanceBetween2Points(mLevel.mOwningPlayerShipTop.getAbsolutePoint(), x, y);
		boolean whichship = false;

		// Determines which boat is closest!
		if (dbot > dtop) {
			whichship = true;
		} else {
			whichship = false;
		}

		return whichship;
	}

	/**
	 * Touch handling has three paths: a locked wallpaper only watches for the unlocking double
	 * tap, two-player mode steers each ship with up to three pointers, and every other case drives
	 * the single owning ship.
	 */
	public void onTouchEvent(MotionEvent motionEvent) {

		if (mLevel != null) {
			if ((mMode == GameMode.WALLPAPER && mWallpaperLockState == true)) {
				int action = motionEvent.getActionMasked();
				if (action == MotionEvent.ACTION_DOWN) {
					int indexId = motionEvent.getActionIndex();
					float x = motionEvent.getX(indexId);
					float y = motionEvent.getY(indexId);
					// A double tap needs a running click watch under DOUBLECLICKTIME, a
					// double-click action, a press within 60 pixels of the previous one on each
					// axis, and a finger lift in between.
					if (mStopWatchForClick.running && (mStopWatchForClick.getElapsedTime() < DOUBLECLICKTIME)
					        && (DOUBLECLICK != ClickAction.NONE) && ((lastx + DOUBLETAPDIST) > x)
					        && ((lastx - DOUBLETAPDIST) < x) && ((lasty + DOUBLETAPDIST) > y)
					        && ((lasty - DOUBLETAPDIST) < y) && mLastUpTouchindexId != -1) {
						mLastUpTouchindexId = -1;
						mStopWatchForClick.stop();
						if (indexId == 0) {
							mTouchZeroWasOnFireButton = false;
						}
						// Double click action - turn off wallpaper lock!
						mWallpaperLockState = false;
						mLevel.enableGUI();
					} else {
						mLastUpTouchindexId = -1;
						mStopWatchForClick.start();
					}
					lastx = x;
					lasty = y;
					setForegroundPriority();
				} else if (action == MotionEvent.ACTION_UP) {
					mLastUpTouchindexId = motionEvent.getActionIndex();
				}
			} else if (mMode == GameMode.TWO_PLAYER) {
				// getAction is not masked here, so the pointer-indexed constants can be matched
				// directly; ACTION_POINTER_DOWN and ACTION_POINTER_1_UP carry no index bits and so
				// stand for the first pointer.
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN: {

					int indexId = motionEvent.getActionIndex();
					int pointId = motionEvent.getPointerId(indexId);

					m1Down = true;
					m1X = motionEvent.getX(0);
					m1Y = motionEvent.getY(0);
					// Each pointer is bound at press time to the nearer ship and keeps that ship
					// until it lifts.
					m1TopShip = getPlayerShip(m1X, m1Y);
					PlayerShip ship = mLevel.mOwningPlayerShip;

					if (m1TopShip == true) {
						ship = mLevel.mOwningPlayerShipTop;
					}

					ship.mMouseDown = true;
					processClickEvent(ship, SINGLECLICK, m1X, m1Y);
					break;
				}

				// Every held pointer updates its own ship's move order, read by fixed pointer
				// index 0, 1 and 2.
				case MotionEvent.ACTION_MOVE: {

					if (m1Down == true) {
						m1X = motionEvent.getX(0);
						m1Y = motionEvent.getY(0);
						PlayerShip ship = mLevel.mOwningPlayerShip;

						if (m1TopShip == true) {
							ship = mLevel.mOwningPlayerShipTop;
						}

						processMoveEvent(ship, SINGLECLICK, m1X, m1Y);
					}

					if (m2Down == true) {
						m2X = motionEvent.getX(1);
						m2Y = motionEvent.getY(1);
						PlayerShip ship = mLevel.mOwningPlayerShip;
						if (m2TopShip == true) {
							ship = mLevel.mOwningPlayerShipTop;
						}

						processMoveEvent(ship, SINGLECLICK, m2X, m2Y);
					}
					if (m3Down == true) {
						m3X = motionEvent.getX(2);
						m3Y = motionEvent.getY(2);

						PlayerShip ship = mLevel.mOwningPlayerShip;
						if (m3TopShip == true) {
							ship = mLevel.mOwningPlayerShipTop;
						}

						ship.mMouseDown = true;
						processMoveEvent(ship, SINGLECLICK, m3X, m3Y);
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_1_UP: {
					m1Down = false;
					m1X = -1;
					m1Y = -1;
					if (m1TopShip == true) {
						mLevel.mOwningPlayerShipTop.mMouseDown = false;
					} else {
						mLevel.mOwningPlayerShip.mMouseDown = false;
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_2_DOWN: {
					m2Down = true;
					m2X = motionEvent.getX(1);
					m2Y = motionEvent.getY(1);
					m2TopShip = getPlayerShip(m2X, m2Y);
					PlayerShip ship = mLevel.mOwningPlayerShip;
					if (m2TopShip == true) {
						ship = mLevel.mOwningPlayerShipTop;
					}
					ship.mMouseDown = true;
					processClickEvent(ship, SINGLECLICK, m2X, m2Y);
					break;
				}
				case MotionEvent.ACTION_POINTER_2_UP: {
					m2Down = false;
					m2X = -1;
					m2Y = -1;
					if (m2TopShip == true) {
						mLevel.mOwningPlayerShipTop.mMouseDown = false;
					} else {
						mLevel.mOwningPlayerShip.mMouseDown = false;
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_3_DOWN: {
					m3Down = true;
					m3X = motionEvent.getX(2);
					m3Y = motionEvent.getY(2);
					m3TopShip = getPlayerShip(m3X, m3Y);
					PlayerShip ship = mLevel.mOwningPlayerShip;
					if (m3TopShip == true) {
						ship = mLevel.mOwningPlayerShipTop;
					}
					ship.mMouseDown = true;
					processClickEvent(ship, SINGLECLICK, m3X, m3Y);
					break;
				}
				case MotionEvent.ACTION_POINTER_3_UP: {
					m3Down = false;
					m3X = -1;
					m3Y = -1;
					if (m3TopShip == true) {
						mLevel.mOwningPlayerShipTop.mMouseDown = false;
					} else {
						mLevel.mOwningPlayerShip.mMouseDown = false;
					}
					break;
				}
				// The last finger up clears all three pointers and releases both ships.
				case MotionEvent.ACTION_UP:
					m1Down = false;
					m2Down = false;
					m3Down = false;

					m1X = -1;
					m1Y = -1;
					m2X = -1;
					m2Y = -1;
					m3X = -1;
					m3Y = -1;

					mLevel.mOwningPlayerShip.mMouseDown = false;
					mLevel.mOwningPlayerShipTop.mMouseDown = false;

					break;
				}

			} else {
				// Every other mode
				PlayerShip ship = mLevel.mOwningPlayerShip;
				// Fire press and ship movement are cleared on each event and set again by
				// manageControl when a pointer is on a control.
				mFirePress = false;

				if (ship != null) {
					if (CONTROLMODE == ControlMode.CIRCLES) {
						mControlPress = false;
						int action = motionEvent.getActionMasked();

						float xPos = 0;
						float yPos = 0;
						ship.updatePhoneMovement(0, 0);
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							// fallthrough
						case MotionEvent.ACTION_POINTER_DOWN: {

							int indexId = motionEvent.getActionIndex();
							float x = motionEvent.getX(indexId);
							float y = motionEvent.getY(indexId);
							// Cascaded to determine if a double tap was performed!
							if (mStopWatchForClick.running && (mStopWatchForClick.getElapsedTime() < DOUBLECLICKTIME)
							        && ((lastx + DOUBLETAPDIST) > x) && ((lastx - DOUBLETAPDIST) < x)
							        && ((lasty + DOUBLETAPDIST) > y) && ((lasty - DOUBLETAPDIST) < y)
							        && mLastUpTouchindexId != -1) {
								mLevel.usableAction(x, y);
								mStopWatchForClick.stop();
								mLastUpTouchindexId = -1;
							} else {
								mLastUpTouchindexId = -1;
								mStopWatchForClick.start();
							}

							// With only one finger down, a press recentres the control circle
							// under it.
							if (motionEvent.getPointerCount() <= 1) {
								mControlx = x;
								mControly = y;
							}

							// Determines whether it was a fire click
							manageControl(x, y, ship, indexId);
							setForegroundPriority();
							xPos = x;
							yPos = y;
							lastx = xPos;
							lasty = yPos;

							break;
						}
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_POINTER_1_UP: {

							// The pointer count still includes the finger being lifted, so 1 means
							// the last finger is up; in wallpaper mode the ship then returns to
							// autopilot and the idle count restarts.
							if (motionEvent.getPointerCount() == 1) {
								ship.mMouseDown = false;
								ship.updatePhoneMovement(0, 0);

								if (mMode == GameMode.WALLPAPER) {
									ship.mAutopilot = true;
									resetBackgroundPriorityClock();
								}
							}

							mLastUpTouchindexId = motionEvent.getActionIndex();
							break;
						}
						case MotionEvent.ACTION_MOVE: {

							// Apply logic over all points
							int numPointers = motionEvent.getPointerCount();
							// Pointers are walked from the last to the first, so pointer 0 is
							// handled last and its position is the one left in the press fields
							// when it is inside the control box.
							for (int i = numPointers - 1; i >= 0; i--) {
								xPos = motionEvent.getX(i);
								yPos = motionEvent.getY(i);
								manageControl(xPos, yPos, ship, i);
							}
							break;
						}
						}

					} else {

						// TOUCH mode: the press position itself becomes a move order unless it
						// hits the fire button.
						int action = motionEvent.getActionMasked();
						if (action == MotionEvent.ACTION_DOWN) {
							ship.mAutopilot = false;
							int indexId = motionEvent.getActionIndex();
							float x = motionEvent.getX(indexId);
							float y = motionEvent.getY(indexId);
							if (mStopWatchForClick.running && (mStopWatchForClick.getElapsedTime() < DOUBLECLICKTIME)
							        && (DOUBLECLICK != ClickAction.NONE) && ((lastx + DOUBLETAPDIST) > x)
							        && ((lastx - DOUBLETAPDIST) < x) && ((lasty + DOUBLETAPDIST) > y)
							        && ((lasty - DOUBLETAPDIST) < y) && mLastUpTouchindexId != -1) {
								processClickEvent(ship, DOUBLECLICK, x, y);
								mLastUpTouchindexId = -1;
								mStopWatchForClick.stop();

								if (indexId == 0) {
									mTouchZeroWasOnFireButton = false;
								}

							} else {
								// Returns true if a fire event has occurred!
								if (manageControl(x, y, ship, indexId) == false) {
									if (SINGLECLICK != ClickAction.NONE) {
										processClickEvent(ship, SINGLECLICK, x, y);
									}
									if (indexId == 0) {
										mTouchZeroWasOnFireButton = false;
									}
								} else {
									if (indexId == 0) {
										mTouchZeroWasOnFireButton = true;
									}
								}

								mLastUpTouchindexId = -1;
								mStopWatchForClick.start();
							}
							ship.mMouseDown = true;
							lastx = x;
							lasty = y;
							setForegroundPriority();
						} else if (action == MotionEvent.ACTION_MOVE) {
							ship.mAutopilot = false;
							int numPointers = motionEvent.getPointerCount();
							for (int i = 0; i < numPointers; i++) {
								float x = motionEvent.getX(i);
								float y = motionEvent.getY(i);

								// While the click watch runs after a single tap, only pointer 0
								// drags update the single-click order, and not if it began on the
								// fire button; after a double tap has stopped the watch, every
								// pointer updates with the double-click action, which does nothing
								// for USABLE.
								if (mStopWatchForClick.running == true) {
									if (mTouchZeroWasOnFireButton == false && motionEvent.getPointerId(i) == 0) {
										// If the player is just dragging with one
										// finger until he hits a double click
										processMoveEvent(ship, SINGLECLICK, x, y);
									}
								} else {
									processMoveEvent(ship, DOUBLECLICK, x, y);
								}
								manageControl(x, y, ship, i);
							}
						} else if (action == MotionEvent.ACTION_UP) {
							if (motionEvent.getPointerCount() == 1) {
								ship.mMouseDown = false;
								if (mMode == GameMode.WALLPAPER) {
									ship.mAutopilot = true;
									resetBackgroundPriorityClock();
								}
							}
							mLastUpTouchindexId = motionEvent.getActionIndex();
						}

					}

					// Full fire unless the fire button is released with the player in control
					if (mFirePress == false && ship.mAutopilot == false) {
						// Ships keep their configured fire mode while the player steers without
						// pressing fire, and use full fire when the fire button is held or
						// autopilot is on.
						ship.setIsFiring(FIREMODE);
					} else {
						ship.setIsFiring(FireMode.FULLFIRE);
					}

				}
			}
		}
	}

	/**
	 * Raises the drawing thread to display priority and sets the idle count to -1, which stops
	 * counting until the next finger lift in wallpaper mode.
	 */
	private void setForegroundPriority() {
		countToBackground = -1;
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
	}

	private void resetBackgroundPriorityClock() {
		countToBackground = 0;
	}

	/**
	 * Ships under full AI ignore clicks. Screen positions are converted to game coordinates;
	 * MOVEORDER issues an evade order and MOVEFORCEORDER an aggressive one.
	 */
	private void processClickEvent(PlayerShip ship, ClickAction action, float x, float y) {
		if (ship.mFullAI == false) {
			switch (action) {
			case MOVEORDER:
				ship.issueNewMoveOrder(GameSpace.ScreenXToGameCood(x), GameSpace.ScreenYToGameCood(y),
				        PlayerMission.EVADE, true);
				break;
			case MOVEFORCEORDER:

				ship.issueNewMoveOrder(GameSpace.ScreenXToGameCood(x), GameSpace.ScreenYToGameCood(y),
				        PlayerMission.AGGRESSIVE, true);
				break;
			case USABLE:
				mLevel.usableAction(x, y);
				break;
			case NONE:
				break;
			}
		}
	}

	/**
	 * Same mapping as processClickEvent but updates the current order instead of issuing a new
	 * one; USABLE and NONE do nothing during a drag.
	 */
	private void processMoveEvent(PlayerShip ship, ClickAction action, float x, float y) {
		if (ship.mFullAI == false) {
			switch (action) {
			case MOVEORDER:
				ship.updateMoveOrder(GameSpace.ScreenXToGameCood(x), GameSpace.ScreenYToGameCood(y),
				        PlayerMission.EVADE, true);
				break;
			case MOVEFORCEORDER:

				ship.updateMoveOrder(GameSpace.ScreenXToGameCood(x), GameSpace.ScreenYToGameCood(y),
				        PlayerMission.AGGRESSIVE, true);
				break;
			case USABLE:
				break;
			case NONE:
				break;
			}
		}
	}

	/**
	 * Stops the frame loop, cancels both setup tasks with interruption and releases the data,
	 * parser and background; with the DataStore set to null, updateScene draws nothing more.
	 */
	public void destroy() {
		mVisible = false;
		mHandler.removeCallbacks(mDrawScene);

		if (initData != null) {
			initData.cancel(true);
		}

		if (initUser != null) {
			initUser.cancel(true);
		}

		if (mDataStore != null) {
			mDataStore.clear();
		}

		if (mXmlParser != null) {
			mXmlParser.clear();
		}
		mXmlParser = null;
		mDataStore = null;
		if (mBackground != null) {
			mBackground.destroy();
		}
	}

	public void onSurfaceDestroyed(SurfaceHolder holder) {
		mVisible = false;
	}

	/**
	 * Showing restarts the loop by drawing a frame at once, which schedules the next; hiding
	 * removes any waiting frame and pauses sounds.
	 */
	public void onVisibilityChanged(boolean visible) {

		mVisible = visible;
		if (visible) {
			mHandler.removeCallbacks(mDrawScene);

			if (mDataStore != null) {
				mDataStore.resumeSounds();
			}
			updateScene();

		} else {
			mHandler.removeCallbacks(mDrawScene);
			// A hidden wallpaper hands its ship to autopilot, resets the lock from its setting and
			// hides the GUI.
			if ((mMode == GameMode.WALLPAPER) && (mLevel != null) && (mLevel.mOwningPlayerShip != null)) {
				mLevel.mOwningPlayerShip.mAutopilot = true;
				if (WALLPAPER_LOCK) {
					mWallpaperLockState = true;
				} else {
					mWallpaperLockState = false;
				}
				mLevel.disableGUI();
			}
			if (mDataStore != null) {
				mDataStore.pauseSounds();
			}
		}
	}

	/**
	 * On a background task, creates a default user when the database has none, or otherwise takes
	 * the pilot name of the first user listed.
	 */
	private void setupUser() {
		initUser = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				initalisedUser = InitState.INITIALISING;
				ScourgeApplication appState = ((ScourgeApplication) mApp);
				dh = appState.accessDH();

				ArrayList<String> users = dh.getUsers();

				if (users == null || users.size() == 0) {
					// Insert the default user!
					insertNewDefaultUser();
					initalisedUser = InitState.READY;
				} else {
					initalisedUser = InitState.READY;
					PILOT = dh.getPilot(users.get(0));
				}
				return null;

			}
		};
		initUser.execute(new Void[0]);
	}

	private void insertNewDefaultUser() {
		if (mXmlParser == null) {
			// Creating a user needs a parser, so a temporary one is made with its own empty
			// DataStore and no sounds when none exists yet.
			mXmlParser = new XmlParser(mCxt, mRes, new DataStore(), false, false);
		}
		dh.insertNewUser("Scourge User", "Scourge Fighter", mXmlParser);
		ArrayList<String> users = dh.getUsers();
		PILOT = "Scourge Fighter";
		setupPrefsUser(users.get(0));
	}

	/**
	 * The user preference is written only when missing, while the pilot preference is always
	 * replaced with the database value.
	 */
	private void setupPrefsUser(String user) {
		SharedPreferences app_preferences = mPrefs;
		Editor editor = app_preferences.edit();
		// Sets the default values of these fields!
		if (!app_preferences.contains("scourge_user")) {
			editor.putString("scourge_user", user);
		}
		PILOT = dh.getPilot(user);
		editor.putString("scourge_pilot", PILOT);

		editor.commit();
	}

	public void phoneMovement(float x, float y) {
		if ((mLevel != null) && (Paused == false)) {
			mLevel.updatePhoneMovement(x, y);
		}
	}

	public void reCalibrateSensor() {
		if (mLevel != null) {
			mLevel.reCalibrateSensor();
		}
	}

	public void setRotation(int rotation) {
		if (mDataStore != null) {
			mDataStore.mRotation = rotation;
		}
	}

	/**
	 * The accelerometer overlay only appears in the level's middle phase; outside it only the ON
	 * or OFF flag changes.
	 */
	public void postAccelerometerControlOn() {
		mGlowingOverlayAccelerometerOn = true;
		if (mLevel != null && mLevel.mCurrentPhase == Level.phase.middle) {
			mGlowingOverlayAlpha = 180;
		}
	}

	public void postAccelerometerControlOff() {
		mGlowingOverlayAccelerometerOn = false;
		if (mLevel != null && mLevel.mCurrentPhase == Level.phase.middle) {
			mGlowingOverlayAlpha = 180;
		}
	}

	/**
	 * Applies one pointer to the controls and returns true only when the fire button accepted the
	 * press. In CIRCLES mode a pointer inside the control box steers the ship, and pointer 0 drags
	 * the circle.
	 */
	private boolean manageControl(float x, float y, PlayerShip ship, int pointNum) {
		if (ship == null) {
			return false;
		}

		if (CONTROLMODE == ControlMode.CIRCLES) {
			float left = mControlx - mControlRadius2;
			float right = mControlx + mControlRadius2;

			float top = mControly - mControlRadius2;
			float bot = mControly + mControlRadius2;

			if (x >= left && x <= right && y >= top && y <= bot) {
				// The offset from the circle centre becomes movement, e.g. 50 pixels right of
				// centre with radius 151.2 gives about 0.595 on x.
				ship.updatePhoneMovement((x - mControlx) * oneOverControlRadius, (y - mControly) * oneOverControlRadius);
				mControlPress = true;
				mControlPressX = x;
				mControlPressY = y;
				ship.mAutopilot = false;
				if (mFirePress == false) {
					ship.setIsFiring(FIREMODE);
				}

				if ((mMode == GameMode.WALLPAPER) && (mLevel != null)) {
					mLevel.enableGUI();
				}

			}

			// Drag the control circle along with the first pointer
			double dx = x - mControlx;
			double dy = y - mControly;
			double dist = Math.sqrt(dx * dx + dy * dy);

			// Pointer 0 beyond the radius pulls the centre towards it until the pointer sits on
			// the rim, e.g. 200 pixels away with radius 150 gives ratio 0.75, moving the centre 50
			// pixels towards the finger.
			if (dist > mControlRadius && pointNum == 0) {
				double ratio = mControlRadius / dist;
				mControlx = (float) (mControlx + (dx - ratio * dx));
				mControly = (float) (mControly + (dy - ratio * dy));
			}
		}

		// Fire logic
		// Check to see if fire circle x and y are within the region!
		float left = mFirex - mFireRadius;
		float right = mFirex + mFireRadius;

		float top = mFirey - mFireRadius;
		float bot = mFirey + mFireRadius;

		if (x >= left && x <= right && y >= top && y <= bot) {
			// Only allow fire button to work if not full auto
			if (mDataStore != null && mDataStore.mDefaultFireMode != FireMode.FULLFIRE
			        && ship.percentageReloadTimeLeft() == 0) {
				ship.setIsFiring(FireMode.FULLFIRE);
				mFirePress = true;
				mFirePressX = x;
				mFirePressY = y;
				ship.mAutopilot = false;

				if ((mMode == GameMode.WALLPAPER) && (mLevel != null)) {
					mLevel.enableGUI();
				}

				return true;
			}
		}
		return false;
	}

	public void replaceWeapon(WeaponTemplate weapon) {
		if (weapon != null) {
			replaceWeapon(weapon.Id);
		}
	}

	public void replaceWeapon(int weaponId) {
		// The weapon is built in the background and fitted on the UI thread
		mLastWeaponId = weaponId;
		AsyncTask<Integer, Void, Weapon> task = new AsyncTask<Integer, Void, Weapon>() {

			@Override
			protected Weapon doInBackground(Integer... params) {

				if (params != null && mLevel != null) {
					PlayerShip ship = mLevel.mOwningPlayerShip;
					if (ship != null && mXmlParser != null) {
						// The template is looked up by id and instanced at the ship's last slot
						// mount location.
						WeaponTemplate template = mXmlParser.parseWeaponTemplate(params[0]);
						if (template != null) {
							return template.createInstance(ship, ship.getLastSlotMountLocation());
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Weapon result) {
				if (result != null && mLevel != null) {
					PlayerShip ship = mLevel.mOwningPlayerShip;
					if (ship != null) {
						// The weapon is fitted on the UI thread into the last slot, e.g. index 3
						// on a four-slot ship, and full fire shows it in action.
						ship.replaceWeapon(result, ship.getNumberOfWeaponSlots() - 1);
						ship.setIsFiring(FireMode.FULLFIRE);
					}
				}
				super.onPostExecute(result);
			}
		};
		task.execute(weaponId);
	}

	/**
	 * Loads the background for the current BACKGROUND choice: NONE clears it, STANDARD picks one
	 * of five galaxy images, CUSTOM decodes the chosen picture.
	 */
	private void setBackground() {
		if (BACKGROUND.equals("NONE")) {
			mBackground.setBitmapBackground(null, 0, 0, false);
		} else if (BACKGROUND.equals("STANDARD")) {
			int r = 0;
			if (mDataStore != null && mDataStore.Random != null) {
				// Without a random generator the first galaxy is always used; otherwise r ranges
				// from 0 to 4 and the default branch takes 4.
				r = mDataStore.Random.nextInt(5);
			}
			Bitmap bitmap;
			int w = GameSpace.getActualScreenWidth();
			int h = GameSpace.getActualScreenHeight();

			System.gc();

			switch (r) {
			case 0:
				bitmap = Misc.decodeGalaxyBitmap(R.drawable.galaxy_a, mRes, w, h);
				break;
			case 1:
				bitmap = Misc.decodeGalaxyBitmap(R.drawable.galaxy_b, mRes, w, h);
				break;
			case 2:
				bitmap = Misc.decodeGalaxyBitmap(R.drawable.galaxy_c, mRes, w, h);
				break;
			case 3:
				bitmap = Misc.decodeGalaxyBitmap(R.drawable.galaxy_d, mRes, w, h);
				break;
			default:
				bitmap = Misc.decodeGalaxyBitmap(R.drawable.galaxy_e, mRes, w, h);
			}
			int x = 0;
			int y = 0;
			if (mDataStore != null && mDataStore.Random != null && bitmap != null) {
				// ws is half the width the image exceeds the screen by, e.g. 1600 against 1080
				// gives 260, and x then falls between -260 and -1.
				int ws = (bitmap.getWidth() - w) / 2;

				x = mDataStore.Random.nextInt(Math.abs(ws)) - ws;
				y = 0;
			}
			mBackground.setBitmapBackground(bitmap, x, y, true);
		} else if (BACKGROUND.equals("CUSTOM")) {
			if (!"".equals(BACKGROUNDCUSTOM) && BACKGROUNDCUSTOM != null) {

				Uri customImage = Uri.parse(BACKGROUNDCUSTOM);

				if (customImage == null) {
					mBackground.setBitmapBackground(null, 0, 0, false);
				} else if (mLastCustomImage != customImage) {
					try {
						System.gc();
						Bitmap bit = Misc.decodeUri(customImage, mApp.getContentResolver(),
						        GameSpace.getActualScreenWidth(), GameSpace.getActualScreenHeight());
						mBackground.setBitmapBackground(bit, 0, 0, false);
						mLastCustomImage = customImage;
					} catch (FileNotFoundException e) {
						// A failed decode may happen on a background task, so the toast is posted
						// to the Handler's thread; the background is then cleared.
						if (mCxt != null) {
							// A toast is made and shown on the main thread.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(mCxt, "Custom Picture is no longer available to be inserted as background",
									        Toast.LENGTH_LONG).show();
								}
							});
						}
						mBackground.setBitmapBackground(null, 0, 0, false);
					}
				}
			} else {
				mBackground.setBitmapBackground(null, 0, 0, false);
			}
		}
	}
}
