/*
 * A hull that can be bought in the shop. It extends the shared ship template with energy, weight,
 * item slots, a price, a speed and a description. The shop-item methods just expose Id, Name and
 * Money. PlayerShipDesign reads mItemSlots directly to build empty slots when a design has no
 * items.
 */
package com.ralrinix.ship;

import android.graphics.RectF;

import com.ralrinix.Point;
import com.ralrinix.SpriteAnimationTemplate;
import com.ralrinix.items.ItemSlotType;
import com.ralrinix.items.ShipItemTemplate;
import com.ralrinix.items.WeaponTemplate;
import com.ralrinix.shop.IShopItem;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerShipHull extends ShipTemplate implements IShopItem {

	public final int Id;
	// Attributes
	protected int mWeight;
	protected int mMaxEnergy;
	protected float mEnergyRegen;

	// Component slots
	protected ItemSlot<ShipItemTemplate>[] mItemSlots;

	// Misc
	public final int Money;
	public final float MovementSpeed;
	public final String Description;

	public int getWeight() {
		return mWeight;
	}

	public int getMaxEnergy() {
		return mMaxEnergy;
	}

	public float getEnergyRegen() {
		return mEnergyRegen;
	}

	public ItemSlot<ShipItemTemplate> getItemSlot(int index) {
		return mItemSlots[index];
	}

	public int getItemSlotCount() {
		return mItemSlots.length;
	}

	/**
	 * Counts matching slots in both the item slots and the inherited weapon slots, so two item
	 * slots and one weapon slot of a type give 3.
	 */
	public int getItemSlotCount(ItemSlotType type) {
		int count = 0;
		for (int i = 0; i < mItemSlots.length; i++) {
			if (mItemSlots[i].getSlotType() == type) {
				count += 1;
			}
		}
		for (int i = 0; i < mWeaponSlots.length; i++) {
			if (mWeaponSlots[i].getSlotType() == type) {
				count += 1;
			}
		}
		return count;
	}

	@Override
	public ShipStats getShipStats() {
		// A hull reports null stats, unlike a design's all-zero stats, so callers must handle
		// null.
		return null;
	}

	@Override
	public int getMoneyCost() {
		return Money;
	}

	@Override
	public String getName() {
		// Name is inherited from ShipTemplate and is not set in this class.
		return Name;
	}

	@Override
	public int getId() {
		return Id;
	}

	/**
	 * 
	 * @param id Each hull must be given an id (for shop purposes).
	 */
	public PlayerShipHull(int id, String name, HullType hullType, int money, int hp, float armour, int energyMax, float energyRegen, int weight,
			float movementSpeed, float shieldexpand, ShapeComponentTemplate[] shape,
			HashMap<ShipAnimationType, ArrayList<ShapeComponentAnimationTemplate>> shapeAnimation, RectF boundingbox, Point centre,
			ItemSlot<ShipItemTemplate>[] itemSlots, ItemSlot<WeaponTemplate>[] weaponSlots, HashMap<ShipAnimationType, SpriteAnimationTemplate> animations, boolean faceFlyingDirection, String description) {

		// A shieldexpand of -1 means the default expansion of 1.0. The ship type is always PLAYER
		// for hulls.
		super(name, hullType, hp, armour, 0, shape, shapeAnimation, boundingbox, centre, weaponSlots, animations, ShipType.PLAYER, shieldexpand == -1 ? 1.0f : shieldexpand,faceFlyingDirection);
		
		Id = id;

		// The slot array is kept by reference, not copied.
		mItemSlots = itemSlots;
		mWeight = weight;
		mMaxEnergy = energyMax;
		mEnergyRegen = energyRegen;
		Money = money;
		MovementSpeed = movementSpeed;
		Description = description;
	}

}
