/*
 * Holds fixed game settings and converts an item slot type to an on-screen size in pixels. Each
 * size is chosen in dp by slot type, converted with Misc.DpToPx using the given Resources, and
 * truncated to int. Width and height are chosen separately, so a slot can be narrow but tall.
 */
package com.ralrinix.settings;

import android.content.res.Resources;

import com.ralrinix.Misc;
import com.ralrinix.items.ItemSlotType;

public final class SettingsMisc {
	public static final boolean DEBUGMODE = false;
	
	/** 
	 * Item display sizes in dp
	 */
	public static final int SMALL_WIDTH = 35;
	public static final int SMALL_HEIGHT = 35;
	public static final int LARGE_WIDTH = 70;
	public static final int LARGE_HEIGHT = 70;
	
	public static final long MAXCREDITS = 100000;
	public static final int MAX_FREE_DIFFICULTY = 1;
	public static final float POWERUP_DIFFICULTY = 0.9982686F;
	
	/**
	 * Hulls and heavy weapons get 70 dp; light and medium weapons and every other type get 35 dp.
	 * A null itemType throws NullPointerException at the enum switch.
	 */
	public static final int getItemWidth(ItemSlotType itemType, Resources mRes)
	{
		int ItemWidth;
		switch (itemType)
    	{
    		case SHIPHULL:        	    		
                ItemWidth = (int)Misc.DpToPx(LARGE_WIDTH, mRes);
        		break;
    		case LIGHT_WEAP:  
                ItemWidth = (int)Misc.DpToPx(SMALL_WIDTH, mRes);
    			break;
    		case MEDIUM_WEAP:
                ItemWidth = (int)Misc.DpToPx(SMALL_WIDTH, mRes);	    			
    			break;
    		case HEAVY_WEAP:
                ItemWidth = (int)Misc.DpToPx(LARGE_WIDTH, mRes);
    			break;
    		default:
                ItemWidth = (int)Misc.DpToPx(SMALL_WIDTH, mRes);
    	}
		return ItemWidth;
	}

	/**
	 * Unlike the width, medium weapons get the large height, so a medium weapon is 35 by 70 dp;
	 * only light weapons and other types stay 35 dp high.
	 */
	public static final int getItemHeight(ItemSlotType itemType, Resources mRes)
	{
		int ItemHeight;
		
		switch (itemType)
    	{
    		case SHIPHULL:        	    			
                ItemHeight = (int)Misc.DpToPx(LARGE_HEIGHT, mRes);
        		break;
    		case LIGHT_WEAP:                		
                ItemHeight = (int)Misc.DpToPx(SMALL_HEIGHT, mRes);
    			break;
    		case MEDIUM_WEAP:    		
                ItemHeight = (int)Misc.DpToPx(LARGE_HEIGHT, mRes);
    			break;
    		case HEAVY_WEAP:    			
                ItemHeight = (int)Misc.DpToPx(LARGE_HEIGHT, mRes);
    			break;
    		default:
                ItemHeight = (int)Misc.DpToPx(SMALL_HEIGHT, mRes);
    	}
		return ItemHeight;
	}
	

}
