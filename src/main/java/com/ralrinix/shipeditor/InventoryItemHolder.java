/*
 * A frame on the editor board that stands for one ship slot and shows at most one item view.
 * replaceView clears the frame, adds the new item, wires its drag and double-tap listeners and
 * centres its image in the slot area. It returns the previous view so the caller can decide what
 * to do with it.
 */
package com.ralrinix.shipeditor;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ralrinix.items.ItemSlotType;
import com.ralrinix.items.ShipItemTemplate;
import com.ralrinix.settings.SettingsMisc;
import com.ralrinix.ship.ItemSlot;

public class InventoryItemHolder extends FrameLayout
{
	public final ItemSlotType ItemType;
	public final int Id;
    public final int DesignId;
	public InventoryItemView View;
	
	public InventoryItemHolder(Context context, ItemSlot<ShipItemTemplate> item, int id, int designId) {
		super(context);
		ItemType = item.getSlotType();
		Id = id;
        DesignId = designId;
		View = null;
		// A half-transparent white backdrop until a caller sets a slot colour.
		super.setBackgroundColor(0x80FFFFFF);
	}
	
	public InventoryItemView replaceView(InventoryItemView view, InventoryActivity.InventoryDragDropListener listener, OnTouchListener doubleTapListener) {
		super.removeAllViews();
		
		InventoryItemView oldView = View;
		
		View = view;
		if (view != null) {
            View.setOnLongClickListener(listener);
            View.setOnTouchListener(doubleTapListener);
            super.addView(View);
            View.bringToFront();

            LayoutParams par = (FrameLayout.LayoutParams) View.getLayoutParams();
            if (par != null) {

                // Margins centre the image in the slot: a 64-high slot with a 48-high image gets a
                // top margin of (64 - 48) / 2 = 8.
                par.topMargin = (SettingsMisc.getItemHeight(ItemType, this.getResources()) -
                        View.getImageHeight()) / 2;
                par.leftMargin = (SettingsMisc.getItemWidth(ItemType, this.getResources()) -
                        View.getImageWidth()) / 2;
                par.gravity = Gravity.TOP;
                View.setLayoutParams(par);
				View.invalidate();
            }
        }
		
		return oldView;
	}
}
