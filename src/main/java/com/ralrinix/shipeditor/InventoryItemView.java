/*
 * Shows one item as an image, with an optional count badge, for the editor and inventory screens.
 * Each constructor gathers name, id, type and cost from a different source: direct values, a
 * filled ship slot, a shop entry, or a stored inventory item whose name is looked up in DataStore.
 * All of them call setBitmap, which loads a hull image or a scaled item image from the name, and
 * make the count label only when asked. decreaseCount and increaseCount keep that label in step
 * with the count.
 */
package com.ralrinix.shipeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrinix.DataStore;
import com.ralrinix.Misc;
import com.ralrinix.R;
import com.ralrinix.items.ItemSlotType;
import com.ralrinix.items.ShipItemTemplate;
import com.ralrinix.settings.SettingsMisc;
import com.ralrinix.ship.ItemSlot;
import com.ralrinix.shop.ShopItemView;

public class InventoryItemView extends RelativeLayout implements IInventoryView{
	public final String Name;
	public final int ItemId;
	public final ItemSlotType ItemType;
	/**
	 * Starts at 1 except when built from an InventoryItem, which brings its own count.
	 */
	private int mCount;
	public final int Cost;
    /**
     * Null when the view was built without text.
     */
    private final TextView mTxtView;
    private final ImageView mImageView;
	
	public InventoryItemView(Context context, int itemId, String name, int cost, ItemSlotType type, boolean setText) {
		super(context);
		ItemId = itemId;
		Name = name;
		ItemType = type;
		mCount = 1;
		Cost = cost;
        mImageView = new ImageView(context);
        // setBitmap reads Name and ItemType, so it must run after both are assigned, as in every
        // constructor.
        setBitmap();
        if (setText)
            mTxtView = createTextView(context);
        else
            mTxtView = null;
	}
	
	public InventoryItemView(Context context, ItemSlot<ShipItemTemplate> item, boolean setText) {
		super(context);
		Name = item.getContents().Name;
		ItemId = item.getContents().Id;
        // The type comes from the fitted item rather than the slot, so image and size follow what
        // is fitted.
        if(item.getContents() != null)
            ItemType = item.getContents().getType();
        else
            ItemType = item.getSlotType();
		mCount = 1;
		Cost = item.getContents().Money;
        mImageView = new ImageView(context);
        setBitmap();
        if (setText)
            mTxtView = createTextView(context);
        else
            mTxtView = null;
	}
	
	public InventoryItemView(Context context, ShopItemView item, boolean setText) {
		super(context);
		Name = item.Name;
		ItemId = item.ItemId;
		mCount = 1;
		ItemType = item.ItemType;
        mImageView = new ImageView(context);
        setBitmap();
		Cost = item.Template.getMoneyCost();
        if (setText)
            mTxtView = createTextView(context);
        else
            mTxtView = null;
	
	}
	
	public InventoryItemView(Context context, InventoryItem item, boolean setText, DataStore ds) {
		super(context);
		ItemId = item.ItemId;
        // The name comes from the store matching the type: weapon types from weapon templates, the
        // hull from ship templates, the rest from item templates; any other type gets an empty
        // name.
        switch (item.ItemType) {
            case HEAVY_WEAP:
            case MEDIUM_WEAP:
            case LIGHT_WEAP:
                Name = ds.getWeaponTemplate(ItemId).Name;
                break;
            case ARMOUR:
            case SHIELD:
            case SHIELDBOOST:
            case ARMOUR_OR_SHIELD:
            case ANY_ITEM:
            case MISC_ITEM:
            case USABLE:
            case SHIELDREGENBOOST:
                Name = ds.getShipItemTemplate(ItemId).Name;
                break;
            case SHIPHULL:
                Name = ds.getShipTemplate(ItemId).Name;
                break;
            default:
                Name = "";
                break;
        }
		mCount = item.Count;
		ItemType = item.ItemType;
        mImageView = new ImageView(context);
        setBitmap();
		Cost = item.Cost;
        if (setText)
            mTxtView = createTextView(context);
        else
            mTxtView = null;
	}

    private TextView createTextView(Context context){
        TextView view = new TextView(context);
        view.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Lifts the badge off the bottom edge by one text height.
        params.bottomMargin = (int)view.getTextSize();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view.setLayoutParams(params);
        view.setTextColor(Color.WHITE);
        view.setText(String.valueOf(mCount));
        view.setTypeface(null, Typeface.BOLD);
        addView(view);
        return view;
    }

    private void setBitmap() {
        int w, h;
        setBackgroundColor(Color.TRANSPARENT);
        if(ItemType == ItemSlotType.SHIPHULL){
            // Hull names must contain "_mark", and the part before it picks the editor_ drawable,
            // so "scout_mark2" loads "editor_scout"; a name without it makes substring throw.
            String s = Name.substring(0, Name.indexOf("_mark"));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            Bitmap bit = BitmapFactory.decodeResource(
                    getResources(), Misc.getResourceId(R.drawable.class, "editor_" + s), options);
            Matrix rotation = new Matrix();
            // The hull bitmap is turned 180 degrees, matching the rotated slot positions the board
            // uses.
            rotation.preRotate(180);
            BitmapDrawable d = new BitmapDrawable(Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), rotation, false));
            mImageView.setBackgroundDrawable(d);
            // The hull image stretches to whatever size the view is given.
            mImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        else{
            // Other items decode at the slot size for their type, the same size getImageWidth and
            // getImageHeight report for centring in a holder.
            w = SettingsMisc.getItemWidth(ItemType, getResources());
            h = SettingsMisc.getItemHeight(ItemType, getResources());
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(w, h);

            int resid = Misc.getResourceId(R.drawable.class, Misc.formatStringForBitmapLoading(Name));
            mImageView.setImageBitmap(Misc.decodeBitmap(resid, getResources(), w, h));
            mImageView.setLayoutParams(rlParams);
        }
        addView(mImageView);
    }
	
	public int getImageWidth() {
		return SettingsMisc.getItemWidth(ItemType, getResources());
	}

    public int getImageHeight() {
        return SettingsMisc.getItemHeight(ItemType, getResources());
    }
	
	
	// Decreases count by 1 while it is above 1. Returns true if the count was already 1 or less and nothing was decreased
	public boolean decreaseCount() {
		if (mCount > 1) {
			mCount--;
            // Uses the count label, so only views built with setText true can change their count.
            mTxtView.setText(String.valueOf(mCount));
		} else {
			return true;
		}
		return false;
	}
	
	public void increaseCount() {
		// No upper bound; the label shows each new count.
		mCount++;
        mTxtView.setText(String.valueOf(mCount));
	}

	@Override
	public ItemSlotType getItemType() {
		return ItemType;
	}

	@Override
	public int getItemId() {
		return ItemId;
	}
}
