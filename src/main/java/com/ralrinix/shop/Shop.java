/*
 * Runs the ship shop screen on top of the inventory editor: it swaps the editor's ship pager for a
 * list of items for sale and adds a credit counter to the layout. Each time the inventory tab
 * changes, rebuildInventoryView collects that tab's saleable templates into mListItems, and
 * rebuildListView inflates one ShopRow per entry into mViews, which ShopAdapter hands out by
 * position. Buying and selling happen by double tap or by dragging between the list and the
 * inventory, and both go through modifyInventory and addCredits. The balance lives only as the
 * text of creditsView until saveState writes it out.
 */
package com.ralrinix.shop;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrinix.Misc;
import com.ralrinix.R;
import com.ralrinix.items.AIChipTemplate;
import com.ralrinix.items.ArmourTemplate;
import com.ralrinix.items.BombTemplate;
import com.ralrinix.items.DroneTemplate;
import com.ralrinix.items.HealTemplate;
import com.ralrinix.items.ItemSlotType;
import com.ralrinix.items.ShieldBoostTemplate;
import com.ralrinix.items.ShieldRegenBoostTemplate;
import com.ralrinix.items.ShieldTemplate;
import com.ralrinix.items.ShipItemTemplate;
import com.ralrinix.items.WeaponTemplate;
import com.ralrinix.settings.SettingsMisc;
import com.ralrinix.ship.PlayerShipHull;
import com.ralrinix.ship.ShipTemplate;
import com.ralrinix.shipeditor.InventoryActivity;
import com.ralrinix.shipeditor.InventoryItemView;
import com.ralrinix.shipeditor.InventoryState;
import com.ralrinix.xml.XmlParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public class Shop extends InventoryActivity
{
	/**
	 * Items for sale in the current tab; index i matches the row at index i of mViews.
	 */
	ArrayList<ShopItemView> mListItems;

	// Prebuilt rows, one per list item, handed out by the adapter.
	ArrayList<ShopRow> mViews;

	private ListView mShopView;
	private TextView creditsView;
	/**
	 * True while the current drag began on a shop row, so its release means buy rather than sell.
	 */
	private boolean fromShop;
	ShopAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// doInBackground fetches and formats the stored balance off the UI thread; onPostExecute
		// sets it on creditsView on the UI thread, reading the field that is assigned further down
		// in onCreate.
		mPostCreateTask = new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				return "Credits: " + Misc.stringifyMoney(dh.getCredits(mUser));				
			}

			@Override
			protected void onPostExecute(final String result)
			{
				creditsView.setText(result);
			}			
		};

		super.onCreate(savedInstanceState);

		this.creditsView = new TextView(this);
		TableLayout.LayoutParams par = new TableLayout.LayoutParams();
		// Converts 22 dp to pixels for the current screen density.
		par.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics());
		par.width = TableLayout.LayoutParams.FILL_PARENT;
		this.creditsView.setLayoutParams(par);
		this.creditsView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		this.creditsView.setTextColor(Color.GREEN);
		this.creditsView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		this.creditsView.setTypeface(mFont);
		this.creditsView.setTextSize(14);
		
		((LinearLayout) this.findViewById(R.id.ShipEditorLinearLayout)).addView(this.creditsView, 0);
		
		LinearLayout layout = ((LinearLayout) this.findViewById(R.id.ShipEditorLinearLayout));
		final ViewPager mScrollPager = (ViewPager) this.findViewById(R.id.ShipScrollPager);
		// The shop list takes the place of the ship pager in the same layout.
		layout.removeView(mScrollPager);
		this.mShopView = new ListView(this);
		TableLayout.LayoutParams par1 = new TableLayout.LayoutParams();
		par1.height = TableLayout.LayoutParams.FILL_PARENT;
		par1.width = TableLayout.LayoutParams.FILL_PARENT;
		par1.gravity = Gravity.CENTER_HORIZONTAL;
		par1.weight = 1.1f;
		this.mShopView.setLayoutParams(par1);
		
		// The counter was inserted at index 0; inserting the list at index 0 pushes the counter to
		// second place, so the list sits above it.
		layout.addView(this.mShopView, 0);

		// Create a new list of View elements with names for the list
		mListItems = new ArrayList<ShopItemView>();
		this.mViews = new ArrayList<ShopRow>();
		this.adapter = new ShopAdapter(this, R.layout.shoprow, R.id.shopitemname, mListItems);
		mShopView.setAdapter(this.adapter);
		mShopView.setBackgroundColor(Color.BLACK);
	}

	public class ShopAdapter extends ArrayAdapter<ShopItemView> {

		public ShopAdapter(Context context, int textViewResourceId, int otherViewResourceId, ArrayList<ShopItemView> objects) {
			super(context, textViewResourceId, otherViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{			
			// Returns the prebuilt row for the position and ignores convertView, so rows are never
			// recycled; a position with no row yields null, which is why rebuildListView must fill
			// mViews before notifyDataSetChanged.
			if (mViews.size() > position)
			{
				View view = mViews.get(position);
				if (view != null)
				{
					return view;
				}
			}
			
			return null;
		}

	}

	@Override 
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void saveState()
	{
		// Writes the inventory and the balance parsed from creditsView through dh, then mirrors
		// the balance in the spacesettings preferences.
		dh.updateInventory(mUser, mInv);
		dh.updateCredits(mUser, this.getCredits());

		SharedPreferences app_preferences = this.getSharedPreferences("spacesettings", MODE_PRIVATE);
		Editor editor = app_preferences.edit();
		editor.putLong("num_credits", this.getCredits());
		editor.commit();
		// Tells the backup service that app data changed so it can schedule a backup.
		BackupManager bm = new BackupManager(super.getApplicationContext());
		bm.dataChanged();
	}

	@Override
	protected void rebuildInventoryView(InventoryState newState)
	{
		super.rebuildInventoryView(newState);

		if (mShopView != null) // will be null at startup
		{
			// Both lists are emptied together so their positions stay aligned after the rebuild.
			mListItems.clear();
			mViews.clear();

			if (newState == InventoryState.WEAPON)
			{
				ArrayList<WeaponTemplate> items = this.mDataStore.getWeaponTemplates();

				for (int i = 0; i < items.size();i++)
				{
					final WeaponTemplate itemTemp = items.get(i);
					// A Money of -1 marks an item as not for sale, so it gets no row.
					if (itemTemp.Money != -1)
					{
						mListItems.add(new ShopItemView(this, itemTemp, itemTemp.ItemType));
					}
				}
			}
			else if(newState == InventoryState.SHIPS)
			{
				Iterator<ShipTemplate> templates = this.mDataStore.getShipTemplates();

				while (templates.hasNext())
				{
					ShipTemplate template = templates.next();

					// Only templates whose class is exactly PlayerShipHull are listed, not
					// subclasses; the cast to IShopItem needs the hull to implement that
					// interface.
					if (template.getClass() == PlayerShipHull.class && ((PlayerShipHull) template).Money != -1)
					{
						mListItems.add(new ShopItemView(this, (IShopItem) template, ItemSlotType.SHIPHULL));
					}
				}
			}
			else
			{
				ArrayList<ShipItemTemplate> items = this.mDataStore.getShipItemTemplates();

				for (int i = 0; i < items.size();i++)
				{
					final ShipItemTemplate itemTemp = items.get(i);
					ItemSlotType type;
					// The slot type is chosen by exact class match, so a subclass of any template
					// below falls through to MISC_ITEM; drones, bombs and heals all share USABLE.
					Class<?> c = itemTemp.getClass(); 

					if(c ==  ShieldTemplate.class)
					{
						type = ItemSlotType.SHIELD;
					}
					else if(c ==  ShieldBoostTemplate.class)
					{
						type = ItemSlotType.SHIELDBOOST;
					}
					else if(c ==  ShieldRegenBoostTemplate.class)
					{
						type = ItemSlotType.SHIELDREGENBOOST;
					}
					else if(c ==  ArmourTemplate.class)
					{
						type = ItemSlotType.ARMOUR;
					}
					else if(c ==  DroneTemplate.class)
					{
						type = ItemSlotType.USABLE;
					}
					else if (c ==  BombTemplate.class)
					{
						type = ItemSlotType.USABLE;
					}
					else if (c ==  HealTemplate.class)
					{
						type = ItemSlotType.USABLE;
					}
					else if (c == AIChipTemplate.class)
					{
						// AI chips are listed only when AICHIPS_ENABLED is set; otherwise the item
						// is skipped before the filter below.
						if (AICHIPS_ENABLED)
						{
							type = ItemSlotType.AICHIP;
						}
						else
						{
							// We don't want any other items added at this point. Just continue
							continue;
						}						
					}
					else
					{
						type = ItemSlotType.MISC_ITEM;
					}

					// Keeps only items whose slot type belongs to the tab being shown, and only
					// those that are for sale.
					if (ItemSlotType.forInventoryState(newState, type) && itemTemp.Money != -1)
					{
						mListItems.add(new ShopItemView(this, itemTemp, type));
					}	
				}
			}

			// Rows are built first so the adapter finds them when the list redraws.
			rebuildListView();
			
			this.adapter.notifyDataSetChanged();
		}
	}

	private void rebuildListView() {

		// Add the views to the array list adapter
		for (int position = 0; position < mListItems.size(); position++)
		{
			LayoutInflater inflater = getLayoutInflater();
			
			// attachToRoot is false: the row takes its layout params from the list, but the
			// adapter adds it, not this call.
			ShopRow row = (ShopRow) inflater.inflate(R.layout.shoprow, mShopView, false);
			// A long press on the row starts a drag to buy; the touch listener passes events to
			// the inherited gesture listener.
			ShopDragDropListener listen = new ShopDragDropListener(null);
			row.setOnLongClickListener(listen);
			
			row.setOnTouchListener(this.mGestureListener);
			
			TextView creditlabel = (TextView) row.findViewById(R.id.shopitemcost);
			row.ItemView = mListItems.get(position);
			creditlabel.setTypeface(mFont);
			creditlabel.setTextSize(12);
			creditlabel.setTextColor(Color.YELLOW);
			final String money = Misc.stringifyMoney(mListItems.get(position).Template.getMoneyCost());
			creditlabel.setText(money);

			ImageView image = (ImageView) row.findViewById(R.id.shopicon);
			TextView itemlabel = (TextView) row.findViewById(R.id.shopitemname);
			itemlabel.setTypeface(mFont);
			itemlabel.setTextSize(12);
			itemlabel.setTextColor(Color.GREEN);
			final String name = mListItems.get(position).Name;
			
			// Weapon rows get a second line naming the weapon class, so a light weapon shows its
			// name and then "(Light Weapon)"; any other slot type on this tab throws.
			if (mInvState == InventoryState.WEAPON)
			{
				final StringBuilder sb = new StringBuilder();
				sb.append(Misc.formatString(name));
				sb.append("\n(");
				
				switch (row.ItemView.ItemType)
				{
					case HEAVY_WEAP:
						sb.append("Heavy Weapon)");
						break;
					case MEDIUM_WEAP:
						sb.append("Medium Weapon)");
						break;
					case LIGHT_WEAP:
						sb.append("Light Weapon)");
						break;
					default:
						throw new RuntimeException("Invalid Weapon for shop");
				}
				
				itemlabel.setText(sb.toString());
			}
			else
			{
				itemlabel.setText(Misc.formatString(name));
			}

			if (row.ItemView.ItemType == ItemSlotType.SHIPHULL) {
				final StringBuilder sb = new StringBuilder();
				sb.append("editor_");
				// Hull images are named after the part of the name before "_mark": a hull named
				// "scout_mark2" loads "editor_scout". A name without "_mark" makes substring
				// throw.
				sb.append(name.substring(0, name.indexOf("_mark")));

				final BitmapFactory.Options options = new BitmapFactory.Options();
				// inPurgeable lets the decoder free the pixel memory under pressure on older
				// Android versions.
				options.inPurgeable = true;

				final Bitmap bit = BitmapFactory.decodeResource(getResources(),
						Misc.getResourceId(R.drawable.class, sb.toString()), options);

				final Matrix rotation = new Matrix();
				// The hull image is drawn rotated by 180 degrees into a new bitmap.
				rotation.preRotate(180);

				final BitmapDrawable d = new BitmapDrawable(Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), rotation,
				         false));
				image.setImageDrawable(d);
			}
			else
			{
				image.setImageResource(Misc.getResourceId(R.drawable.class, Misc.formatStringForBitmapLoading(name)));
			}
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
			params.width = Math.round(SettingsMisc.getItemWidth(row.getItemType(), getResources()));
			params.height = Math.round(SettingsMisc.getItemHeight(row.getItemType(), getResources()));
			image.setScaleType(ImageView.ScaleType.FIT_START);
			// Row height is 1.1 times the item height, so items 60 px tall give rows 66 px tall.
			row.getLayoutParams().height = (int) (SettingsMisc.getItemHeight(row.getItemType(), getResources()) * 1.1f);
	
			mViews.add(row);
		}

	}	

	@Override
	protected void animateShipSlots() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{		
		// While a drag is active, this handler takes move and release events before the views do.
		if (mDraggedElement != null)
		{
			switch (ev.getAction())
			{
				case MotionEvent.ACTION_MOVE:
					FrameLayout.LayoutParams par = (FrameLayout.LayoutParams)mDraggedElement.getLayoutParams();
					// For whatever reason adjusting the X by half the width and the Y by twice the height creates 
					// relatively good positions for the *fingers* which are several times larger than a mouse pointer... 
					par.topMargin = Math.round((ev.getRawY()) - (mDraggedElement.getHeight()*2));
					par.leftMargin = Math.round((ev.getRawX()) - (mDraggedElement.getWidth()*0.5f));

					// For example, a 40x20 element under a finger at raw (300, 500) gets
					// leftMargin 300 - 20 = 280 and topMargin 500 - 40 = 460.
					mDraggedElement.setLayoutParams(par);

					return true;
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
					((FrameLayout)this.findViewById(R.id.OverallLayout)).removeView(mDraggedElement);					

					// A drag from the shop buys only when released below the top edge of the
					// inventory scroll area; a drag from the inventory sells only when released
					// over the shop list. Anywhere else the item is just dropped.
					if (fromShop)
					{
						int[] location = new int[2];
						this.findViewById(R.id.DragDropInventoryScroll).getLocationOnScreen(location);

						int viewY = location[1];

						if (ev.getRawY() > viewY)
						{
							buyItem(mDraggedElement);
						}
					}
					else if (isPointInsideView(ev.getRawX(), ev.getRawY(), this.mShopView, true))
					{
						sellItem(mDraggedElement);
					}

					// Clears the drag and consumes the release.
					return noLongerAnyDraggedElement();
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	private void sellItem(final InventoryItemView item)
	{
		final int soldamount;

		// Cost 60000 sells for 60000*4/5 = 48000, and cost 1000 sells for 500; integer division
		// drops remainders, so 101 sells for 50.
		if (item.Cost > 50000)
		{
			// Take 20% off the sale price of any very expensive items.
			soldamount = (item.Cost * 4) / 5;
		}
		else
		{
			soldamount = item.Cost/2;
		}

		StringBuilder sb = new StringBuilder(Misc.formatString(item.Name));
		sb.append(" sold for ");
		sb.append(soldamount);
		
		showNewToast(sb.toString());

		// Passes -1 here versus 1 in buyItem, with the sale amount rather than the item's cost.
		modifyInventory(item, soldamount, -1);
		addCredits(soldamount);
	}

	private void buyItem(final InventoryItemView item)
	{
		StringBuilder sb = new StringBuilder(Misc.formatString(item.Name));
		sb.append(" bought for ");
		sb.append(item.Cost);
		
		showNewToast(sb.toString());
		

		// No credit check here: a double tap checks first, and a drag is refused at its start when
		// credits are short.
		modifyInventory(item, item.Cost, 1);
		this.addCredits(-item.Cost);
	}

	private void addCredits(final int amount)
	{
		long credits = this.getCredits();
		credits += amount;

		// You have unlimited money if this flag is set.
		if (UNLIMITED_CREDITS == false && credits > 100000)
		{
			// Caps the balance at 100000, so 95000 plus a 10000 sale gives 100000.
			credits = 100000;
		}

		final String s = Misc.stringifyMoney(credits);
		// Only the view text changes here; saveState persists the balance later.
		this.creditsView.setText("Credits: " + s);

		this.creditsView.invalidate();
	}

	private long getCredits()
	{
		// Reads the balance back from the counter text: in "Credits: 12,500" the commas between
		// digits are removed, giving "Credits: 12500", and the text after the first space,
		// "12500", is parsed.
		String s = (String) this.creditsView.getText();
		String regex ="(?<=[\\d])(,)(?=[\\d])";
		Pattern p = Pattern.compile(regex);
		s = p.matcher(s).replaceAll("");
		
		int firstspace = s.indexOf(' ');
		final String x = s.substring(firstspace+1);

		// An empty remainder counts as 0; anything that is not a plain integer makes Long.valueOf
		// throw NumberFormatException.
		return x != null && x.length() > 0 ? Long.valueOf(x) : 0;
	}
	
	private boolean noLongerAnyDraggedElement()
	{
		// Returns true so dispatchTouchEvent can report the release as consumed.
		this.mDraggedElement = null;

		return true;
	}

	@Override
	protected void postLongClick()
	{
		// Long-press drags default to selling; ShopDragDropListener.onLongClick sets fromShop to
		// true after its super call when it started the drag.
		this.fromShop = false;
	}

	private void showNewToast(String text)
	{
		// One Toast is reused so a new message replaces the one on screen.
		if (mLastToast != null)
		{
			mLastToast.setText(text);
			mLastToast.setDuration(500);
			mLastToast.show();
		}
		else
		{
			mLastToast = Toast.makeText(getApplicationContext(), text, 500);
		}

		mLastToast.show();
	}

	@Override
	protected void postDoubleTap(MotionEvent e)
	{
		// Check if the item was from the shop.
		{
			// Shop rows are checked first, then inventory items; the first view under the tap
			// decides, and a tap that hits neither does nothing. getChildCount covers only the
			// rows the list currently holds as children.
			for (int i = 0; i < mShopView.getChildCount(); i++)
			{
				ShopRow view = (ShopRow) mShopView.getChildAt(i);

				if (view != null)
				{
					if (isPointInsideView(e.getRawX(), e.getRawY(), view, true) == true)
					{
						// Buys only if the price does not exceed the balance, so a 500 price with
						// 500 credits succeeds.
						if (view.ItemView.Template.getMoneyCost() <= this.getCredits())
						{
							InventoryItemView v = new InventoryItemView(this, view.ItemView, false);
							buyItem(v);
						}
						else
						{
							showNewToast("Insufficient Credits to buy item");
						}

						return;
					}
				}
			}
			
			for (int i = 0; i < mInvDragDropInventory.getChildCount(); i++)
			{
				InventoryItemView view = (InventoryItemView) mInvDragDropInventory.getChildAt(i);

				if (view != null)
				{
					if (isPointInsideView(e.getRawX(), e.getRawY(), view, true) == true)
					{
						// Selling needs no check; any inventory item under the tap is sold.
						sellItem(view);

						return;
					}
				}
			}
		}
	}
	
	/**
	 * Long-press listener for shop rows, created with a null slot.
	 */
	protected class ShopDragDropListener extends InventoryDragDropListener {

		public ShopDragDropListener(Object slot) {
			super(slot);
		}

		@Override
		public boolean onLongClick(View v)
		{
			// Credits are checked only when no drag is in progress; a refused drag still returns
			// true, which consumes the long press.
			boolean dragStarted = false;

			final ShopItemView item = ((ShopRow) v).ItemView;
			if (mDraggedElement == null)
			{
				dragStarted = true;
				if (getCredits() < item.Template.getMoneyCost())
				{
					showNewToast("Insufficient Credits to buy item");
					return true;
				}
			}
			// The row's item is wrapped in an InventoryItemView so the inherited drag handling
			// gets the same view type it uses for inventory items.
			InventoryItemView view = new InventoryItemView(Shop.this, item, false);
			boolean onLongClick = super.onLongClick(view); 
			
			if(dragStarted)
			{
				Shop.this.fromShop = true;
			}
			
			return onLongClick;
		}
	}

	/**
	 * Prompt and button texts this screen supplies to the superclass.
	 */
	@Override
	protected String getMessage() {
		return "Happy with your Ship shopping?";
	}
	
	@Override
	protected String getYes() {
		return "Yes, thanks";
	}
	
	@Override
	protected String getNo() {
		return "Change it all back";
	}
	
	@Override
	protected String getCancel() {
		return "Double Checking...";
	}

	/**
	 * The parser fills the same mDataStore that rebuildInventoryView takes its templates from.
	 */
	@Override
	protected void initXmlParser()
	{
		this.mXmlParser = new XmlParser(this, super.getResources(), this.mDataStore, true, true);
	}
	
}
