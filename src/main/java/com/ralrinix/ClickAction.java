package com.ralrinix;

/**
 * These modes decide how a touch is interpreted, as the note beside each entry describes.
 */
public enum ClickAction {
	MOVEORDER, // normal move order, shows target selector, auto fire
	MOVEFORCEORDER, //offensive move + auto fire
	SWITCHFIRING, // touch works as switch firing controls
	NONE,
	USABLE // near planet touch works as usable controls
}
