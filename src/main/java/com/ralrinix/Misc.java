/*
 * Static helpers shared across the game: plane geometry (angles, distances, rectangle anchors and
 * 180-degree rotation), reflection lookups of resource ids by field name, nearest-enemy searches
 * over a DataStore, Java serialization of inventories, editor designs and scores to byte arrays,
 * and text formatting for names and money. It also decodes bitmaps by choosing a power-of-two
 * sample size. Apart from two lazily built debug paints and one weapon slot kept only for its
 * runtime class, the class holds no state between calls. Each bitmap decoder makes two passes: it
 * reads the image bounds first, then decodes with a sample size, then resizes the result through
 * getResizedBitmap.
 */
package com.ralrinix;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.FloatMath;
import android.util.Log;

import com.ralrinix.grid.GameSpace;
import com.ralrinix.items.ItemSlotType;
import com.ralrinix.items.Weapon;
import com.ralrinix.scoreendpoint.model.Score;
import com.ralrinix.ship.ItemSlot;
import com.ralrinix.ship.ShapeComponentTemplate;
import com.ralrinix.ship.Ship;
import com.ralrinix.shipeditor.Inventory;
import com.ralrinix.shipeditor.ShipEditorDesign;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;

public final class Misc {
	public static final short RefreshTime = 40;
	public static final short DefaultAnimationRefreshTime = 80;
	public static final float DefaultShipSpeed = 3;
	/**
	 * Multiply an angle in degrees by this to get radians, e.g. 180 times the factor gives π.
	 */
	public static final double DegreeToRadianFactor = Math.PI/180;
	
	/**
	 * Public and initially null; getBoundingBoxPaint creates a white stroke paint on first call
	 * and reuses it after, so setting this back to null makes the next call rebuild it.
	 */
	public static Paint BoundingBoxPaint = null;
	public static Paint ShapeBoxPaint = null;
	/**
	 * Held only so getWeaponSlotClass can return its runtime class; because of type erasure that
	 * class is plain ItemSlot whatever the type argument.
	 */
	private static ItemSlot<Weapon> weaponSlotInstance = new ItemSlot<Weapon>(null, ItemSlotType.HEAVY_WEAP, Point.Origin, -1, -1, 0);
	
	
	
	
	
	
	/**
	 * Direction from p1 toward p2 in radians, within (-π, π]; e.g. p1 (0,0) and p2 (0,5) give π/2.
	 */
	public static final double angleBetween2Points(Point p1, Point p2) {
		return Math.atan2(p2.y - p1.y, p2.x - p1.x);//( y, x )
	}
	
	/**
	 * The subtraction runs the other way from the Point overloads, so this gives the direction
	 * from (p2x, p2y) toward (p1x, p1y): p1 (0,0) and p2 (0,5) give -π/2.
	 */
	public static final double angleBetween2Points(float p1x, float p1y, float p2x, float p2y) {
		return Math.atan2(p1y - p2y, p1x - p2x);//( y, x )
	}
	
	/**
	 * Smallest difference between angle1 and angle2 in radians.
	 */
	public static final double smallestAngleBetween2Angles(double angle1, double angle2) {
		// Passing the difference through sin and cos and back through atan2 folds it into (-π, π],
		// so 350° and 10° (as radians) give -20°, not 340°; the sign tells which side of angle2
		// angle1 lies on.
		return Math.atan2(Math.sin(angle1-angle2), Math.cos(angle1-angle2));
	}
	
	/**
	 * Same direction as the two-Point overload, from p1 toward (p2x, p2y).
	 */
	public static final double angleBetween2Points(Point p1, float p2x, float p2y) {
		return Math.atan2(p2y - p1.y, p2x - p1.x);//( y, x )
	}
	
	public static final float distanceBetween2Points(Point p1, Point p2) {
		float a = p1.x - p2.x;
		float b = p1.y - p2.y;
		// Euclidean distance; e.g. (0,0) to (3,4) gives 5.
		return FloatMath.sqrt((a * a) + (b * b));
	}
	
	public static final float distanceBetween2Points(Point p1, float p2x, float p2y) {
		float a = p1.x - p2x;
		float b = p1.y - p2y;
		return FloatMath.sqrt((a * a) + (b * b));
	}
	
	public static final float distanceBetween2Points(float p1x, float p1y, float p2x, float p2y) {
		float a = p1x - p2x;
		float b = p1y - p2y;
		return FloatMath.sqrt((a * a) + (b * b));
	}	
	
	/**
	 * Scans the declared fields of c, such as a generated resource class, and collects the int
	 * value of each field whose name starts with wantedAnimation, in the order reflection returns
	 * them; returns null, not an empty array, when nothing matches.
	 */
	public static final int[] getAnimationResourceIds(Class<?> c, String wantedAnimation){		
		Field [] pics = c.getDeclaredFields();
		ArrayList<Integer> foundResIds = new ArrayList<Integer>();
		for (int i = 0; i < pics.length; i++) {
			try{
				if(pics[i] != null && pics[i].getName() != null){
					if(pics[i].getName().startsWith(wantedAnimation)){
						// getInt is passed the Class object; for a static field the instance
						// argument is ignored, so this reads the static value, and a non-int field
						// throws IllegalArgumentException, which is logged and skipped.
						Integer resId = pics[i].getInt(c);
						foundResIds.add(resId);
					}
				}
			} catch (IllegalArgumentException e) {
				Log.e("ERROR loading animation", e.getMessage());
			} catch (IllegalAccessException e) {
				Log.e("ERROR loading animation", e.getMessage());
			}
		}
	return foundResIds.size() <= 0 ? null : toIntArray(foundResIds);
	}
	
	
	/**
	 * Corners for NE, NW, SE and SW, edge midpoints for N, E, S and W, and the center for any
	 * other value; e.g. rect (0,0)-(10,4) with N gives (5,0).
	 */
	public static final Point getPointFromDirectionOnRect( CompassDirection cd, RectF oRect){
		Point p;
		float height = oRect.bottom - oRect.top;
		float width = oRect.right - oRect.left;
		switch(cd){
		case E:
			p = new Point(oRect.left + width, oRect.top + (height * 0.5f));
			break;
		case N:
			p = new Point(oRect.left + (width * 0.5f), oRect.top);
			break;	
		case NE: 
			p = new Point(oRect.left + width, oRect.top);
			break;
		case NW:
			p = new Point(oRect.left, oRect.top);
			break;	
		case S: 
			p = new Point(oRect.left + (width * 0.5f), oRect.top + height);
			break;
		case SE:
			p = new Point(oRect.left + width, oRect.top + height);
			break;
		case SW:
			p = new Point(oRect.left, oRect.top + height);
			break;
		case W:
			p = new Point(oRect.left, oRect.top + (height * 0.5f));
			break;
		default:
			p = new Point(oRect.left + (width * 0.5f), oRect.top + (height * 0.5f));
			break;
		}		
		return p;
	}
	
	
	/**
	 * Returns the int value of the first declared field whose name equals resourceNameString
	 * exactly, or -1 when none matches or every matching read fails.
	 */
	public static final int getResourceId(Class<?> resources, String resourceNameString){
		Field [] fields = resources.getDeclaredFields();
		
		for (int i = 0; i < fields.length; i++) {
			if(fields[i].getName().equals(resourceNameString)){
				try {
					int resId = fields[i].getInt(resources);
					return resId;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return -1;
	}
	
	
	/**
	 * Collects the field names, not their values, of every declared field whose name starts with
	 * the prefix; the list is empty when none match.
	 */
	public static final ArrayList<String> getResourceIdMatchingPattern(Class<?> resources, String resourceNameString){
		ArrayList<String> ids = new ArrayList<String>();
		Field [] fields = resources.getDeclaredFields();
		
		for (int i = 0; i < fields.length; i++) {
			if(fields[i].getName().startsWith(resourceNameString)){
				try {
					ids.add(fields[i].getName());
				} catch(IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		return ids;
	}
	
	
	public static final Class<?> getWeaponSlotClass(){
		return weaponSlotInstance.getClass();
	}
	
	/**
	 * Scaling runs with filtering off, so no bilinear smoothing is applied.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
	    return Bitmap.createScaledBitmap(bitmap, width, height, false);    
	}
	
	/**
	 * Each element is unboxed, so a null entry throws NullPointerException.
	 */
	public static final int[] toIntArray(ArrayList<Integer> list)  {
	    int[] ret = new int[list.size()];
	    for(int i = 0;i < ret.length;i++)
	    ret[i] = list.get(i);
	    return ret;
	}
	
	public static final short[] toShortArray(ArrayList<Short> list)  {
	    short[] ret = new short[list.size()];
	    for(int i = 0;i < ret.length;i++)
	    ret[i] = list.get(i);
	    return ret;
	}
	
	/**
	 * The array's component type is taken from the first element's runtime class, so every element
	 * must be an instance of it or toArray throws ArrayStoreException; a null or empty list
	 * returns null, not an empty array.
	 */
	public static final <T> T[] ArrayListToArray(ArrayList<T> v) {
		T[] result = null;
		
		if(v != null && v.size() > 0) {
			Class<?> cls = v.get(0).getClass();
			@SuppressWarnings("unchecked")
			T[] array = (T[])Array.newInstance(cls, v.size());
			result = v.toArray(array);
		}
		
		return result;
	}
	
	
	
	
	/**
	 * Works on a copy and adds the point's x and y to every edge, turning a rect relative to a
	 * point into absolute coordinates; originalRect is left unchanged.
	 */
	public static final RectF getOffsetedRectF(RectF originalRect, Point newRectCenterPoint){
		RectF offseted = new RectF(originalRect);
		offseted.offset(newRectCenterPoint.x, newRectCenterPoint.y);
		return offseted;
	}
	
	public static final int getEnemyTeam( int teamNumber ){
		// Team 1 maps to 2; every other number, 2 included, maps to 1.
		return teamNumber == 1 ? 2 : 1;
	}
	
	
	/**
	 * Nearest live enemy, skipping ships in ignoredShips (compared by identity) and ships outside
	 * the game bounds; returns null when none qualify. Candidates come from a DataStore query
	 * built from the firing ship's bounds shifted by its absolute position.
	 */
	public static final Ship getClosestEnemyShip( Ship firingShip, DataStore dataStore, Ship [] ignoredShips){
		RectF rect = firingShip.getBounds();
		Point p = firingShip.getAbsolutePoint();
		int enemyTeam = getEnemyTeam(firingShip.getTeamNumber());
		ArrayList<IUpdateableObject> ships = dataStore.getShipsInTeam(enemyTeam, rect.left + p.x, rect.right + p.x, rect.top + p.y, rect.bottom + p.y);
		Ship shortestShip = null;
		Point shortestPoint = null;
		double shortestdistance = -1;
		Point firingPoint = firingShip.getAbsolutePoint();
		
		if(ships.size() == 0)
			return shortestShip;
		
		for (int i = 0; i < ships.size(); ++i) {
        	IUpdateableObject s = ships.get(i);
        	if(!s.isDead()){
        		boolean currentShipToBeIgnored = false;
        		if( ignoredShips != null){
	        		for (int j = 0; j < ignoredShips.length; j++){
						if(ignoredShips[j] == s){
							currentShipToBeIgnored = true;
		        			break;
		        		}
	        		}
        		}
	        	Point testPoint = s.getAbsolutePoint();
	        	if(!currentShipToBeIgnored && !GameSpace.isOutsideGameBounds(testPoint)) {
	        		// The first qualifying ship is taken unmeasured; its distance is computed only
	        		// when a second candidate appears and shortestdistance is still -1.
	        		if(shortestPoint == null){
	        			shortestPoint = testPoint;
	        			shortestShip = (Ship)s;
	        		}else{
	        			if(shortestdistance == -1)
	    	    			shortestdistance = distanceBetween2Points(firingPoint, shortestPoint);
	        			testPoint = s.getAbsolutePoint();
	    	    		double testdistance = distanceBetween2Points(firingPoint, testPoint);
	    	    		// Strict comparison, so on equal distances the ship earlier in the list is
	    	    		// kept.
	    	    		if(shortestdistance > testdistance){
	    	    			shortestdistance = testdistance;
	    	    			shortestPoint = testPoint;
	    	    			shortestShip = (Ship)s;
	    	    		}
	        		}
	        	}
        	}
        }
		
		return shortestShip;
	}	
		
	/**
	 * No ignore list or game-bounds test here, but a range limit applies: a ship becomes the first
	 * candidate only within max_distance, and later ships replace it only when strictly nearer, so
	 * the result is within range or null.
	 */
	public static final Ship getClosestEnemyShip( Ship firingShip, int max_distance, DataStore dataStore){
		RectF rect = firingShip.getBounds();
		Point p = firingShip.getAbsolutePoint();
		int enemyTeam = getEnemyTeam(firingShip.getTeamNumber());
		ArrayList<IUpdateableObject> ships = dataStore.getShipsInTeam(enemyTeam, rect.left + p.x, rect.right + p.x, rect.top + p.y, rect.bottom + p.y);
		
		Ship shortestShip = null;
		Point shortestPoint = null;
		double shortestdistance = -1;
		Point firingPoint = firingShip.getAbsolutePoint();
		
		for (int i = 0; i < ships.size(); ++i) {
        	IUpdateableObject s = ships.get(i);
        	if(!s.isDead()){
	        	if(shortestPoint == null){
	    			Point testPoint = s.getAbsolutePoint();
	    			// If this ship is out of range, shortestPoint stays null and the next live
	    			// ship is measured afresh here, overwriting shortestdistance.
	    			shortestdistance = distanceBetween2Points(firingPoint, testPoint);
	    			if(shortestdistance <= max_distance) {
	    				shortestPoint = testPoint;
	    				shortestShip = (Ship)s;
	    			}
	    		}else{
	    			Point testPoint = s.getAbsolutePoint();
	    			double testdistance = distanceBetween2Points(firingPoint, testPoint);
	    			if(shortestdistance > testdistance){
	    				shortestdistance = testdistance;
	    				shortestPoint = testPoint;
	    				shortestShip = (Ship)s;
	    			}
	    		}
        	}
		}
		
		return shortestShip;
	}
	
	public static final Paint getBoundingBoxPaint(){
    	if(BoundingBoxPaint == null){
    		BoundingBoxPaint = new Paint();
    		BoundingBoxPaint.setColor(Color.WHITE);
    		BoundingBoxPaint.setStyle(Paint.Style.STROKE);
    	}
    	
    	return BoundingBoxPaint;
    }
	
	/**
	 * Green stroke paint, built on first use and then shared, like the bounding box paint.
	 */
	public static final Paint getShapeBoxPaint(){
    	if(ShapeBoxPaint == null){
    		ShapeBoxPaint = new Paint();
    		ShapeBoxPaint.setColor(Color.GREEN);
    		ShapeBoxPaint.setStyle(Paint.Style.STROKE);
    	}
    	
    	return ShapeBoxPaint;
    }
	
	/**
	 * Rotates a copy of the component's rectangle 180 degrees around (center_x, center_y), then
	 * negates BaseLoc, which flips that point around the origin, not around the given center; null
	 * in gives null.
	 */
	public static final ShapeComponentTemplate rotateShapeComponent180(ShapeComponentTemplate rect, float center_x, float center_y){
		if (rect == null){
			return null;			
		} else {			
			ShapeComponentTemplate copy = new ShapeComponentTemplate(rect);
			// The cast holds because the private overload mutates and returns the very object it
			// was given, here the ShapeComponentTemplate copy.
			copy = (ShapeComponentTemplate) rotateRectF180(copy, rect, center_x, center_y);
			copy.BaseLoc.x = copy.BaseLoc.x * -1;
			copy.BaseLoc.y = copy.BaseLoc.y * -1;			
			
			return copy;
		}
	}
	
	public static final RectF rotateRectF180(RectF rect, float center_x, float center_y){
		if (rect == null){
			return null;
		} else {			
			RectF copy = new RectF(rect);
			copy = rotateRectF180(copy, rect, center_x, center_y);
			return copy;			
		}
	}
	
	/**
	 * Works in place on copy: shift so the center is the origin, negate each edge while swapping
	 * opposite ones so left stays below right and top below bottom, then shift back. E.g.
	 * (0,0,4,2) around (5,5) shifts to (-5,-5,-1,-3), flips to (1,3,5,5), and ends as left 6, top
	 * 8, right 10, bottom 10.
	 */
	private static final RectF rotateRectF180(RectF copy, RectF org, float center_x, float center_y){
		copy.left -= center_x;
		copy.right -= center_x;
		copy.top -= center_y;
		copy.bottom -= center_y;
		
		float temp_left, temp_right, temp_top, temp_bottom;
		temp_right = (copy.left * -1);
		temp_left = (copy.right * -1);			
		temp_top = (copy.bottom * -1);
		temp_bottom = (copy.top * -1);
		copy.left = temp_left;
		copy.right = temp_right;
		copy.top = temp_top;
		copy.bottom = temp_bottom;
		
		copy.left += center_x;
		copy.right += center_x;
		copy.top += center_y;
		copy.bottom += center_y;
		
		return copy;
	}
	
	/**
	 * Java object serialization of the whole inventory graph into a byte array; returns null if
	 * writing fails, for example with NotSerializableException, which is an IOException.
	 */
	public static final byte[] SeraliseInventory(Inventory inventory){
	    byte[] stored = null;
	    try {
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();  
	        ObjectOutput out = new ObjectOutputStream(bos);
	        out.writeObject(inventory);
	        // Closing flushes the stream's buffered data into bos, so toByteArray has to come
	        // after it.
	        out.close();
			stored = bos.toByteArray();
		} catch (IOException e) {			
			e.printStackTrace();
		}
		return stored;
	}	
	
	/**
	 * Reverses SeraliseInventory; returns null for null input, for unreadable bytes, or when a
	 * class cannot be found, printing the stack trace in the last two cases.
	 */
	public static final Inventory DeseraliseInventory(byte[] data){
		if (data == null)
			return null;
	    try {
	        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
	        Inventory inventory = (Inventory)in.readObject();
	        in.close();
			return inventory;
		} catch (ClassNotFoundException e) {			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return null;
	}
	
	/**
	 * Same byte-array serialization as SeraliseInventory, applied to a ShipEditorDesign.
	 */
	public static final byte[] SeraliseShipEditorDesign(ShipEditorDesign design){
	    byte[] stored = null;
	    try {
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();  
	        ObjectOutput out = new ObjectOutputStream(bos);
	        out.writeObject(design);
	        out.close();
			stored = bos.toByteArray();
		} catch (IOException e) {			
			e.printStackTrace();
		}
		return stored;
	}	
	
	/**
	 * Reverses SeraliseShipEditorDesign with the same null-on-failure rules as
	 * DeseraliseInventory.
	 */
	public static final ShipEditorDesign DeseraliseShipEditorDesign(byte[] data){
		if (data == null)
			return null;
	    try {
	        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
	        ShipEditorDesign design = (ShipEditorDesign)in.readObject();
	        in.close();
			return design;
		} catch (ClassNotFoundException e) {			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return null;
	}
	
	/**
	 * Same serialization scheme, applied to a Score.
	 */
	public static final byte[] SeraliseScore(Score score){
	    byte[] stored = null;
	    try {
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();  
	        ObjectOutput out = new ObjectOutputStream(bos);
	        out.writeObject(score);
	        out.close();
			stored = bos.toByteArray();
		} catch (IOException e) {			
			e.printStackTrace();
		}
		return stored;
	}	
	
	/**
	 * Reverses SeraliseScore; null input or any read failure gives null.
	 */
	public static final Score DeseraliseScore(byte[] data){
		if (data == null)
			return null;
	    try {
	        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
	        Score savedscore = (Score)in.readObject();
	        in.close();
			return savedscore;
		} catch (ClassNotFoundException e) {			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		return null;
	}
	
	/**
	 * Turns an identifier into title-cased words: it drops a leading ship_playerhull_, lowercases
	 * everything, turns underscores into spaces, and uppercases the first letter after the start,
	 * whitespace, a dot or an underscore. E.g. ship_playerhull_HEAVY_cruiser becomes Heavy
	 * Cruiser.
	 */
	public static final String formatString (String value){
		char[] characters;
		
		if(value.startsWith("ship_playerhull_"))
			characters = value.substring("ship_playerhull_".length()).toLowerCase().toCharArray();
		else
			characters = value.toLowerCase().toCharArray();
		
		boolean foundChar = false;
		for (int i = 0; i < characters.length; i++) {
			// A non-letter such as a digit leaves foundChar false, so the next letter is still
			// capitalized: 2nd becomes 2Nd.
			if(foundChar == false && Character.isLetter(characters[i])){
				characters[i] = Character.toUpperCase(characters[i]);
				foundChar = true;
			}else{
				if(Character.isWhitespace(characters[i]) || characters[i] == '.'){
					foundChar = false;
				}else{
					if(characters[i] == '_'){
						characters[i] = ' ';
						foundChar = false;
					}else{
						if(Character.isLetter(characters[i]))
							characters[i] = Character.toLowerCase(characters[i]);
					}
				}
			}
		}
		return String.valueOf(characters);
	}
	
	public static final String formatStringForBitmapLoading (String value){
		// replaceAll takes a regex, but the apostrophe has no special meaning there, so every
		// apostrophe is simply removed.
		value = value.replaceAll("'", "");
		return value;
	}
	

	
	/**
	 * Squared distance from (vx, vy) to the rectangle shifted by masteroffset, zero when the point
	 * is inside or on an edge. oLeft holds the shifted right edge and oRight the shifted left
	 * edge. E.g. rect 0..10 by 0..10 at offset (0,0) and point (13,14): gaps 3 and 4, result 25.
	 */
	public static final double getSquaredDistance(float left, float top, float right, float bottom, Point masteroffset, float vx, float vy){
		 
	    double squared_dist = 0;
	       
	    double oLeft = masteroffset.x + right;
	    double oRight = masteroffset.x + left;
	    double oTop = masteroffset.y + top;
	    double oBottom = masteroffset.y + bottom;
	       
	    // An axis adds nothing when the point lies between that axis' edges, so a point straight
	    // to one side yields only its horizontal gap squared.
	    if (vx > oLeft) {
	        squared_dist += (vx - oLeft)*(vx - oLeft);
	    } else if(vx < oRight) {
	        squared_dist += (vx - oRight)*(vx - oRight);
	    }
	       
	    if (vy > oBottom){
	        squared_dist += (vy - oBottom)*(vy - oBottom);
	    } else if(vy < oTop) {
	        squared_dist += (vy - oTop)*(vy - oTop);
	    }
	   
	    return squared_dist;
	}
	
	public static final double getSquaredDistance(float left, float top, float right, float bottom, Point masteroffset, Point xy){
		return getSquaredDistance(left, top, right, bottom, masteroffset, xy.x, xy.y);
	}
	
	public static final String stringifyMoney(int money){
		return stringifyMoney((long)money);
	}
	
	/**
	 * Prepends three-digit groups from the right with commas between them, then the leftover
	 * leading digits. 1234567 gives groups 567 and 234, then 1, so 1,234,567. For 123456 the loop
	 * breaks when start reaches the length, the remainder is empty, and the result is 123,456.
	 * Strings of three characters or fewer are returned unchanged.
	 */
	public static final String stringifyMoney(long money){
		String amount = String.valueOf(money);
		String finalMoney;
		if(amount.length() > 3){
			int length = amount.length();
			StringBuilder buffer = new StringBuilder();
			
			int start = 0;
			do{
				buffer.insert(0, amount.substring(length - start - 3, length - start));
				start = start + 3;
				if(length == start){
					break;
				}
				buffer.insert(0, ',');
			}while(length >= (start + 3));
			buffer.insert(0, amount.substring(0, length - start));
			finalMoney = buffer.toString();
		}else
			finalMoney = amount;
		return finalMoney;
	}

	
	/**
	 * Multiplies by the display density and adds 0.5 without truncating, so 10 dp at density 2.0
	 * returns 20.5; callers that need whole pixels must cast or round.
	 */
	public static float DpToPx(float dp, Resources resource){
	    // Get the screen's density scale
	    final float scale = resource.getDisplayMetrics().density;
	    // Convert the dps to pixels, based on density scale
	    return (dp * scale + 0.5f);
	}
	
	/**
	 * Divides by the density and also adds 0.5: 20 px at density 2.0 returns 10.5.
	 */
	public static float PxToDp(float px, Resources resource){
	    // Get the screen's density scale
	    final float scale = resource.getDisplayMetrics().density;
	    // Convert the pixels to dps, based on density scale
	    return (px / scale + 0.5f);
	}
	
	/**
	 * Halves the bounds while both halves stay at least scaleX by scaleY, then doubles the sample
	 * size once more before decoding. The result is resized to the loop's halved bounds, not to
	 * scaleX by scaleY. E.g. 2048x1024 with target 400x300: the loop stops at 1024x512 with scale
	 * 2, decoding uses sample size 4 (about 512x256), and the bitmap is stretched to 1024x512.
	 */
	public static Bitmap decodeGalaxyBitmap(int res, Resources resource, int scaleX, int scaleY){		
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds the first decode only fills outWidth and outHeight and allocates
        // no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resource, res, options);
       
        int width_tmp = options.outWidth
               , height_tmp = options.outHeight;
        int scale = 1;
        while (true) {
               if (width_tmp / 2 < scaleX || height_tmp / 2 < scaleY){
                       break;
               }
               width_tmp /= 2;
               height_tmp /= 2;
               scale *= 2;
        }
        scale *= 2;
       
        BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
        scaledOptions.inSampleSize = scale;
        
        Bitmap bitmap = BitmapFactory.decodeResource(resource, res, scaledOptions);
        
        Bitmap newbitmap = getResizedBitmap(bitmap, width_tmp, height_tmp);
        // getResizedBitmap can hand back the source object itself, so the source is recycled only
        // when a new bitmap was made.
        if (bitmap != newbitmap) {
            bitmap.recycle();
        }
        
        return newbitmap;
	}
	
	/**
	 * Same two-pass decode as decodeBitmap, but it reads the image through the ContentResolver and
	 * opens a fresh stream for each pass, since the first pass consumes the stream;
	 * FileNotFoundException propagates when the URI cannot be opened.
	 */
	public static Bitmap decodeUri(Uri selectedImage, ContentResolver cr, int scaleX, int scaleY)
	        throws FileNotFoundException {
	
	    // Decode image size
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    decodeStream(cr, selectedImage, options);
	
	    // Find the correct scale value. It should be the power of 2.
	    int width_tmp = options.outWidth, height_tmp = options.outHeight;
	    
	    int scale = 1;
	    while (true){
	        if (width_tmp / 2 < scaleX || height_tmp / 2 < scaleY){
	            break;
	        }
	        width_tmp /= 2;
	        height_tmp /= 2;
	        scale *= 2;
	    }
	
	    // Decode with inSampleSize
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = scale;
	    o2.inPurgeable = false;
	    Bitmap bitmap = decodeStream(cr, selectedImage, o2);
	    
	    // The bitmap is resized to exactly scaleX by scaleY, so the aspect ratio follows the
	    // target, not the source.
	    Bitmap newbitmap = getResizedBitmap(bitmap, scaleX, scaleY);
	
	    return newbitmap;
	}

	/**
	 * Decodes the content behind the URI and closes its stream.
	 */
	private static Bitmap decodeStream(ContentResolver cr, Uri uri, BitmapFactory.Options options)
	        throws FileNotFoundException {
	    InputStream in = cr.openInputStream(uri);
	    try {
	        return BitmapFactory.decodeStream(in, null, options);
	    } finally {
	        try {
	            in.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	}
	
	/**
	 * Example: 1000x800 with target 200x200 halves to 500x400 (scale 2), then 250x200 (scale 4),
	 * and stops because 125 is below 200; decoding at sample size 4 gives about 250x200, which is
	 * then resized to exactly 200x200.
	 */
	public static Bitmap decodeBitmap(int res, Resources resource, int scaleX, int scaleY){		
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resource, res, options);
       
        int width_tmp = options.outWidth
               , height_tmp = options.outHeight;
        int scale = 1;
        while (true) {
               if (width_tmp / 2 < scaleX || height_tmp / 2 < scaleY){
                       break;
               }
               width_tmp /= 2;
               height_tmp /= 2;
               scale *= 2;
        }
       
        BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
        scaledOptions.inSampleSize = scale;
        scaledOptions.inPurgeable = false;
        
        Bitmap bitmap = BitmapFactory.decodeResource(resource, res, scaledOptions);
        
        Bitmap newbitmap = getResizedBitmap(bitmap, scaleX, scaleY);
        if (bitmap != newbitmap) {
	        bitmap.recycle();
	    }
        return newbitmap;
	}

	/**
	 * Scales each axis by target size over source size, so the output is newWidth by newHeight
	 * whatever the aspect ratio; a null bitmap returns null.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		if(bm == null)
			return null;
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	    // CREATE A MATRIX FOR THE MANIPULATION
	    Matrix matrix = new Matrix();
	    // RESIZE THE BIT MAP
	    matrix.postScale(scaleWidth, scaleHeight);

	    // "RECREATE" THE NEW BITMAP
	    Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	    return resizedBitmap;
	} 
	
	
}
