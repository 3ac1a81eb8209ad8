package com.ralrinix.formation;

/**
 * FormationTemplate uses STANDARD when it is given a null type.
 */
public enum FormationType
{
	/**
	 * a standard formation which can appear as a wave.
	 */
	STANDARD,
	/**
	 * a boss formation which is based on the boss texture
	 */
	BOSS,
	/**
	 * a boss formation where a set of other ships are spawned at its location
	 */
	BOSS_SPAWN,
	/**
	 * A boss formation based on the second boss texture.
	 */
	BOSSDEF, VERY_LARGE, DRONE
}
