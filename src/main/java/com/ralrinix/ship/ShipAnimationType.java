/*
 * Lists the ship animation states: a base set plus numbered variants. mustComplete flags which
 * states are marked as having to finish.
 */
package com.ralrinix.ship;

public enum ShipAnimationType {
	IDLE,DEATH, OPEN,OPENFIRE,STOPFIRE,FIRING,WAIT, FORM,  CLOSE,
	ANIM_1A, ANIM_1B, ANIM_1C, ANIM_1D, ANIM_1E, ANIM_1F,
	ANIM_2A, ANIM_2B,ANIM_2C, ANIM_2D, ANIM_2E, ANIM_2F,
	ANIM_3A, ANIM_3B,
	ANIM_4A, ANIM_4B,
	ANIM_5A,
	ANIM_6A,ANIM_6B,
	ANIM_7A,ANIM_7B,ANIM_7C,ANIM_7D,ANIM_7E,ANIM_7F,ANIM_7G,ANIM_7H,ANIM_7I,ANIM_7J,ANIM_7K,ANIM_7L,

	;
	
	/**
	 * Only FORM returns true; every other state returns false.
	 */
	public static boolean mustComplete(ShipAnimationType type) {
		switch(type) {
		case FORM:
			return true;
		default: 
			return false;
		}
	}
}
