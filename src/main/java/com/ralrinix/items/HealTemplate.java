/*
 * Usable repair item. Use reads the heal figures from the owning ship's current usable action.
 * Only when the ship lacks hitpoints or shield that the item actually restores does it spend one
 * use, apply an immediate and an over-time heal scaled by SpecialBoost, and play its sound.
 */
package com.ralrinix.items;

import com.ralrinix.levels.Level;
import com.ralrinix.ship.PlayerShip;

public class HealTemplate extends UsableItemTemplate {	
	public final float Armour;
	public final float Shield;
	
	public final int ArmourOverTime;
	public final int ShieldOverTime;
	public final int Time;
	
	public HealTemplate(int id, String name, int weight, int uses, float armourpercent, float shieldpercent,
			int armourovertime, int shieldovertime, int time, int soundid, int cost, String description) {
		super(id, name, soundid, weight, cost, uses, description);
		
		Armour = armourpercent;
		Shield = shieldpercent;
		ArmourOverTime = armourovertime;
		ShieldOverTime = shieldovertime;
		Time = time;
	}
	
	@Override
	public ItemSlotType getType() {
		return ItemSlotType.USABLE;
	}
	
	@Override
	public void Use(Level level, PlayerShip playership, float x, float y) {
		// The figures come from the owning ship's usable action, not from this instance, so that
		// action must be a HealTemplate or the cast throws ClassCastException.
		HealTemplate heal = (HealTemplate)level.mOwningPlayerShip.mUsableAction;
		
		float damageboost = level.mDataStore.PlayerBonuses.SpecialBoost;
		
		// A use is spent only when it helps: at full hitpoints and half shield, an item with
		// Armour 0.3 and Shield 0 is refused.
		if ((playership.PercentageHitpoints < 1 && heal.Armour > 0) ||
				(playership.PercentageShield < 1 && heal.Shield > 0)) {
			
			playership.mUsableUsesLeft--;
			// Boost scales the percentages and the over-time amounts, truncated to int, but not
			// Time: boost 1.5 turns ArmourOverTime 30 into 45.
			level.mOwningPlayerShip.heal(heal.Armour * damageboost, heal.Shield * damageboost,
					(int)(heal.ArmourOverTime * damageboost), (int)(heal.ShieldOverTime * damageboost), heal.Time);
			level.mDataStore.playSound(SampleId, -200, playership);
		}
	}
}
