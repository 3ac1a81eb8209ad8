/*
 * Holds the objects in one section of the grid: projectiles, pickup items, and ships in one list
 * per team number. The count methods filter these lists. A team needs addNewTeam before
 * getShipCount is called for it, because getShipCount dereferences the map entry directly.
 */
package com.ralrinix.grid;

import com.ralrinix.IUpdateableObject;
import com.ralrinix.Team;
import com.ralrinix.ship.AIShipType;

import java.util.ArrayList;
import java.util.HashMap;

public class GridSection {
	public final ArrayList<IUpdateableObject> Projectiles = new ArrayList<IUpdateableObject>();
	public final ArrayList<IUpdateableObject> PickupItems = new ArrayList<IUpdateableObject>();
	
	//key is team number
	public final HashMap<Integer, ArrayList<IUpdateableObject>> Ships = 
		new HashMap<Integer, ArrayList<IUpdateableObject>>();
		
	public int getShipCount(Team team) {
		int i = 0;
		// Asteroids are stored in the team's ship list but are left out of this count.
		ArrayList<IUpdateableObject> objList = Ships.get(team.mTeamNumber);
		int size = objList.size();
		for (int j = 0; j < size; j++) {
			if (objList.get(j).getAIShipType() != AIShipType.ASTEROID) {
				i++;
			}
		}
		
		return i;
	}

	public int getProjCountNotInTeam(int teamnumber) {
		int i = 0;
		int size = Projectiles.size();
		
		for (int j = 0; j < size; j++) {
			if (Projectiles.get(j).getTeamNumber() != teamnumber) {
				i++;
			}
		}
		
		return i;
	}

	/**
	 * Clearing Ships drops the per-team lists themselves, so addNewTeam must run again for each
	 * team before ship counts work.
	 */
	public void clear() {

		if (Projectiles != null) {
			Projectiles.clear();
		}
		if (Ships != null) {
			Ships.clear();
		}
		if (PickupItems != null) {
			PickupItems.clear();
		}
	}

	public int getPickupItemCount() {
		return PickupItems.size();
	}

	public void addNewTeam(int teamnumber) {
		Ships.put(teamnumber, new ArrayList<IUpdateableObject>());
	}
	
}
