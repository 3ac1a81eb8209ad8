/*
 * Lets the player fit ships from inventory: a ViewPager shows one BoardFragment per ship slot, and
 * items or hulls move between the inventory and slot holders by drag-and-drop or double tap. Each
 * move adjusts inventory counts through modifyInventory and copies the slot's item id into the
 * in-memory ShipEditorDesign array through updateDesignCache. Designs are read from storage per
 * page on first use in getDesign and written back, with their edited names, in saveShips. The slot
 * count comes from an async task, so mDesigns, the adapter and the pager stay null until its
 * onPostExecute runs.
 */
package com.ralrinix.shipeditor;

import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralrinix.Misc;
import com.ralrinix.R;
import com.ralrinix.items.ItemSlotType;
import com.ralrinix.ship.PlayerShipDesign;
import com.ralrinix.ship.PlayerShipHull;
import com.ralrinix.xml.XmlParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import android.support.v13.app.FragmentPagerAdapter;

public class ShipEditor extends InventoryActivity
{
	public  int                             mNumSlots;
	private ShipEditorDesign[]              mDesigns;
	/**
	 * Per page, true once getDesign has read that page's design from storage; later calls use
	 * mDesigns instead, so unsaved edits are not overwritten.
	 */
	private boolean[]                       mDesignLoaded;
	/**
	 * Slot holders of every loaded page share this list and are told apart by their DesignId,
	 * which is the page position.
	 */
	ArrayList<InventoryItemHolder>          mSlotViews;
	HashMap<Integer, ShipEditText>          mSlotEditTextViews;

	ScrollPagerAdapter                      mScrollAdapter;
	DetailOnPageChangeListener              mScrollPagePosition;
	private ViewPager                       mScrollPager;
	private Animation                       mFadeOut, mFadeIn;
	/**
	 * Handles the confirmation dialog for a hull drop, either placing a hull from inventory onto
	 * the current page or sending the current page's ship back to inventory. The held view is
	 * captured at construction because the drag state is cleared before the user answers.
	 */
	protected class MoveShipDialogListener implements DialogInterface.OnClickListener
	{
		private InventoryItemView mHeldItem;
		private final boolean mReplacingship;

		public MoveShipDialogListener(final InventoryItemView heldItem, final boolean replacingship)
		{
			mHeldItem = heldItem;
			mReplacingship = replacingship;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
				case DialogInterface.BUTTON_POSITIVE:
				{
					mSomethingHasChanged = true;
					if(mReplacingship)
					{
						// Remove the ships equipment and store back into inventory
						final int position = mScrollPagePosition.getCurrentPage();
						// Empties the page first, returning its equipment and old hull to
						// inventory and dropping its holders, so no items are lost when the new
						// design replaces it.
						returnShipSlot(position);

						final PlayerShipHull hull = mXmlParser.parsePlayerShipHull(mHeldItem.ItemId);
						// Takes one of the held hull from inventory. The new design starts with
						// slot arrays sized by the hull's weapon and item slot counts, every slot
						// empty (-1).
						modifyInventory(mHeldItem.ItemId, mHeldItem.Name, -1, ItemSlotType.SHIPHULL, -1);

						final String s = com.ralrinix.Misc.formatString(mHeldItem.Name);
						final int[] weaponSlots = new int[hull.getWeaponSlotCount()];
						final int[] itemSlots = new int[hull.getItemSlotCount()];
						Arrays.fill(weaponSlots, -1);
						Arrays.fill(itemSlots, -1);
						// If this page was already loaded, getDesign returns this in-memory design
						// from now on, because the loaded flag is left set.
						mDesigns[position] = new ShipEditorDesign(mHeldItem.ItemId, s + " Design", weaponSlots, itemSlots);

						// Load the board fragment with the new ship
						BoardFragment bf = (BoardFragment)mScrollAdapter.getItem(position);
						// The adapter caches its fragments, so this is the page's own fragment,
						// restarted to rebuild its slots from the new design.
						bf.onStart();
						mScrollAdapter.notifyDataSetChanged();
					}
					else
					{
						final int position = mScrollPagePosition.getCurrentPage();
						returnShipSlot(position);
						// A null design marks the slot as having no ship; saveShips still writes
						// it for this position.
						mDesigns[position] = null;
						final BoardFragment bf = (BoardFragment)mScrollAdapter.getItem(position);
						bf.onStart();
						mScrollAdapter.notifyDataSetChanged();
					}
				}
				break;
				case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Setup the async task to populate the slots
		mPostCreateTask = new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
		    	// Runs off the UI thread, so it only fetches the count; the views are built in
		    	// onPostExecute.
		    	mNumSlots = dh.getNumShipSlots(mUser);
				return null;
			}

			@Override
			protected void onPostExecute(String result)
			{
				mDesigns = new ShipEditorDesign[mNumSlots];
				mDesignLoaded = new boolean[mNumSlots];

				mScrollAdapter = new ScrollPagerAdapter(getSupportFragmentManager(), mNumSlots);
				mScrollPager = (ViewPager)findViewById(R.id.ShipScrollPager);
		    	mScrollPager.setAdapter(mScrollAdapter);

		    	mScrollPagePosition = new DetailOnPageChangeListener();
		    	mScrollPager.setOnPageChangeListener(mScrollPagePosition);
			}
		};

		// The task is assigned before the superclass runs, so it exists by the time super.onCreate
		// executes.
		super.onCreate(savedInstanceState);

		mSlotViews = new ArrayList<InventoryItemHolder>();
		mSlotEditTextViews = new HashMap<Integer, ShipEditText>();

		mFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_animation);
		mFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_animation);

		mBotAnimShow = AnimationUtils.loadAnimation(this, R.anim.bottom_popup_show);
		mBotAnimHide = AnimationUtils.loadAnimation(this, R.anim.bottom_popup_hide);
	}

	/**
	 * Returns a drag-and-drop listener for the given holder view.
	 */
	protected InventoryDragDropListener newListener(Object holderView)
	{
		return new InventoryDragDropListener(holderView);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Touches are handled here only while a dragged copy floats over the layout; otherwise
		// normal dispatch applies.
		if(mDraggedElement != null)
		{
			switch(ev.getAction()) {

				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_UP:
					final FrameLayout overallFrame = (FrameLayout)findViewById(R.id.OverallLayout);
					overallFrame.removeView(mDraggedElement);
					if(mDraggedElement.ItemType != ItemSlotType.SHIPHULL)
					{
						// Null when the drag started in the inventory; otherwise the slot the item
						// was lifted from.
						InventoryItemHolder draggedHolder = (InventoryItemHolder)mDraggedElementHolder;
						int position = mScrollPagePosition.getCurrentPage();

						for(int i=0; i < mSlotViews.size(); i++)
						{
							final InventoryItemHolder holder = mSlotViews.get(i);
							// Only holders on the page being shown can take the drop, since
							// holders of other loaded pages share the list.
							if(isPointInsideView(ev.getRawX(), ev.getRawY(), holder, false) && holder.DesignId == position)
							{
								// Check the two slots are compatible
								if(ItemSlotType.fitsIntoSlot(holder.ItemType, mDraggedElement.ItemType))
								{
									mSomethingHasChanged = true;
									InventoryDragDropListener listen = new InventoryDragDropListener(holder);

									// From inventory: any item the slot held goes back to
									// inventory, and one of the dragged item is taken out of it.
									if(draggedHolder == null)
									{
										final InventoryItemView oldItem = holder.replaceView(mDraggedElement, listen, mGestureListener);

										mDraggedElement.setBackgroundDrawable(null);

										if(oldItem != null)
											modifyInventory(oldItem, oldItem.Cost, 1);
										else
											modifyInventory(oldItem, -1, 1);

										modifyInventory(mDraggedElement, mDraggedElement.Cost, -1);

										updateDesignCache(holder);

										holder.postInvalidate();

									}
									else if(draggedHolder == holder)
									{
										// Dropped back on its own slot, so nothing changes.
										return noLongerAnyDraggedElement();
									}
									else
									{
										// Slot to slot: the source is emptied, and any item in the
										// target goes back to inventory.
										draggedHolder.replaceView(null, null, null);

										final InventoryItemView oldItem = holder.replaceView(mDraggedElement, listen, mGestureListener);

										if(oldItem != null)
											modifyInventory(oldItem, oldItem.Cost, 1);

										updateDesignCache(holder);
										updateDesignCache(draggedHolder);

										draggedHolder.invalidate();
									}

									// Stops at the first matching slot, so one drop fills at most
									// one holder.
									break;
								}
							}
						}

						// The source still holds a child only if no move above emptied it, meaning
						// the drop missed every compatible slot; the item goes back to inventory.
						if(draggedHolder != null && draggedHolder.getChildCount() > 0)
						{
							draggedHolder.replaceView(null, null, null);
							modifyInventory(mDraggedElement, mDraggedElement.Cost, 1);

							updateDesignCache(draggedHolder);

							draggedHolder.invalidate();
						}
					}
					else
					{
						// Hulls take no slot: one dragged from inventory onto the pager asks to
						// replace the current ship, and one dragged from a page onto the inventory
						// asks to remove it.
						if(mDraggedElementHolder == null && isPointInsideView(ev.getRawX(), ev.getRawY(), mScrollPager, true))
						{
							// Show AlertDialog to make sure they want to do this
							MoveShipDialogListener dialogClickListener = new MoveShipDialogListener(mDraggedElement, true);
							final AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage("Are you sure you want to move the ship into this slot?")
									.setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
						}
						else if(mDraggedElementHolder != null && isPointInsideView(ev.getRawX(), ev.getRawY(), findViewById(R.id.InventoryLayout), true))
						{
							// Show AlertDialog to make sure they want to do this
							MoveShipDialogListener dialogClickListener = new MoveShipDialogListener(mDraggedElement, false);
							final AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage("Are you sure you want to remove this ship design and put into your inventory?")
									.setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
						}
					}

					// Returns true so the up event goes no further, even when no slot accepted the
					// drop.
					return noLongerAnyDraggedElement();

				case MotionEvent.ACTION_MOVE:
					final FrameLayout.LayoutParams par = (FrameLayout.LayoutParams)mDraggedElement.getLayoutParams();

					// Keeps the dragged view above the finger: with rawY 500 and a height of 60,
					// its top sits at 380, two heights up, and it is centred horizontally on the
					// touch point.
					par.topMargin = Math.round(ev.getRawY() - mDraggedElement.getHeight() * 2);
					par.leftMargin = Math.round(ev.getRawX() - mDraggedElement.getWidth() * .5f);
					mDraggedElement.setLayoutParams(par);
					return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Writes the holder's item id into its design's weapon or item array at index holder.Id, or -1
	 * when empty. An empty holder picks the array by its own slot type, a filled one by the item's
	 * type. The page's design must be non-null.
	 */
	private void updateDesignCache(final InventoryItemHolder holder)
	{
		if(holder.View == null)
		{
			if(ItemSlotType.isWeapon(holder.ItemType))
				mDesigns[holder.DesignId].WeaponSlots[holder.Id] = -1;
			else
				mDesigns[holder.DesignId].Items[holder.Id] = -1;
		}
		else
		{
			if(ItemSlotType.isWeapon(holder.View.ItemType))
				mDesigns[holder.DesignId].WeaponSlots[holder.Id] = holder.View.ItemId;
			else
				mDesigns[holder.DesignId].Items[holder.Id] = holder.View.ItemId;
		}
	}

	// Reset things
	private boolean noLongerAnyDraggedElement()
	{
		mDraggedElementHolder=null;
		mDraggedElement=null;
		animateShipSlots();

		return true;
	}

	int getItemColour(ItemSlotType itemSlotType)
	{
		// Maps a slot type to its border drawable: weapons red, armour and shield types green,
		// usable blue, AI chips purple, anything else yellow.
		switch(itemSlotType)
		{
			case HEAVY_WEAP:
			case MEDIUM_WEAP:
			case LIGHT_WEAP:
				return R.drawable.border_red;
			case ARMOUR_OR_SHIELD:
			case ARMOUR:
			case SHIELD:
			case SHIELDBOOST:
			case SHIELDREGENBOOST:
				return R.drawable.border_green;
			case USABLE:
				return R.drawable.border_blue;
			case AICHIP:
				return R.drawable.border_purple;
			default:
				return R.drawable.border_yellow;
		}
	}

	public void ChangeUser(String newUser)
	{
	    SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor editor = app_preferences.edit();
	    editor.putString("user", newUser);
	    // commit writes the preference synchronously before returning.
	    editor.commit();
	}

	@Override
	protected void animateShipSlots()
	{
		for(int i=0; i < mSlotViews.size(); i++)
		{
			final InventoryItemHolder item = mSlotViews.get(i);
			// With no drag, every hidden slot fades back in; during a drag only the slots the item
			// fits into stay shown.
			if(mDraggedElement == null)
			{
				if(item.getVisibility() != View.VISIBLE)
				{
					item.setVisibility(View.VISIBLE);
					item.startAnimation(mFadeIn);
				}
			}
			else
			{
				if(ItemSlotType.fitsIntoSlot(item.ItemType, mDraggedElement.ItemType))
				{
					// Visibility is checked first so a slot already in the wanted state does not
					// replay its animation.
					if(item.getVisibility() != View.VISIBLE)
					{
						item.setVisibility(View.VISIBLE);
						item.startAnimation(mFadeIn);
					}
				}
				else
				{
					if(item.getVisibility() != View.INVISIBLE)
					{
						item.setVisibility(View.INVISIBLE);
						item.startAnimation(mFadeOut);
					}
				}
			}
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
		dh.updateInventory(mUser, mInv);
		saveShips();
	    // Tells Android backup that the app's data changed after both writes.
	    new BackupManager(getApplicationContext()).dataChanged();
	}

	@Override
    protected void onStop()
	{
        super.onStop();
    }

	private void saveShips()
	{
		// mDesigns is still null if the slot count has not arrived yet, and then nothing is saved.
		if(mDesigns != null)
		{
			// Name fields are keyed by slot id; a page with no design keeps no name.
			for(final ShipEditText et : mSlotEditTextViews.values())
			{
				if(mDesigns[et.SlotId] != null)
					mDesigns[et.SlotId].Name = et.getText().toString();
			}

			// Every slot is written, including empty ones, so a removed ship is cleared in storage
			// too.
			for(int i=0; i < mNumSlots; i++)
				dh.upsertShipDesign(mUser, i, Misc.SeraliseShipEditorDesign(mDesigns[i]));
		}
	}

	PlayerShipDesign getDesign(int position)
	{
		final PlayerShipDesign design;
		// Both branches convert the same cached entry; only the first call for a position reads
		// storage.
		if(!mDesignLoaded[position])
		{
			mDesigns[position] = Misc.DeseraliseShipEditorDesign(dh.getShipDesign(mUser, position));
			mDesignLoaded[position] = true;

			design = mXmlParser.convertToPlayerShipDesign(mDesigns[position]);
		}
		else
		{
			design = mXmlParser.convertToPlayerShipDesign(mDesigns[position]);
		}
		return design;
	}

	public class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener
	{
		/**
		 * Starts at 0, the first page, until the pager reports a selection.
		 */
		private int currentPage;

		@Override
		public void onPageSelected(int position)
		{
			currentPage = position;
		}

		public int getCurrentPage()
		{
			return currentPage;
		}
	}

	private void returnShipSlot(final int position)
	{
		// Go through mSlotViews
		for(int i=mSlotViews.size()-1; i >= 0; --i)
		{
			// The list is walked backwards so that remove(i) does not skip the next holder.
			final InventoryItemHolder slot = mSlotViews.get(i);

			if(slot.DesignId == position)
			{
				if(slot.View != null && slot.DesignId == position)
				{
					modifyInventory(slot.View, slot.View.Cost, 1);
				}

				mSlotViews.remove(i);
			}
		}

		// Return the hull to the inventory and clear the design
		if(mDesigns[position] != null)
		{
			// The page's hull goes back to inventory as one SHIPHULL item under its template's
			// name.
			modifyInventory(mDesigns[position].HullId, mDataStore.getShipTemplate(mDesigns[position].HullId).Name, -1, ItemSlotType.SHIPHULL, 1);
			mDesigns[position] = null;
		}

		// Drop the page's views from the slot lists
		mScrollAdapter.destroyItem(position);
	}

	class ScrollPagerAdapter extends FragmentPagerAdapter
	{
		private int mNumShipSlots;
		/**
		 * Fragments are kept per position so that getItem always returns the same instance, which
		 * the dialog handler and destroyItem depend on to reach a page's layout.
		 */
		Fragment[] fragments;

		public ScrollPagerAdapter(FragmentManager fm, int slots)
		{
			super(fm);
			mNumShipSlots = slots;
			fragments = new Fragment[slots];
		}

		@Override
		public int getCount()
		{
			return mNumShipSlots;
		}

		@Override
		public Fragment getItem(int position)
		{
			if(fragments[position] == null)
			{
				Fragment fragment = new BoardFragment(position, AICHIPS_ENABLED);
				Bundle args = new Bundle();
				// A page the system restores is rebuilt from these.
				args.putInt("position", position);
				args.putBoolean("displayAIChip", AICHIPS_ENABLED);
				fragment.setArguments(args);
				fragments[position] = fragment;
			}

			return fragments[position];
		}

		@Override
	    public void destroyItem(View collection, int position, Object view)
		{
	        ((ViewPager) collection).removeView((View) view);
	    }

		/**
		 * Drops a page's views from the editor's lookup lists. The name field is keyed by the
		 * page's position, and this relies on the slot container being the page layout's child 0.
		 */
		public void destroyItem(final int position)
		{
			final BoardFragment frag = (BoardFragment)getItem(position);

			final RelativeLayout frame = frag.mLayout;
			if(frame != null)
			{
				mSlotEditTextViews.remove(position);

				final RelativeLayout frameChild = (RelativeLayout)frame.getChildAt(0);
				if(frameChild != null)
				{
					for(int i=0; i < frameChild.getChildCount(); ++i)
						mSlotViews.remove(frameChild.getChildAt(i));
				}
			}
		}
	}

	@Override
	protected void postLongClick()
	{
		// DO NOTHING
	}

	@Override
	protected void postDoubleTap(MotionEvent e)
	{
		// If it was double tapped on an itemslot, move it to inventory
		for(int i=0; i < mSlotViews.size(); i++)
		{
			final InventoryItemHolder holder = mSlotViews.get(i);
			// A double tap on a filled slot sends its item back to inventory and empties the slot.
			if(holder != null && holder.View != null && isPointInsideView(e.getRawX(), e.getRawY(), holder, true))
			{
				modifyInventory(holder.View, holder.View.Cost, 1);
				holder.replaceView(null, null, null);
				updateDesignCache(holder);
				holder.postInvalidate();
				return;
			}
		}

		// If it was double tapped on the inventory layout, move it to a slot
		for(int i=0; i < mInvDragDropInventory.getChildCount(); i++)
		{
			final InventoryItemView view = (InventoryItemView)mInvDragDropInventory.getChildAt(i);
			if(view != null && isPointInsideView(e.getRawX(), e.getRawY(), view, true))
			{
				// Otherwise a double-tapped inventory item goes into the first empty compatible
				// slot of the current page, as a new view copied from it.
				final int designPosition = mScrollPagePosition.getCurrentPage();

				for(int j=0; j < mSlotViews.size(); j++)
				{
					final InventoryItemHolder holder = mSlotViews.get(j);
					if(holder != null && holder.View == null && holder.DesignId == designPosition)
					{
						if(ItemSlotType.fitsIntoSlot(holder.ItemType, view.ItemType))
						{
							InventoryDragDropListener listen = new InventoryDragDropListener(holder);
							holder.replaceView(new InventoryItemView(this, view.ItemId, view.Name, view.Cost, view.ItemType, false), listen, mGestureListener);
							modifyInventory(view, view.Cost, -1);
							updateDesignCache(holder);
							holder.postInvalidate();
							return;
						}
					}
				}

				// The tap is used up once it hits an inventory item, even if no slot on the page
				// can take it.
				return;
			}
		}
	}

	@Override
	protected String getMessage()
	{
		return "Are the ships configured to purge the Scourge?";
	}

	@Override
	protected String getYes()
	{
		return "Yes, ready";
	}

	@Override
	protected String getNo()
	{
		return "Change it all back";
	}

	@Override
	protected String getCancel()
	{
		return "Double Checking...";
	}

	@Override
	protected void initXmlParser()
	{
		mXmlParser = new XmlParser(this, getResources(), mDataStore, true, false);
	}

	Animation	mBotAnimHide;

	Animation	mBotAnimShow;

	boolean			inited				= false;

}
