/*
 * Lists the three powerups a pickup can give. fromInteger maps the stored integer Value of a
 * POWERUP pickup back to one of them, in declaration order.
 */
package com.ralrinix.pickupitems;

public enum PickupPowerupType {
	BONUS_TURRET,
	BONUS_GUN,
	BONUS_INVULNERABLE_SHIELD;
	/**
	 * The number of possible powerup types
	 */
	public static final int Length = 3;
	
	public static final int GUN1 = 1000;
	public static final int GUN2 = 1002;
	public static final int GUN3 = 1006;
	public static final int GUN4 = 1011;
	public static final int GUN5 = 1037;
	public static final int GUN6 = 1037;

	public static final int TUR1 = 1013;
	public static final int TUR2 = 1007;
	public static final int TUR3 = 1009;
	public static final int TUR4 = 1025;
	public static final int TUR5 = 1032;
	public static final int TUR6 = 1040;
	public static final int TUR7 = 1042;
	
	public static final int DIFFGUN1 = 5;
	public static final int DIFFGUN2 = 15;
	public static final int DIFFGUN3 = 40;
	public static final int DIFFGUN4 = 70;
	public static final int DIFFGUN5 = 130;
	
	public static final int DIFFTUR1 = 5;
	public static final int DIFFTUR2 = 20;
	public static final int DIFFTUR3 = 40;
	public static final int DIFFTUR4 = 70;
	public static final int DIFFTUR5 = 130;
	public static final int DIFFTUR6 = 200;
	
	public static PickupPowerupType fromInteger(int i){
		PickupPowerupType at = null;
		// The integers 0, 1 and 2 map to the constants in declaration order. Any other integer
		// returns null.
		switch(i){
		case 0:
		{
			at = BONUS_TURRET;
			break;
		}
		case 1:
		{
			at = BONUS_GUN;
			break;
		}
		case 2:{
			at = BONUS_INVULNERABLE_SHIELD;
			break;
		}
		}
		return at;
	}

}
