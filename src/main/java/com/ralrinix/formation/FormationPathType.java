package com.ralrinix.formation;

/**
 * describe the different kinds of actions of which a ship can have
 */
public enum FormationPathType
{
	/**
	 * This ship is moving to a location. Note that this may be supported with offset angles and offsets from its absolute location. If null, then random
	 */
	Move, 
	
	/**
	 * This ship is firing. The location given will be the location where the targeting calculation will take place.
	 */
	Fire, 
	
	/**
	 * This ship will repeat a given order in this path.
	 */
	Repeat, 
	
	/**
	 * This ship is acting as a spawn to spawn another formation
	 */
	Spawn, 
	
	/**
	 * This ship will perform a shipanimation action
	 */
	Animation,
	
	/**
	 * This ship will go and stick itself on another ship at a given transform location
	 */
	Follow

}
