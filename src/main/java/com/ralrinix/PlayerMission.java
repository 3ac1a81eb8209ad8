/*
 * Lists the two player mission modes, EVADE and AGGRESSIVE.
 */
package com.ralrinix;

public enum PlayerMission{
	
    EVADE, 
    
    AGGRESSIVE
}
