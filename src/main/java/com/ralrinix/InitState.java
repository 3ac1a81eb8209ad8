package com.ralrinix;

/**
 * Enumeration that describes the initialisation state of the GameEngine
 * 
 *
 */
public enum InitState 
{
	/**
	 * The GameEngine has started but not finished initialising.
	 */
	NOT_READY,
	/**
	 * The GameEngine is initialising (an Asynchronous task may or may not be running)
	 */
	INITIALISING,
	/**
	 * The GameEngine has finished initialising and is ready to be used.
	 */
	READY
};
