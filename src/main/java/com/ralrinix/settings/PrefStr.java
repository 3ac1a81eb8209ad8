/*
 * Holds the string keys under which settings are written to and read from shared preferences, so
 * the code that stores a setting and the code that reads it use the same name. Changing a string
 * here leaves any value already saved under the old key unreachable, and lookups then fall back to
 * their defaults.
 */
package com.ralrinix.settings;

public class PrefStr {
	
	/**
	 * A user name rather than a key: the fallback when no USER value is stored, equal to the user
	 * SpaceWallpaperSettings creates when no users remain.
	 */
	public static final String DEFAULT_USER = "Scourge User";
	public static final String PILOT = "scourge_pilot";
	public static final String USER = "scourge_user";
	public static final String SLOT = "selected_slot";
	public static final String SINGLE_CLICK_ACTION = "single_click_action";
	public static final String DOUBLE_CLICK_TIME = "double_click_time";
	public static final String DOUBLE_CLICK_ACTION = "double_click_action";
	public static final String SECOND_CLICK_ACTION = "second_click_action";
	public static final String ITEM_PREVIEW = "item_preview";
	public static final String WALLPAPER_LOCK = "wallpaper_lock";
	public static final String BACKGROUND_BITMAP = "background_bitmap";
	public static final String BACKGROUND_CUSTOMBITMAP = "background_custom_bitmap";
	public static final String CONTROL_MODE = "control_mode";
	public static final String SENSITIVITY = "sensitivity";
	public static final String MAX_DIFFICULTY = "max_difficulty";
	public static final String SOUND_PREF = "sound_pref";
	public static final String VIBRATIONS = "vibration_pref";
	public static final String AUTO_ADJUST_DIFFICULTY = "autoadjustdiff";
	public static final String UNLIMITED_CREDITS = "unlimited_credits";
	public static final String DIFFICULTY = "difficulty";
	public static final String ACCOUNTNAME = "accountName";
	public static final String SUBMIT_SCORES = "submit_scores";
	public static final String AICHIP_ENABLED = "aichip_enabled";
	public static final String DISPLAY_ORDERS = "display_orders";
	public static final String AUTO_FIRE = "auto_fire";
	public static final String DELAY_TIME_AFTER_ORDERS = "delay_time_after_orders";
	public static final String VERSIONCODE = "version_code";
	public static final String NUM_CREDITS = "num_credits";

}
