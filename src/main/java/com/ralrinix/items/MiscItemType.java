/*
 * Lists the kinds of effect a miscellaneous item template can carry.
 */
package com.ralrinix.items;

public enum MiscItemType {
	ENGINE,
	LUCK,
	RAM,
	KILLSTEAL,
    ROIDKILL,
	;

}
