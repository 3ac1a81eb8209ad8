/*
 * Base for every ship item description: holds the shared id, name, weight, price and description,
 * and answers the shop interface from them, while each subclass supplies its slot type.
 */
package com.ralrinix.items;

import com.ralrinix.shop.IShopItem;

public abstract class ShipItemTemplate implements IShopItem
{
	public final int Id;

	public final String Name;
	public final int Weight;
	public final int Money;
	public final String Description;
	
	protected ShipItemTemplate(int id, String name, int weight, int money, String description)
	{
		Id = id;
		Name = name;
		Weight = weight;
		Money = money;
		Description = description;
	}

	public abstract ItemSlotType getType();
	
	@Override
	public int getMoneyCost()
	{
		return Money;
	}
	
	@Override
	public String getName() 
	{
		return Name;
	}
	
	@Override
	public boolean equals(Object b)
	{
		// Two templates are equal whenever their ids match, whatever their other fields.
		return Id == ((ShipItemTemplate)b).Id;
	}
	
	@Override
	public int getId() {
		return Id;
	}
}
