/*
 * Base screen for browsing a player's owned items by category and inspecting them. It loads item
 * templates and the user's inventory, lists the items of the chosen category as touchable views,
 * and shows a details popup on a single tap. On creation the subclass's parser reads the
 * templates. A background task then reads preferences and the inventory from the database and,
 * back on the UI thread, wires the category tabs, builds the weapon list and, when enabled, sets
 * up a weapon preview engine. Long presses place a floating copy of an item over the layout,
 * double taps, saving and dialog texts are left to subclasses through abstract hooks, and
 * modifyInventory keeps the lists and the visible row in step while marking the session as changed
 * so the back key can ask about saving.
 */
package com.ralrinix.shipeditor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrinix.DataStore;
import com.ralrinix.GameEngine;
import com.ralrinix.GameMode;
import com.ralrinix.Misc;
import com.ralrinix.R;
import com.ralrinix.ScourgeApplication;
import com.ralrinix.ScourgeDialogBuilder;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.items.ArmourTemplate;
import com.ralrinix.items.BombTemplate;
import com.ralrinix.items.DroneTemplate;
import com.ralrinix.items.HealTemplate;
import com.ralrinix.items.ItemSlotType;
import com.ralrinix.items.MiscItemTemplate;
import com.ralrinix.items.MiscItemType;
import com.ralrinix.items.ShieldBoostTemplate;
import com.ralrinix.items.ShieldRegenBoostTemplate;
import com.ralrinix.items.ShieldTemplate;
import com.ralrinix.items.ShipItemTemplate;
import com.ralrinix.items.TeleportTemplate;
import com.ralrinix.items.WeaponTemplate;
import com.ralrinix.projectile.DebuffTemplate;
import com.ralrinix.projectile.DebuffType;
import com.ralrinix.projectile.ProjectileType;
import com.ralrinix.projectile.SplashProjectileTemplate;
import com.ralrinix.settings.SettingsMisc;
import com.ralrinix.ship.PlayerShipHull;
import com.ralrinix.ship.ShipStats;
import com.ralrinix.sql.DataBaseHelper;
import com.ralrinix.xml.XmlParser;

import java.util.ArrayList;

/**
 * Subclasses supply the parser, the reactions to double tap and long press, slot animation, saving
 * and the four dialog strings; listing, popup, preview and back handling run here.
 */
public abstract class InventoryActivity extends FragmentActivity
{
	/**
	 * Template store used by the popup, getShipItemName and every InventoryItemView built by
	 * rebuildInventoryView.
	 */
	protected DataStore mDataStore;

	/**
	 * User whose inventory is loaded; read from preferences in the background task, with a default
	 * when unset, and handed to the preview engine.
	 */
	public String mUser; 
	/**
	 * In-memory inventory, null until the background task in onCreate has run; the category tabs
	 * are only wired after that, so their rebuilds never see it unset.
	 */
	protected Inventory mInv;
	/**
	 * Read from shared preferences in the background task; when AICHIPS_ENABLED is false, AI-chip
	 * items are left out of the list.
	 */
	protected boolean UNLIMITED_CREDITS;
	protected boolean AICHIPS_ENABLED;
	/**
	 * Decides whether onPostExecute builds the preview surface and engine at all; without them the
	 * preview button stays invisible.
	 */
	protected boolean ITEM_PREVIEW;
	/**
	 * True while the preview surface is in front; the back key checks it before the popup.
	 */
	protected boolean mShowingPreview; 
	/**
	 * Weapon last shown in the popup; the preview button hands it to the engine, and only weapons
	 * make that button visible.
	 */
	protected WeaponTemplate mReplaceWeapon;
	
	/**
	 * Description text typed out one character at a time, and how many of its characters are shown
	 * so far; tapping the popup sets the count to the full length to finish it at once.
	 */
	protected String mUpdateText;
	protected int mUpdateTextPos;
	/**
	 * Fade-in and fade-out used when the popup opens and closes.
	 */
	private Animation animShow, animHide;
	TransparentPanel popup;
	/**
	 * Gesture handling for the popup itself, so it can be dragged up and down and tapped to finish
	 * or close.
	 */
	protected GestureDetector mPopupGestureDetector;
	protected OnTouchListener mPopupGestureListener;
	
	/**
	 * Shared by every item view in the list: the listener stores the touched view in mTouchedView
	 * before passing the event on, because the gesture callbacks only receive the event.
	 */
	protected GestureDetector mGestureDetector;
	protected OnTouchListener mGestureListener;
	protected View mTouchedView;
	
	protected Typeface mFont;
	protected Typeface mFontSpeak;
	
	protected Button mInvSelWeap;
	protected Button mInvSelProt;
	protected Button mInvSelOther;
	protected Button mInvSelUsable;
	protected Button mInvSelShips;
	protected Button mPreviewBtn;
	
	protected LinearLayout mInvDragDropInventory;
	
	/**
	 * Category currently listed; rebuildInventoryView skips work when asked for the same one, and
	 * refreshInventoryView only touches views when its state matches.
	 */
	protected InventoryState mInvState;

	protected DataBaseHelper dh;
	/** dragged elements used when drag/dropping */
	protected InventoryItemView mDraggedElement;
	/**
	 * Holder given to the listener that started the current drag; null for drags started from the
	 * inventory row.
	 */
	protected Object mDraggedElementHolder;
	/**
	 * Set by modifyInventory; when true the back key asks whether to save before leaving.
	 */
	protected boolean mSomethingHasChanged;

	protected SurfaceView mPreviewView;
	protected GameEngine mPreview;
	
	/**
	 * Optional task a subclass may assign; it is started once, right after the inventory has
	 * loaded and the first list is built.
	 */
	protected AsyncTask<Void, Void, String> mPostCreateTask;

	/**
	 * Cancelled on back so a pending message does not stay on screen after the dialog or exit.
	 */
	protected Toast mLastToast;
	
	protected XmlParser mXmlParser;

	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		// A new screen starts with nothing changed, so leaving without edits skips the save
		// dialog.
		mSomethingHasChanged = false;
				
		//full screen, set before setContentView
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		mDataStore = new DataStore();
		// initXmlParser must assign mXmlParser, which the next three calls use; all templates are
		// parsed here, before the inventory is read or listed.
		initXmlParser();	
		

		mXmlParser.parseAllPlayerHull();
		mXmlParser.parseAllWeaponTemplates();
		mXmlParser.parseAllShipItemTemplates();
		
		mFont = Typeface.DEFAULT;
		mFontSpeak = Typeface.defaultFromStyle(Typeface.ITALIC);
		
		this.setContentView(R.layout.inventory_editor);
		
		ScourgeApplication appState = (ScourgeApplication) getApplication();
		dh = appState.accessDH();

		// Uses the default display size; GameSpace needs it before anything else asks for canvas
		// dimensions.
		Display display = getWindowManager().getDefaultDisplay();
		//has to be called before anything else calls GameSpace canvas width/height
		GameSpace.setCanvasDimensions(display.getWidth(), display.getHeight(), display, this.getResources());
		
		mInvSelWeap = (Button)this.findViewById(R.id.BtnSelWeaps);
		mInvSelProt = (Button)this.findViewById(R.id.BtnSelProt);
		mInvSelOther = (Button)this.findViewById(R.id.BtnSelOther);
		mInvSelUsable = (Button)this.findViewById(R.id.BtnSelUsables);
		mInvSelShips = (Button)this.findViewById(R.id.BtnSelShips);
		mPreviewBtn = (Button)this.findViewById(R.id.BtnPreview);
			
		// All five tabs and the preview button share the default typeface.
		mInvSelOther.setTypeface(mFont);
		mInvSelProt.setTypeface(mFont);
		mInvSelShips.setTypeface(mFont);
		mInvSelUsable.setTypeface(mFont);
		mInvSelWeap.setTypeface(mFont);
		mPreviewBtn.setTypeface(mFont);
		
		// Loads preferences and the inventory off the UI thread; every view change waits for
		// onPostExecute, which runs on the UI thread.
		AsyncTask<Void, Void, Void> initInv = new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params){
		    	SharedPreferences app_preferences = getSharedPreferences("spacesettings", Context.MODE_PRIVATE);
		    	mUser = app_preferences.getString("scourge_user", "Scourge User");
		    	UNLIMITED_CREDITS = app_preferences.getBoolean("unlimited_credits", false);
		    	AICHIPS_ENABLED = app_preferences.getBoolean("aichip_enabled", false);
		    	ITEM_PREVIEW= app_preferences.getBoolean("item_preview", true);
		    	// Loads the stored inventory for the user name just read; everything built later
		    	// reads this object.
		    	mInv = dh.selectInventory(mUser);
		    	return null;
			}
			
			@Override
			protected void onPostExecute(Void result){
				// Each tab reacts to every touch event it gets, down and up alike; repeats cost
				// nothing because rebuildInventoryView returns early when the category is
				// unchanged.
				mInvSelWeap.setOnTouchListener(new OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						rebuildInventoryView(InventoryState.WEAPON);
						return true;
					}
				});
				
				
				mInvSelProt.setOnTouchListener(new OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						rebuildInventoryView(InventoryState.PROTECTION);
						return true;
					}
				});
				
				mInvSelOther.setOnTouchListener(new OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						rebuildInventoryView(InventoryState.OTHER);
						return true;
					}
				});
				
				mInvSelUsable.setOnTouchListener(new OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						rebuildInventoryView(InventoryState.USABLES);
						return true;
					}
				});
				
				mInvSelShips.setOnTouchListener(new OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						rebuildInventoryView(InventoryState.SHIPS);
						return true;
					}
				});
				
				// The first list is built only now that mInv is loaded.
				initialiseInventory();
				
				if (mPostCreateTask != null){
					mPostCreateTask.execute();
				}
				
				// The preview engine is built only when the preference allows it; otherwise
				// mPreview stays null and the popup never shows the preview button.
				if (ITEM_PREVIEW){
					mPreviewView = new SurfaceView(getApplicationContext())
					{
						
					};
					
					// Engine runs in shop-preview mode against the same preferences file the
					// background task read.
					mPreview = new GameEngine(InventoryActivity.this, GameMode.SHOP_PREVIEW, 
							InventoryActivity.this.getApplication(), InventoryActivity.this, InventoryActivity.this.getResources(), 
							InventoryActivity.this.getSharedPreferences("spacesettings", Context.MODE_PRIVATE));
					mPreview.USER = InventoryActivity.this.mUser;
					
					// The engine draws into this surface's holder; it starts hidden, and the main
					// layout is brought back in front so the list stays usable.
					mPreview.setSurfaceHolder(mPreviewView.getHolder());
					
					mPreview.onVisibilityChanged(false);
					FrameLayout previewAttachLayout = (FrameLayout)InventoryActivity.this.findViewById(R.id.PreviewAttachLayout);
					previewAttachLayout.addView(mPreviewView);
					
					InventoryActivity.this.findViewById(R.id.OverallLayout).bringToFront();
					
					// Shows the preview and loads into it the weapon last opened in the popup.
					mPreviewBtn.setOnTouchListener(new OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							showPreview();
							
							if (mPreview != null){
								mPreview.replaceWeapon(mReplaceWeapon);
							}
							return true;
						}
					});
					
					// Any touch on the preview surface closes it and returns to the list.
					mPreviewView.setOnTouchListener(new OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							hidePreview();
							return true;
						}
					});
				}
			}
		};
		
		initInv.execute();
		
		// Double tap and confirmed single tap on item views are told apart here; the single tap
		// opens the details popup.
		mGestureDetector = new GestureDetector(new DoubleTapGestureDetector());
		mGestureListener = new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Remember which item view was touched; onSingleTapConfirmed reads it back since
				// it only gets the MotionEvent.
				mTouchedView = v;
				return mGestureDetector.onTouchEvent(event);
			}			
		};

		// onPostExecute is posted to the UI thread and so runs only after onCreate returns, which
		// means the popup is ready before rebuildInventoryView hides it.
		initPopup();
    }
	
	/**
	 * Puts the surface over the layout and lets the engine draw; the flag lets the back key close
	 * it.
	 */
	private void showPreview(){
		mPreviewView.bringToFront();
		mPreview.onVisibilityChanged(true);
		mPreviewView.invalidate();
		
		mShowingPreview = true;
	}
	
	/**
	 * Reverses showPreview: the main layout goes back on top and the engine is told it is hidden.
	 */
	private void hidePreview(){
		View overallLayout = this.findViewById(R.id.OverallLayout);
		overallLayout.bringToFront();
		mPreview.onVisibilityChanged(false);
		overallLayout.invalidate();
		mShowingPreview = false;
	}

	
	/**
	 * Must create mXmlParser; onCreate calls its three parse methods straight after.
	 */
	protected abstract void initXmlParser();

	/**
	 * Gesture callbacks for item views in the list; both rely on mTouchedView having been set by
	 * mGestureListener for the same touch.
	 */
	class DoubleTapGestureDetector extends GestureDetector.SimpleOnGestureListener 
	{
		@Override
		public boolean onDoubleTap(MotionEvent e){
			// The subclass reacts first, then the popup is closed so it does not stay over a
			// changed list.
			postDoubleTap(e);
			
			popup.setVisibility(View.GONE);
			return super.onDoubleTap(e);
		}
		
		public boolean onSingleTapConfirmed (MotionEvent e){
			// Only a popup that is not showing is reset to the top and faded in; tapping another
			// item while it is open just replaces its text, keeping any drag offset.
			if (popup.getVisibility() != View.VISIBLE)
			{
				FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) popup.getLayoutParams();
				par.topMargin = 0;
				popup.setLayoutParams(par);
				popup.setVisibility(View.VISIBLE);
				popup.startAnimation(animShow);
			}
			
			TextView locationName = (TextView)findViewById(R.id.location_name);
			TextView locationDescription = (TextView)findViewById(R.id.location_description);
			TextView locationDescriptionSpeak = (TextView)findViewById(R.id.location_description_speak);

			// Only item views get mGestureListener, so the touched view is cast to IInventoryView
			// to read its type and id.
			IInventoryView view = (IInventoryView) mTouchedView;
			
			String displayedName = Misc.formatString(getShipItemName(view));
			locationName.setText(displayedName);
			
			StringBuilder sb = new StringBuilder();
			StringBuilder speakBuilder = new StringBuilder();
			
			sb.append("Item Type: ");
			sb.append(Misc.formatString(view.getItemType().toString()));
			
			sb.append("\nCost: ");
			boolean previewableitem = false;
			
			// Each case appends type-specific stats after the cost and puts the item's description
			// into speakBuilder; only the weapon case sets previewableitem to true.
			switch(view.getItemType()){
				case HEAVY_WEAP:
				case MEDIUM_WEAP:
				case LIGHT_WEAP:
					// The template is looked up by its display name, taken from getShipItemName.
					WeaponTemplate weap = mDataStore.getWeaponTemplate(getShipItemName(view));
					sb.append(Misc.stringifyMoney(weap.Money));
					
					sb.append("\n\nReload Time: ");
					// With a charge time the shown reload is reload plus charge; both are
					// milliseconds turned into seconds with three decimals, so 1500 and 250 give
					// 1.75.
					if (weap.mChargeTime > 0){
						sb.append(Math.round(((weap.mReloadTime + weap.mChargeTime) * 0.001) * 1000d) / 1000d);
					} else{
						sb.append(Math.round((weap.mReloadTime * 0.001) * 1000d) / 1000d);
					}
					sb.append(" seconds");
					if (weap.mChargeTime > 0){
						sb.append("\nCharge Time: ");
						sb.append(Math.round((weap.mChargeTime * 0.001) * 1000d) / 1000d);
						sb.append(" seconds");
					}
					
					sb.append("\nBullets per shot: ");
					sb.append(weap.mBurst);
					// Full beams show damage times width times 40 as a per-second maximum, so
					// damage 2 and width 3 give 240.0; other projectiles show damage per bullet.
					if (weap.mProjectile.Type == ProjectileType.FULLBEAM){
						sb.append("\nMax Damage per second: ");
						sb.append(weap.mProjectile.mDamage * weap.mProjectile.mWidth * 40f);
					} else{
						sb.append("\nDamage per Bullet: ");
						sb.append(weap.mProjectile.mDamage);
					}
					sb.append("\nAverage Damage: ");
					// getDPS rounded to three decimals, e.g. 12.34567 becomes 12.346.
					sb.append(Math.round(weap.getDPS() * 1000d) / 1000d);
					sb.append(" damage per second");
					
					if (weap.mRandomSpread > 0){
						sb.append("\nRandom Bullet Spread: ");
						sb.append(weap.mRandomSpread);
						sb.append(" degrees");
					}
					if (weap.mProjectile.Type == ProjectileType.BASIC_SPLASH || 
							weap.mProjectile.Type == ProjectileType.HOMING_SPLASH){
						sb.append("\n\nArea effect: ");
						sb.append("\n Full Damage area: ");
						// Only the two splash projectile types are cast to
						// SplashProjectileTemplate, to read their three radii.
						SplashProjectileTemplate temp = (SplashProjectileTemplate)weap.mProjectile;
						sb.append(temp.mFullDamageSplashRadius);
						sb.append("\n Half Damage area: ");
						sb.append(temp.mHalfDamageSplashRadius);
						sb.append("\n Quarter Damage area: ");
						sb.append(temp.mQuarterDamageSplashRadius);
						
						
					}
					if (weap.mProjectile.mShieldSteal > 0){
						sb.append("\n\nDamage converted to Shields: ");
						// Fraction shown as a whole percent, so 0.25 gives 25%.
						sb.append(Math.round(weap.mProjectile.mShieldSteal * 100));
						sb.append('%');
					}
					
					DebuffTemplate debuff = weap.mProjectile.Debuff;
					// Only the MisFire debuff is described; the boss figure is added only when it
					// differs from the normal value.
					if (debuff != null && debuff.Type == DebuffType.MisFire){
						sb.append("\n\nCauses ");
						sb.append(Math.round(debuff.Value * 100));
						sb.append('%');
						if (debuff.BossValue != debuff.Value){
							sb.append(" (");
							sb.append(Math.round(debuff.BossValue * 100));
							sb.append("% vs bosses)");
						}
						sb.append(" of enemy weapons to not fire for ");
						sb.append(Math.round((debuff.Duration * 0.001) * 1000d) / 1000d);
						sb.append(" seconds");
					}
					
					sb.append("\n\nAuto Aims: ");
					// Homing projectiles always show true; other weapons show whether the template
					// is a turret.
					if (weap.mProjectile.Type == ProjectileType.HOMING || 
							weap.mProjectile.Type == ProjectileType.HOMING_SPLASH){
						sb.append(true);
					} else{
						sb.append(weap.IsTurret);
					}
					
					speakBuilder.append(weap.Description);
					// Remembered for the preview button, which this case alone makes visible.
					mReplaceWeapon = weap;
					previewableitem = true;
					break;
					
				case ARMOUR:
					ArmourTemplate armour = (ArmourTemplate)mDataStore.getShipItemTemplate(getShipItemName(view));
					sb.append(Misc.stringifyMoney(armour.Money));
					
					sb.append("\n\nDamage Reduction to Hull: ");
					// Fraction shown as a percent with one decimal: 0.125 becomes 125 after
					// rounding, then 12.5.
					sb.append((Math.round(armour.mArmourReduction * 1000f) / 10d));
					sb.append("%\n(Maximum damage reduction is 75%)");
					sb.append("\nBonus Hitpoints: ");
					sb.append(armour.mBonusHitpoints);
					
					speakBuilder.append(armour.Description);
					previewableitem = false;
					break;
					
				case SHIELD:
					ShieldTemplate shield = (ShieldTemplate) mDataStore.getShipItemTemplate(getShipItemName(view));
					sb.append(Misc.stringifyMoney(shield.Money));
					
					sb.append("\n\nShield Hitpoints: ");
					sb.append(shield.MaxShield);
					sb.append("\nShield Hitpoint Regeneration per second: ");
					// The stored regeneration rate is multiplied by 40 for the per-second figure,
					// so 0.5 shows as 20.0.
					sb.append(shield.RegenRate * 40f);
					// A zero hitpoint modifier adds no line.
					if (shield.HitpointMod > 0){
						sb.append("\nBonus Hitpoints: ");
						sb.append(shield.HitpointMod);
					} else if (shield.HitpointMod < 0){
						sb.append("\nHitpoint Penalty: ");
						sb.append(shield.HitpointMod);
						sb.append("  (Ship will always have a minimum of 100 hitpoints)");
					}

					speakBuilder.append(shield.Description);
					previewableitem = false;
					break;
					
				case SHIELDBOOST:
					ShieldBoostTemplate shieldboost = (ShieldBoostTemplate) mDataStore.getShipItemTemplate(getShipItemName(view));
					sb.append(Misc.stringifyMoney(shieldboost.Money));
					
					sb.append("\n\nShield Boost: ");
					sb.append(Math.round(shieldboost.ShieldBoost * 1000f) / 10d);
					sb.append("%");
					
					speakBuilder.append(shieldboost.Description);
					previewableitem = false;
					break;
					
				case SHIELDREGENBOOST:
					ShieldRegenBoostTemplate shieldregenboost = (ShieldRegenBoostTemplate) mDataStore.getShipItemTemplate(getShipItemName(view));
					sb.append(Misc.stringifyMoney(shieldregenboost.Money));

					sb.append("\n\nShield Regeneration Boost: ");
					sb.append(Math.round(shieldregenboost.ShieldRegenBoost * 1000f) / 10d);
					sb.append("% (This multiplies with others of this item type)");
					sb.append("\nShield Regeneration Delay: ");
					// Delay rounded to one decimal, so 1.25 shows as 1.3.
					sb.append(Math.round(shieldregenboost.ShieldRegenDelay * 10f) / 10d);
					sb.append(" additional seconds after taking damage");

					speakBuilder.append(shieldregenboost.Description);
					previewableitem = false;
					break;
					
				case MISC_ITEM:
					ShipItemTemplate item = mDataStore.getShipItemTemplate(getShipItemName(view));
					sb.append(Misc.stringifyMoney(item.Money));
					
					// Only items whose slot type is MISC_ITEM are cast, and a MiscType not listed
					// below adds no stat line.
					if (item.getType() == ItemSlotType.MISC_ITEM)
					{
						MiscItemTemplate miscItem = (MiscItemTemplate)item;
						if (miscItem.MiscType == MiscItemType.ENGINE)
						{
							sb.append("\n\nMovement Speed Boost: ");
							sb.append(Math.round(miscItem.Value * 1000f) / 10d);
							sb.append('%');							
						}
						else if (miscItem.MiscType == MiscItemType.LUCK )
						{
							sb.append("\n\nImproved Chance of PowerUps Dropping: ");
							sb.append(Math.round(miscItem.Value * 1000f) / 10d);
							sb.append('%');							
						}
						else if (miscItem.MiscType == MiscItemType.RAM )
						{
							sb.append("\n\nReduces Ram Damage by: ");
							sb.append(Math.round(miscItem.Value * 1000f) / 10d);
							sb.append("% (to self)");							
						}
						else if (miscItem.MiscType == MiscItemType.KILLSTEAL )
						{
							// Each smaller ship class gives half the previous amount, so a value
							// of 8 shows 8.0, 4.0, 2.0 and 1.0.
							sb.append("\n\nEach enemy ship kill increases shields by:");
							sb.append("\nVery Large Ships: ");
							sb.append(miscItem.Value); 
							sb.append("\nLarge Ships: ");
							sb.append(miscItem.Value * 0.5f); 
							sb.append("\nMedium Ships: ");
							sb.append(miscItem.Value * 0.25f); 
							sb.append("\nSmall Ships: ");
							sb.append(miscItem.Value * 0.125f); 
						}
						else if (miscItem.MiscType == MiscItemType.ROIDKILL )
						{
							// Hull repair uses Value and the asteroid-kill shield gain uses
							// Value2.
							sb.append("\n\nRamming asteroids repairs hull by: ");
							sb.append(miscItem.Value);
							sb.append("\n(Still receive damage from asteroid)");
							sb.append("\n\nEach asteroid kill increases shields by: ");
							sb.append(miscItem.Value2);
						}
							
					}
					
					speakBuilder.append(item.Description);
					previewableitem =false;
					break;
					
				case USABLE:
					ShipItemTemplate item2 = mDataStore.getShipItemTemplate(getShipItemName(view));
					sb.append(Misc.stringifyMoney(item2.Money));
					
					// Classes are compared exactly, so a subclass of these templates falls to the
					// last branch and shows only its cost.
					Class<?> itemClass = item2.getClass();
					
					if (itemClass == BombTemplate.class ){
						BombTemplate bomb = (BombTemplate) item2;
						sb.append("\n\nDamage: ");
						sb.append(bomb.Damage);
						sb.append("\nDestroys Projectiles: ");
						sb.append(bomb.ProjectileKill ? "Yes" : "No");
						sb.append("\n\nBombs per Level: ");
						sb.append(bomb.Uses);
						sb.append("\n\nDouble Tap to activate");
						speakBuilder.append(bomb.Description);
						previewableitem = false;
						break;
						
					} else if (itemClass == HealTemplate.class){
						HealTemplate heal = (HealTemplate)item2;
						
						// A newline is added between the armour and shield parts only when both
						// are present.
						sb.append("\n\n");
						if (heal.Armour > 0){
							sb.append("Repairs ");
							sb.append(Math.round(heal.Armour * 1000f) / 10d);
							sb.append("% of Armour instantly");
							if (heal.ArmourOverTime > 0){
								sb.append("\n");
								sb.append("And ");
								sb.append(heal.ArmourOverTime);
								sb.append(" Armour over ");
								sb.append(Math.round((heal.Time * 0.001) * 1000d) / 1000d);
								sb.append(" seconds\n");
							}
							if (heal.Shield > 0) sb.append("\n");
						}
						
						if (heal.Shield > 0){
							sb.append("Recharge ");
							sb.append(Math.round(heal.Shield * 1000f) / 10d);
							sb.append("% of Shield instantly");
							if (heal.ShieldOverTime > 0){
								sb.append("\n");
								sb.append("And ");
								sb.append(heal.ShieldOverTime);
								sb.append(" Shield over ");
								sb.append(Math.round((heal.Time * 0.001) * 1000d) / 1000d);
								sb.append(" seconds");
							};
						}
									
						sb.append("\n\nUses per Level: ");
						sb.append(heal.Uses);
						sb.append("\n\nDouble Tap to activate");
						speakBuilder.append(heal.Description);
						previewableitem = false;
						break;
						
					} else if (itemClass == DroneTemplate.class){
						DroneTemplate drone = (DroneTemplate)item2;
						
						// Drone stats come from the ship template the drone spawns; shield
						// regeneration is shown only when there is a shield.
						ShipStats stats = drone.DroneTemplate.getShipStats();
						
						sb.append("\n\nHitpoints: ");
						sb.append(stats.Hull);
						if (stats.Shield > 0){
							sb.append("\nShield Hitpoints: ");
							sb.append(stats.Shield);
							if (stats.ShieldRegen > 0) {
								sb.append("\nShield Regeneration: ");
								sb.append(stats.ShieldRegen * 40d);
							}
						}
						if (stats.DPS > 0){
							sb.append("\nDamage Per Second: ");
							sb.append(Math.round(stats.DPS * 1000d) / 1000d);
						}
						sb.append("\n\nUses per Level: ");
						sb.append(drone.Uses);
						sb.append("\n\nDouble Tap to activate");
						speakBuilder.append(drone.Description);
						previewableitem = false;
						break;
						
					} else if (itemClass == TeleportTemplate.class){
						// Teleports and unlisted usables show only the cost; no description is
						// added, so the speak line is cleared.
						previewableitem = false;
						break;
						
					} else {
						break;
						
					}
				case SHIPHULL:
					// Hulls are looked up by item id rather than by name.
					PlayerShipHull hull = (PlayerShipHull)mDataStore.getShipTemplate(view.getItemId());
					sb.append(Misc.stringifyMoney(hull.Money));
					
					sb.append("\t\tHitpoints: ");
					sb.append(hull.Hitpoints);
					sb.append("\nBase Movement Speed: ");
					sb.append(hull.MovementSpeed);
					sb.append("\n\nWeapon Slots: ");
					
					// Each slot kind is listed only when the hull has at least one such slot.
					appendToStringBuilderForItemType(hull, ItemSlotType.HEAVY_WEAP, "Heavy: ", sb);
					appendToStringBuilderForItemType(hull, ItemSlotType.MEDIUM_WEAP, "Medium: ", sb);
					appendToStringBuilderForItemType(hull, ItemSlotType.LIGHT_WEAP, "Light: ", sb);
					
					sb.append("\n\nOther Slots : ");
					appendToStringBuilderForItemType(hull, ItemSlotType.ARMOUR, "Armour: ", sb);
					appendToStringBuilderForItemType(hull, ItemSlotType.SHIELD, "Shield: ", sb);
					appendToStringBuilderForItemType(hull, ItemSlotType.ARMOUR_OR_SHIELD, "Armour or Shield: ", sb);
					appendToStringBuilderForItemType(hull, ItemSlotType.MISC_ITEM, "Misc: ", sb);
					appendToStringBuilderForItemType(hull, ItemSlotType.ANY_ITEM, "Any Item: ", sb);
					
					speakBuilder.append(hull.Description);
					previewableitem = false;
					break;
			}
			
			// The preview button appears only when an engine exists and the item is a weapon.
			if (mPreview != null && previewableitem){
				mPreviewBtn.setVisibility(View.VISIBLE);
			} else {
				mPreviewBtn.setVisibility(View.INVISIBLE);
			}
			
			locationDescription.setText(sb.toString());
			locationDescription.setTypeface(mFont);
			locationDescription.setTextSize(14);
			
			// Starts the type-out from the first character for the new description.
			mUpdateText = speakBuilder.toString();
			mUpdateTextPos = 0;
			locationDescriptionSpeak.setTypeface(mFontSpeak);
			locationDescriptionSpeak.setTextColor(Color.CYAN);
			locationDescriptionSpeak.setTextSize(14);
			// The text "null" is what StringBuilder appends for a null description, so it is
			// treated like an empty one.
			if (mUpdateText.length() > 0 && !mUpdateText.equals("null")){
				new UpdateDescriptionsTask().execute();
			} else {
				locationDescriptionSpeak.setText("");
			}
			
			return super.onSingleTapConfirmed(e);
		}
	}
	
	protected abstract void postDoubleTap(MotionEvent e);
	
	/**
	 * Screen-coordinate hit test; the loose form widens the box by half the view size on each
	 * side, so a view at x 100 with width 40 accepts x between 80 and 160.
	 */
	protected boolean isPointInsideView(float x, float y, View view, boolean exact){
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        
        if (exact){
	        return (x > viewX && x < (viewX + w)) &&
	        			(y > viewY && y < (viewY + h));
        } else{
        	return (x +(w * 0.5) > viewX && x < (viewX + (w * 1.5))) &&
    				(y + (h * 0.5) > viewY  && y < (viewY + (h * 1.5)));
        }
	}

	
	/**
	 * State is forced to differ from WEAPON so the guard in rebuildInventoryView lets this first
	 * build run.
	 */
	protected void initialiseInventory(){
		mInvState = InventoryState.PROTECTION;
		rebuildInventoryView(InventoryState.WEAPON);
	}
	
	/**
	 * Rebuilds the row only when the category changes; the matching tab is shown pressed and the
	 * others released.
	 */
	protected void rebuildInventoryView(InventoryState newState){
		if (mInvState != newState){
			ArrayList<InventoryItem> items;
			mInvState = newState;

			switch (mInvState){
				case WEAPON:
					items = mInv.Weapons;
					mInvSelWeap.setPressed(true);
					mInvSelProt.setPressed(false);
					mInvSelOther.setPressed(false);
					mInvSelUsable.setPressed(false);
					mInvSelShips.setPressed(false);
					break;
				case PROTECTION:
					items = mInv.Protection;
					mInvSelWeap.setPressed(false);
					mInvSelProt.setPressed(true);
					mInvSelOther.setPressed(false);
					mInvSelUsable.setPressed(false);
					mInvSelShips.setPressed(false);
					break;
				case OTHER:
					items = mInv.MiscItems;
					mInvSelWeap.setPressed(false);
					mInvSelProt.setPressed(false);
					mInvSelOther.setPressed(true);
					mInvSelUsable.setPressed(false);
					mInvSelShips.setPressed(false);
					break;
				case USABLES:
					items = mInv.Usables;
					mInvSelWeap.setPressed(false);
					mInvSelProt.setPressed(false);
					mInvSelOther.setPressed(false);
					mInvSelUsable.setPressed(true);
					mInvSelShips.setPressed(false);
					break;
				case SHIPS:
					items = mInv.Ships;
					mInvSelWeap.setPressed(false);
					mInvSelProt.setPressed(false);
					mInvSelOther.setPressed(false);
					mInvSelUsable.setPressed(false);
					mInvSelShips.setPressed(true);
					break;
					// Any other state leaves the row and mInvState as they are after the
					// assignment above.
					default:
						return;
			}

			Display display = getWindowManager().getDefaultDisplay();
			
			mInvDragDropInventory = (LinearLayout)this.findViewById(R.id.DragDropInventory);
			mInvDragDropInventory.setBackgroundColor(Color.BLACK);

			// Each item is a sixth of the display height tall, e.g. 200 pixels on a 1200-pixel
			// display; width depends on item type.
			int h = display.getHeight() / 6;
			
			// The row is cleared and rebuilt from the list, one view per inventory entry.
			mInvDragDropInventory.removeAllViews();
			InventoryItemView pawn;
			
			for (int i = 0, size = items.size(); i < size; i++){
				pawn = new InventoryItemView(InventoryActivity.this, items.get(i), true, this.mDataStore);
				// The view is built before the check, and AI chips are dropped from the row unless
				// the preference enables them.
				if (pawn.ItemType == ItemSlotType.AICHIP && 
						AICHIPS_ENABLED == false){
					continue;
				}
				// A null holder marks drags that start from the inventory row.
				View.OnLongClickListener listen = new InventoryDragDropListener(null);
				pawn.setOnLongClickListener(listen);
				pawn.setOnTouchListener(mGestureListener);
				mInvDragDropInventory.addView(pawn, SettingsMisc.getItemWidth(pawn.ItemType, this.getResources()), h);
			}
			
			// The popup may describe an item from the previous category, so it is hidden.
			popup.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back closes the preview first, then an open popup; only when neither is showing does it
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (mShowingPreview){
				hidePreview();
			} else if (popup.getVisibility() != View.GONE) {
				popup.startAnimation(animHide);
				popup.setVisibility(View.GONE);
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else{
			return super.onKeyDown(keyCode, event);
		}
		return true;

	}
	
	/**
	 * Starts a drag on long press: a floating copy of the pressed item is added over the whole
	 * layout and the source holder is recorded.
	 */
	public class InventoryDragDropListener implements View.OnLongClickListener
	{
		protected Object holder;
		public InventoryDragDropListener(Object slot){
			// Classes are compared exactly, so subclasses of the two allowed types are rejected
			// too.
			if (slot != null &&
					slot.getClass() != InventoryItemHolder.class && 
					slot.getClass() != InventoryItemView.class){
				throw new RuntimeException("InventoryDragDropListener argument must be either NULL, or an instance of InventoryItemHolder " +
						" or InventoryItemView");
			}
			
			holder = slot;
		}
		@Override
		public boolean onLongClick(View v) {
			boolean handled = false;
			// Only one drag at a time; a new one starts only after mDraggedElement is set back to
			// null.
			if (mDraggedElement == null){
				InventoryItemView view = (InventoryItemView)v;

				// The copy is built from the pressed view's fields with the final flag false,
				// unlike the list items.
				mDraggedElement = new InventoryItemView(InventoryActivity.this, view.ItemId, view.Name, view.Cost, view.ItemType, false);
				
				int width = SettingsMisc.getItemWidth(view.ItemType, InventoryActivity.this.getResources());
				int height = SettingsMisc.getItemHeight(view.ItemType, InventoryActivity.this.getResources());
				
				FrameLayout layout = (FrameLayout)InventoryActivity.this.findViewById(R.id.OverallLayout);
				layout.addView(mDraggedElement, width, height);
				
				FrameLayout.LayoutParams par = (FrameLayout.LayoutParams)mDraggedElement.getLayoutParams();
				int location[] = new int[2];
				view.getLocationOnScreen(location);
		        int viewX = location[0];
		        int viewY = location[1];

				// Placed two item heights above the pressed view and centred on its left edge,
				// e.g. y 600 and height 80 give 440, x 300 and width 100 give 250.
				par.topMargin = Math.round((viewY) - (height * 2));
				// The copy is not laid out yet, so its width is the one it was added with.
				par.leftMargin = Math.round(viewX - ((width * 0.5f)));
				par.gravity = Gravity.TOP;
				mDraggedElement.setLayoutParams(par);
				
				mDraggedElementHolder = holder;
				
				// Subclass hooks run after the copy is placed and the holder recorded.
				animateShipSlots();
				postLongClick();
				handled = true;
			}
			
			return handled;
		}		
	}
	
	protected abstract void animateShipSlots();
	protected abstract void saveState();
	protected abstract void postLongClick();
	
	/**
	 * Picks the template store by slot type: hulls from ship templates, weapons from weapon
	 * templates, everything else from ship item templates.
	 */
	public String getShipItemName(IInventoryView view){
		ItemSlotType type = view.getItemType();
		String name;
		if (type == ItemSlotType.SHIPHULL){
			name = mDataStore.getShipTemplate(view.getItemId()).Name;
		} else if (ItemSlotType.isWeapon(type)) {
			name = mDataStore.getWeaponTemplate(view.getItemId()).Name;
		} else {
			name = mDataStore.getShipItemTemplate(view.getItemId()).Name;
		}
		
		return name;
	}
	
	/**
	 * A null view is ignored.
	 */
	protected void modifyInventory(InventoryItemView view, int cost, int count){
		if (view != null){
			modifyInventory(view.ItemId, view.Name, cost, view.ItemType, count);
		}
	}
	
	/**
	 * Updates the stored list for the item's category, then the visible row if that category is
	 * shown, and marks the session as changed.
	 */
	protected void modifyInventory(int id, String name, int cost, ItemSlotType type, int count){
		mSomethingHasChanged = true;
		switch (type){
			case HEAVY_WEAP:
			case MEDIUM_WEAP:
			case LIGHT_WEAP:
				changeCountInInvList(mInv.Weapons, id, cost, type, count);
				refreshInventoryView(InventoryState.WEAPON, id, name, cost, type, count);
				break;
				
			case ARMOUR:
			case SHIELD:
			case SHIELDBOOST:
			case SHIELDREGENBOOST:
				changeCountInInvList(mInv.Protection, id, cost, type, count);
				refreshInventoryView(InventoryState.PROTECTION, id, name, cost, type, count);
				break;
				
			case MISC_ITEM:
				changeCountInInvList(mInv.MiscItems, id, cost, type, count);
				refreshInventoryView(InventoryState.OTHER, id, name, cost, type, count);
				break;
				
			case USABLE:
				changeCountInInvList(mInv.Usables, id, cost, type, count);
				refreshInventoryView(InventoryState.USABLES, id, name, cost, type, count);
				break;
				
			case SHIPHULL:
				changeCountInInvList(mInv.Ships, id, cost, type, count);
				refreshInventoryView(InventoryState.SHIPS, id, name, cost, type, count);
				break;
				
			// Types outside these groups, such as AI chips, cannot be put back and throw.
			default:
				throw new RuntimeException("Invalid Item type (" + type.toString() + ") to reinsert into Inventory");
		}
	}
	
	//items in the view are matched by name, not id
	protected void refreshInventoryView(InventoryState state, int itemId, String name, int cost, 
			ItemSlotType type, int count){
		// When another category is listed only the stored list changes; the row is rebuilt from it
		// on the next switch.
		if (mInvState == state){
			for(int i = 0, childCount = mInvDragDropInventory.getChildCount(); i < childCount; i++){
				InventoryItemView child = (InventoryItemView)mInvDragDropInventory.getChildAt(i);
				
				if (child.Name.equals(name)){
					// Only +1 or -1 is allowed once a matching view is found; anything else
					// throws.
					if (count == 1){
						child.increaseCount();
					} else if (count == -1){
						// The view goes when decreaseCount reports true; the return right after
						// means the index shift from the removal is never read.
						if (child.decreaseCount()){
							mInvDragDropInventory.removeViewAt(i);
							mInvDragDropInventory.invalidate();;
						}
					} else {
						throw new RuntimeException("invalid count passed into inventory view refresh");
					}
					
					return;
				}
			}

			// No view matched: a positive count adds a new view with the same size rules as
			// rebuildInventoryView, while a removal throws.
			if (count > 0){
				InventoryItemView pawn = new InventoryItemView(InventoryActivity.this, itemId, name, cost, type, true);
				View.OnLongClickListener listen = new InventoryDragDropListener(null);
				pawn.setOnLongClickListener(listen);				
				
				pawn.setOnTouchListener(mGestureListener);
				Display display = getWindowManager().getDefaultDisplay();
				
				mInvDragDropInventory = (LinearLayout)this.findViewById(R.id.DragDropInventory);
				int h = display.getHeight() / 6;
				mInvDragDropInventory.addView(pawn, SettingsMisc.getItemWidth(pawn.ItemType, this.getResources()), h);

				return;
			} else {
				throw new RuntimeException("item not found for removal");
			}
		}
	}
	
	/**
	 * Finds the entry by item id and adds count to it, removing the entry when it reaches zero;
	 * returning right away keeps the removal from disturbing the loop.
	 */
	private void changeCountInInvList(ArrayList<InventoryItem> list, int itemId, int cost, ItemSlotType type, int count){
		InventoryItem item;
		for (int i = 0; i < list.size(); i++){
			item = list.get(i);

			if (item.ItemId == itemId){
				item.Count += count;
				if (item.Count == 0){
					list.remove(i);
				}

				return;
			}
		}	
		// When no entry has the id, a new entry with a count of 1 is appended, whatever count was
		// passed.
		list.add(new InventoryItem(itemId, cost, 1, type));
	}
	
    /**
     * The popup starts hidden and consumes its own touches, so taps on it never reach the views
     * behind.
     */
    private void initPopup(){
        popup = (TransparentPanel) this.findViewById(R.id.popup_window);
        popup.setVisibility(View.GONE);
        
        animShow = AnimationUtils.loadAnimation(this, R.anim.fade_in_animation);
        animHide = AnimationUtils.loadAnimation(this, R.anim.fade_out_animation);
        
        mPopupGestureDetector = new GestureDetector(new PopupGestureListner());
        mPopupGestureListener = new View.OnTouchListener() {        
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	mPopupGestureDetector.onTouchEvent(event);
                return true;
            }
        };
        popup.setOnTouchListener(mPopupGestureListener);

    } 
    
    /**
     * Drags the popup vertically and handles taps on it: the first tap finishes the typed
     * description, the next one closes the popup.
     */
    protected class PopupGestureListner extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            FrameLayout.LayoutParams par = (FrameLayout.LayoutParams) popup.getLayoutParams();
            // Moves the popup by half the scroll distance; GestureDetector reports upward finger
            // motion as positive, so 30 pixels up lowers topMargin by 15.
            par.topMargin += -distanceY / 2;
            popup.setLayoutParams(par);
            return true;
        }

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (popup.getVisibility() != View.GONE){
				// Text fully shown, or no description: fade out and hide; otherwise jump to the
				// end so the next task step shows the whole text and stops.
				if (mUpdateText.equals("null") || mUpdateText.length() <= mUpdateTextPos){
					
					popup.startAnimation(animHide);
					popup.setVisibility(View.GONE);
					
				} else{
					mUpdateTextPos = mUpdateText.length();
				}				
			}
			return super.onSingleTapConfirmed(e);
		}
    }
    
    /**
     * Appends one indented slot line, or nothing when the hull has no slot of that type.
     */
    private void appendToStringBuilderForItemType(PlayerShipHull hull, ItemSlotType type, String str, StringBuilder sb){
    	int count = hull.getItemSlotCount(type);
    	if (count > 0){
    		sb.append("\n  ");
    		sb.append(str);
    		sb.append(count);
    	}
    }
    
    @Override
	public void onBackPressed() {
    	if (mLastToast != null){
    		mLastToast.cancel();
    	}
    	
    	// With changes, a dialog decides; otherwise the screen closes with RESULT_CANCELED.
    	if (mSomethingHasChanged){
    		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener(){
    		    @Override
    		    public void onClick(DialogInterface dialog, int which) {
    		        // Positive saves and returns RESULT_OK, neutral leaves with RESULT_CANCELED
    		        // without saving, negative just closes the dialog.
    		        switch (which){
    		        case DialogInterface.BUTTON_POSITIVE:
    		            InventoryActivity.this.saveState();
    		            InventoryActivity.this.setResult(RESULT_OK, InventoryActivity.this.getIntent());
    		            // Calls the parent's back handling directly, skipping this override so the
    		            // dialog is not shown again.
    		            InventoryActivity.super.onBackPressed();
    		            break;
    		            
    		        case DialogInterface.BUTTON_NEUTRAL:
    		            InventoryActivity.this.setResult(RESULT_CANCELED, InventoryActivity.this.getIntent());
    		            InventoryActivity.super.onBackPressed();
    		            break;
    		            
    		        case DialogInterface.BUTTON_NEGATIVE:
    		        	break;
    		        }
    		    }
    		};
    		
    		final android.view.ContextThemeWrapper ctw = new android.view.ContextThemeWrapper( this, R.style.ScourgeAlertDialog );
    		ScourgeDialogBuilder builder = new ScourgeDialogBuilder(ctw);
    		
    		builder.setMessage(getMessage())
    		       .setCancelable(true)
    		       .setTitle("Alert!")
    		       .setPositiveButton(getYes(), dialogClickListener)
    		       .setNegativeButton(getCancel(), dialogClickListener)
    		       .setNeutralButton(getNo(), dialogClickListener)
    		       .show();
    	} else{
    		this.setResult(RESULT_CANCELED, this.getIntent());
        	super.onBackPressed();
    	}
	}
	
	/**
	 * Dialog texts: getYes labels the save button, getNo the leave-without-saving button,
	 * getCancel the stay button.
	 */
	protected abstract String getMessage();
	protected abstract String getCancel();
	protected abstract String getNo();
	protected abstract String getYes();
	
	/**
	 * One type-out step: waits 40 ms off the UI thread, advances the shown length by one, shows
	 * that prefix, then starts the next step until the whole text is shown.
	 */
	private class UpdateDescriptionsTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// Guard so a position already set to the full length by a tap is not pushed past the
			// end of the text.
			if (mUpdateTextPos < mUpdateText.length()){
				mUpdateTextPos++;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
        	TextView locationDescriptionSpeak = (TextView)findViewById(R.id.location_description_speak);
			// A "null" description is never shown, though the chain still runs until the position
			// reaches the end of the text.
			if (!mUpdateText.equals("null")){
	        	locationDescriptionSpeak.setText(mUpdateText.substring(0, mUpdateTextPos));
			}
        	if (mUpdateTextPos < mUpdateText.length()){
        		new UpdateDescriptionsTask().execute();
        	}
		}
	}
	
	/**
	 * The preview engine's visibility follows the activity lifecycle: told visible on resume,
	 * hidden on pause.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		if (mPreview != null){
			mPreview.onVisibilityChanged(true);
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		if (mPreview != null){
			mPreview.onVisibilityChanged(false);
		}
	}
}
