package com.ralrinix.pickupitems;

/**
 * For POWERUP, Value is a PickupPowerupType index.
 */
public enum PickupItemType {
	/**
	 * Gain Some Shield Amount
	 */
	SHIELD,
	/**
	 * Gain Some Health Amount
	 */
	HEALTH,
	/**
	 * Gain Some Money Amount
	 */
	MONEY,
	/**
	 * Gain A Powerup
	 */
	POWERUP,
	/**
	 * Gain A Usable Special
	 */
	USABLE
}
