/*
 * Base for items activated at a screen point, holding a use count and a sound sample id.
 * Subclasses implement Use and can call isPointCloseToShip to ignore taps on or beside the ship.
 */
package com.ralrinix.items;

import android.graphics.RectF;

import com.ralrinix.Point;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.levels.Level;
import com.ralrinix.ship.PlayerShip;

public abstract class UsableItemTemplate extends ShipItemTemplate {
	public final int Uses;
	public final int SampleId;
	
	public UsableItemTemplate(int id, String name, int sampleid, int weight, int money, int uses, String description)
	{
		super(id, name, weight, money, description);
		Uses = uses;
        SampleId = sampleid;
	}
	
	public abstract void Use(Level currentlevel, PlayerShip ship, float x, float y);

    @Override
    public ItemSlotType getType() {
        return ItemSlotType.USABLE;
    }

    protected boolean isPointCloseToShip(PlayerShip ship, float x, float y)
    {
        RectF shipbounds = ship.getBounds();
        Point shiplocation = ship.getLocation();

        x = GameSpace.ScreenXToGameCood(x);
        y = GameSpace.ScreenYToGameCood(y);

        // The gaps measure distance beyond the ship's full width and height, in game units; a
        // point counts as close when both are under 50. For example, a ship at x 100 with width 40
        // and a tap at x 170 gives a gap of 30.
        float xdiff = Math.abs(shiplocation.x-x) - shipbounds.width();
        float ydiff = Math.abs(shiplocation.y-y) - shipbounds.height();

        if(xdiff <50 && ydiff < 50)
        {
            return true;
        }
        return false;
    }
}
