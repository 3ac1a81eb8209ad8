/*
 * Holds one item of type T in a ship slot, together with its slot type, location, shape id, firing
 * pattern and delay. The constructor goes through reuse, so a pooled slot is refilled by the same
 * code as a new one. recycle drops only the location reference and keeps the rest.
 */
package com.ralrinix.ship;

import com.ralrinix.DataStore;
import com.ralrinix.Point;
import com.ralrinix.items.ItemSlotType;

public class ItemSlot<T> {

	public int mShapeId;
	public int mFiringPattern;
	public int mDelay;

	private T mContents;
	private ItemSlotType mType;
	private Point mLocation;

	public ItemSlot(T contents, ItemSlotType type, Point location,
			int shapeid, int firingpattern, int delay) {
		reuse(contents, type, location, shapeid, firingpattern, delay);
	}

	public T getContents() {
		return mContents;
	}

	public Point getLocation() {
		return mLocation;
	}

	public int getShapeId() {
		return mShapeId;
	}

	public int getFiringPattern() {
		return mFiringPattern;
	}

	public int getDelay() {
		return mDelay;
	}
	
	public ItemSlotType getSlotType(){
		return mType;
	}

	/**
	 * Empty means only that there are no contents; the other fields are kept.
	 */
	public boolean isEmpty() {
		return mContents == null;
	}

	public void setContents(T weapon) {
		mContents = weapon;
	}

	public void reuse(T contents, ItemSlotType type, Point location,
			int shapeid, int firingpattern, int delay) {
		mContents = contents;
		mType = type;
		mLocation = location;
		mShapeId = shapeid;
		// A negative delay is stored as 0, e.g. -5 becomes 0.
		mDelay = (delay >= 0 ? delay : 0);
		mFiringPattern = firingpattern;
	}

	public void recycle(DataStore datastore) {
		mLocation = null;
	}

}
