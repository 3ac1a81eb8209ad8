/*
 * Pairs a destination point with a player mission, and decides from the display mode whether an
 * order is drawn.
 */
package com.ralrinix.ship;

import com.ralrinix.DisplayOrders;
import com.ralrinix.PlayerMission;
import com.ralrinix.Point;

public class Order {
	protected PlayerMission mission;
	protected Point dest;


	public Order(Point flightpath, PlayerMission missionType) {
		dest = flightpath;
		mission = missionType;
	}
	
	/**
	 * ALL draws every order and FORCED draws only AGGRESSIVE missions, while NONE or any other
	 * mode draws nothing.
	 */
	public final static boolean shouldDrawOrder(DisplayOrders mMode,Order order){
		boolean ret = true;
		switch(mMode){
		case ALL:
			break;
		case FORCED:
			if (order.mission != PlayerMission.AGGRESSIVE){
				ret = false;
			}
			break;
		case NONE:
			ret = false;
			break;
		default:
			ret = false;
			break;
		}
		
		return ret;
	}

}
