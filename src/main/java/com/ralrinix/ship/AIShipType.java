/*
 * Size categories of AI ships; getFormationDiffMod maps a template's category to a formation
 * difficulty multiplier.
 */
package com.ralrinix.ship;

public enum AIShipType {
	SMALL,
	MEDIUM,
	LARGE,
	VERY_LARGE,
	BOSS,
	BLOCK,
	BLOCK_TURRET,
	ASTEROID,
	DRONE;
	
	/**
	 * SMALL gives 1.2, LARGE 0.9, VERY_LARGE 0.7 and BOSS -1; every other category keeps 1.
	 */
	public final static float getFormationDiffMod(AIShipTemplate template){
		float modifier = 1f;
		switch(template.aiShipType){
		case ASTEROID:
			break;
		case SMALL:
			modifier = 1.2f;
			break;
		case MEDIUM:
			break;
		case LARGE:
			modifier = 0.9f;
			break;
		case VERY_LARGE:
			modifier = 0.7f;
			break;
		case BOSS:
			modifier = -1f;
			break;
		default:
			break;
		
		}
		return modifier;
	}
}
