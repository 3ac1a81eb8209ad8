/*
 * A list row layout that carries the ShopItemView it shows and answers IInventoryView queries from
 * it; ItemView must be set before getItemType or getItemId is called, since both read it directly.
 */
package com.ralrinix.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralrinix.items.ItemSlotType;
import com.ralrinix.shipeditor.IInventoryView;

public class ShopRow extends RelativeLayout implements IInventoryView {

	public ShopItemView ItemView;

	public ShopRow(Context context) {
		super(context);
	}
		
	public ShopRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ItemSlotType getItemType() {
		return ItemView.ItemType;
	}

	@Override
	public int getItemId() {
		return ItemView.ItemId;
	}
}
