/*
 * An immutable summary of a ship's numbers: damage per second, hull damage reduction and shield
 * regen as doubles, plus hull and shield as whole values. All are fixed when the object is
 * constructed.
 */
package com.ralrinix.ship;

public class ShipStats {
	
	public final double DPS;
	public final double HullDamageReduction;
	public final double ShieldRegen;
	public final int Hull;
	public final int Shield;

	public ShipStats(double DPS, double hullDamageReduction, double shieldRegen, int hull, int shield) {
		this.DPS = DPS;
		HullDamageReduction = hullDamageReduction;
		ShieldRegen = shieldRegen;
		Hull = hull;
		Shield = shield;
	}

}
