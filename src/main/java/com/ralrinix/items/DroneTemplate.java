/*
 * Usable item that summons drone formations. Use walks the configured formation templates in order
 * and summons the first one whose name matches no active formation in the data store. It adds one
 * Formation built from the drone ship template on the player's team and spends one use. If every
 * formation is already active, nothing is added and no use is spent.
 */
package com.ralrinix.items;

import com.ralrinix.formation.Formation;
import com.ralrinix.formation.FormationTemplate;
import com.ralrinix.levels.Level;
import com.ralrinix.ship.AIShipTemplate;
import com.ralrinix.ship.PlayerShip;

public class DroneTemplate extends UsableItemTemplate {	
	public final AIShipTemplate DroneTemplate;
	public final int AIMode;
	public final FormationTemplate[] Formation;

	public DroneTemplate(int id, String name, int weight, int uses, AIShipTemplate droneTemplate, int aimode,
			int soundid, FormationTemplate[] formations, int cost, String description) {
		super(id, name, soundid, weight, cost, uses, description);
		
		DroneTemplate = droneTemplate;
		AIMode = aimode;
		Formation = formations;
	}

	@Override
	public ItemSlotType getType() {
		return ItemSlotType.USABLE;
	}

	private void addNewFormation(Level level, PlayerShip playership, float x, float y, int i) {
		Formation form = new Formation(DroneTemplate, Formation[i], playership.mTeam, false, playership.mDatastore, playership); 
		playership.mDatastore.ActiveDroneFormations.add(form);
		
		playership.mUsableUsesLeft--;
	}
	
	@Override
	public void Use(Level level, PlayerShip playership, float x, float y) {
		// With formations A and B and A already active, a use summons B; a further use finds both
		// and does nothing.
		for (int i = 0; i < Formation.length; i++) {
			int size = playership.mDatastore.ActiveDroneFormations.size();
			boolean found = false;
			for (int j = size - 1; j >= 0; j--) {		
				// The match is by template name only, so different templates sharing a name block
				// each other.
				if (playership.mDatastore.ActiveDroneFormations.get(j).FormationTemplate.getName().equals(Formation[i].getName())) {
					found = true;
					break;
				}
			}
			
			if (!found) {
				//TODO - cannot yet summon the same drone twice
				addNewFormation(level, playership, x, y, i);
				// Returning right after one summon limits each use to one new formation.
				return;
			}
		}
	}
}
