package com.ralrinix;

/**
 * This enum represents the valid modes of the game. They are identified when the GameEngine is used in one of the valid modes.
 * As such this class is useful in identifying the initiatated mode of the game at runtime.
 * 
 * See {@link GameMode#DEMO}, {@link GameMode#WALLPAPER}, {@link GameMode#TWO_PLAYER}, {@link GameMode#ONE_PLAYER}
 *
 */
public enum GameMode 
{
	
	/**
	 * This is the demo mode for the game, when attract mode is running or during startup.
	 */
	DEMO,
	/**
	 * This is the mode for the game when the game is used as a Wallpaper.
	 */
	WALLPAPER,
	/**
	 * This is the mode for the game when the game is used as a Two Player game.
	 */
	TWO_PLAYER,
	/**
	 * This is the mode for the game when the game is used as a Single Player game.
	 */
	ONE_PLAYER,
	/**
	 * Constants are listed in a fixed order, so reordering them changes ordinal() for any code
	 * that relies on it.
	 */
	SHOP_PREVIEW
};
