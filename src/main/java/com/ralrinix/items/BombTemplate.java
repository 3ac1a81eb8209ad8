/*
 * Usable bomb item whose Use spends one charge, sets the level's explosion shake and flash alpha,
 * and hands boosted damage and the ProjectileKill flag to the grid's bombEnemy, then plays its
 * sound.
 */
package com.ralrinix.items;

import com.ralrinix.levels.Level;
import com.ralrinix.ship.PlayerShip;

public class BombTemplate extends UsableItemTemplate {	
	public final int Damage;
	public final float Shake;
	public final int FlashAlpha;
	public final boolean ProjectileKill;
	
	public BombTemplate(int id, String name, int weight, int uses, int damage, float shake,
			int flashalpha, int soundid, boolean projkill, int cost, String description) {
		super(id, name, soundid, weight, cost, uses, description);
		
		Damage = damage;
		Shake = shake;
		FlashAlpha = flashalpha;
		ProjectileKill = projkill;
	}

	@Override
	public ItemSlotType getType() {
		return ItemSlotType.USABLE;
	}

	@Override
	public void Use(Level level, PlayerShip playership, float x, float y) {
		playership.mUsableUsesLeft--;
		level.mExplosionShake = Shake;
		level.mExplosionLightAlpha = FlashAlpha;
		
		float damageboost = level.mDataStore.PlayerBonuses.SpecialBoost;
		
		
		// Boost applies before truncation: Damage 100 with SpecialBoost 1.25 sends 125. The
		// targeting side is level.mOwningPlayerShip, not the playership argument.
		level.mDataStore.mGrid.bombEnemy((int)(Damage * damageboost), level.mOwningPlayerShip, ProjectileKill);
		level.mDataStore.playSound(SampleId, -200, playership);
	}

}
