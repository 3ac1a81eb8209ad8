/*
 * Holds one shop entry: the id and name copied from its IShopItem at construction, the template
 * itself for the price, and the slot type the shop assigned. Its AdapterView methods do nothing,
 * so it serves only as a data holder typed as a view.
 */
package com.ralrinix.shop;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.ralrinix.items.ItemSlotType;

public class ShopItemView extends AdapterView<Adapter> {
	public final int ItemId;
	public final String Name;
	public final IShopItem Template;
	public final ItemSlotType ItemType;
	
	public ShopItemView(Context context, IShopItem template, ItemSlotType type)
	{
		super(context);
		this.ItemId = template.getId();
		this.Name = template.getName();
		this.Template = template;
		this.ItemType = type;
	}

	@Override
	public Adapter getAdapter() {
		return null;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setAdapter(Adapter adapter) {
	}

	@Override
	public void setSelection(int position) {
		// Can't implement			
	}

}
