package com.ralrinix.items;

import com.ralrinix.grid.GameSpace;
import com.ralrinix.levels.Level;
import com.ralrinix.ship.PlayerShip;

public class TeleportTemplate extends UsableItemTemplate {
	public final int ExplosionRadius;
	public final int Damage; 
	
	public TeleportTemplate(int id, String name, int weight, int uses, int explosionradius, int damage, int sampleid, int money, String description)
	{
		super(id, name, sampleid, weight, money, uses, description);
		ExplosionRadius = explosionradius;
		Damage = damage;
	}

    @Override
    public ItemSlotType getType() {
        return ItemSlotType.USABLE;
    }

    /**
     * Moves the ship to the screen point, in game coordinates, and spends one use. A point near the ship is ignored and costs
     * no use. Uses left are not checked here.
     */
    @Override
	public void Use(Level currentlevel, PlayerShip ship, float x, float y)
	{
        if(isPointCloseToShip(ship, x, y))
            return;

        ship.mUsableUsesLeft--;
		ship.getLocation().x = GameSpace.ScreenXToGameCood(x);
		ship.getLocation().y = GameSpace.ScreenYToGameCood(y); 
	}
}
