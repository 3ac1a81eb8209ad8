/*
 * Maps between a fixed 680 by 1000 game coordinate space and the device canvas. Only the 480 by
 * 800 window, inset by 100 on every side, is shown. setCanvasDimensions must run first: it stores
 * the canvas and display sizes and derives per-axis scale factors and their reciprocals, which
 * every conversion reads from static state. Game-to-screen methods subtract the 100 inset and
 * multiply by the scale, and screen-to-game methods multiply by the reciprocal and add the inset
 * back. The remaining methods clamp or test points against the visible window or the whole space,
 * and pick random points in bands of the visible window.
 */
package com.ralrinix.grid;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.Display;

import com.ralrinix.DataStore;
import com.ralrinix.Misc;
import com.ralrinix.Point;

public final class GameSpace {
	public static final RectF GameSpaceSize = new RectF(0, 0, 680, 1000); 
	/**
	 * GameScreenMinX is a compile-time constant, so this qualified forward reference already reads
	 * 100: width is 680 - 2 * 100 = 480, and the height below is 1000 - 200 = 800.
	 */
	public static final int GameScreenWidth = (int)(GameSpace.GameSpaceSize.right - GameSpace.GameScreenMinX * 2);
	public static final int GameScreenHeight = (int)(GameSpace.GameSpaceSize.bottom - GameSpace.GameScreenMinY * 2);
	public static final int GameScreenMinX = 100;
	/**
	 * With the one below, the visible window spans x 100..580 and y 100..900.
	 */
	public static final int GameScreenMaxX = (int)(GameSpace.GameSpaceSize.right - GameScreenMinX);
	public static final int GameScreenMinY = 100;
	public static final int GameScreenMaxY = (int)(GameSpace.GameSpaceSize.bottom - GameScreenMinY);
	public static final int BoundSize = 100;
	
	public static final int Height = (int)GameSpaceSize.bottom;
	public static final int Width = (int)GameSpaceSize.right;
	
	/**
	 * Default 1.5 until setCanvasDimensions overwrites both with the same ratios as the bitmap
	 * scales; code that reads them earlier, such as ChargingWeaponTemplate when sizing its
	 * particles, keeps the value current at that moment.
	 */
	public static float CanvasXDrawMultiplier = 1.5f;
	public static float CanvasYDrawMultiplier = 1.5f;
	/**
	 * Screen pixels per game unit, 0 until setCanvasDimensions runs, so game-to-screen results are
	 * 0 before then; the OneOver fields hold reciprocals so screen-to-game conversion multiplies
	 * instead of divides.
	 */
	private static float mBitmapScaleX = 0;
	private static float mBitmapScaleY = 0;
	private static float mBitmapScaleXOneOver = 0;
	private static float mBitmapScaleYOneOver = 0;
	private static int mActualScreenWidth;
	private static int mActualScreenHeight;
	public static int mCanvasWidth = 0;
	public static int mCanvasHeight = 0;
	private static float mActualScreenWidthDpi;
	private static float mActualScreenHeightDpi;

	/**
	 * Returns a new Point; with scale 1.5, game (340, 500) becomes ((340 - 100) * 1.5, (500 - 100)
	 * * 1.5) = (360, 600).
	 */
	public static Point gameCoodToScreen(Point point) {
		int newx = Math.round((point.x - GameScreenMinX) * mBitmapScaleX);
		int newy = Math.round((point.y - GameScreenMinY) * mBitmapScaleY);
		
		return new Point(newx, newy);
	}
	
	public static int getActualScreenHeight() {
		return mActualScreenHeight;
	}
	
	public static int getActualScreenWidth() {
		return mActualScreenWidth;
	}
	
	public static float getActualScreenHeightDpi() {
		return mActualScreenHeightDpi;
	}
	
	public static float getActualScreenWidthDpi() {
		return mActualScreenWidthDpi;
	}
	
	public static float gameXCoodToScreenScale() {
		return mBitmapScaleX;
	}
	
	public static float gameYCoodToScreenScale() {
		return mBitmapScaleY;
	}
	
	/**
	 * Same mapping as gameCoodToScreen for one axis; the result is rounded to a whole pixel even
	 * though it is returned as a float.
	 */
	public static float gameXCoodToScreen(float x) {
		float newx = Math.round((x - GameScreenMinX) * mBitmapScaleX);
		return newx; 
	}
	
	public static float gameYCoodToScreen(float y) {
		float newy = Math.round((y - GameScreenMinY) * mBitmapScaleY);
		return newy;
	}
	
	/**
	 * Overwrites the passed point in place and returns that same instance. The inverse of
	 * gameCoodToScreen: screen x 360 with scale 1.5 gives 360 / 1.5 + 100 = 340.
	 */
	public static Point ScreenToGameCood(Point point) {
		point.x = Math.round(point.x * mBitmapScaleXOneOver + GameScreenMinX);    
		point.y = Math.round(point.y * mBitmapScaleYOneOver + GameScreenMinY); 
		
		return point;
	}

	public static float ScreenXToGameCood(float x) {
		float newx = Math.round(x * mBitmapScaleXOneOver + GameScreenMinX);    
		
		return newx;
	}
	
	/**
	 * Rounded like the x version: screen y 600 with scale 1.5 gives 600 / 1.5 + 100 = 500.
	 */
	public static float ScreenYToGameCood(float y) {
		float newy = Math.round(y * mBitmapScaleYOneOver + GameScreenMinY);    
		
		return newy;
	}
	
	/**
	 * Scales by the bitmap scales with no inset and without filtering; for 90 or 270 the target
	 * width and height swap, so a 40 by 20 bitmap at scale 1.5 becomes 60 by 30, or 30 by 60
	 * rotated.
	 */
	public static Bitmap resizeBitmapToFitScreen(Bitmap bitmap, int rotation) {
		int oldwidth = bitmap.getWidth();
		int oldheight = bitmap.getHeight();
		
		int x =	Math.round(oldwidth * mBitmapScaleX);
		int y =	Math.round(oldheight * mBitmapScaleY);
		
		if (rotation == 270 || rotation == 90) {
			return  Bitmap.createScaledBitmap(bitmap, y, x, false);
		}
		
		return  Bitmap.createScaledBitmap(bitmap, x, y, false);
	}
	
	public static float getBitmapScaleX() {
		return mBitmapScaleX;
	}
	
	public static float getBitmapScaleY() {
		return mBitmapScaleY;
	}
	
	/**
	 * No 100 inset is subtracted, so both overloads scale a size or offset rather than map a
	 * position.
	 */
	public static Point resizePointToScreenCoords(float x, float y) {    
		return new Point(x * mBitmapScaleX, y * mBitmapScaleY);
	}
	
	public static Point resizePointToScreenCoords(Point point) {
		float x = point.x * mBitmapScaleX;
		float y = point.y * mBitmapScaleY;
		
		return new Point(x, y);
	}	
	
	/**
	 * width and height are the drawing canvas in pixels; the display sizes are only stored and
	 * converted to dp through Misc.PxToDp. A 720 by 1200 canvas gives scales 720 / 480 = 1.5 and
	 * 1200 / 800 = 1.5.
	 */
	public static void setCanvasDimensions(int width, int height, Display display, Resources res) {
		mActualScreenWidth = display.getWidth();
		mActualScreenHeight = display.getHeight();
		mCanvasWidth = width;
		mCanvasHeight = height;
		mActualScreenWidthDpi = Misc.PxToDp(mActualScreenWidth, res);
		mActualScreenHeightDpi = Misc.PxToDp(mActualScreenHeight, res);
		mBitmapScaleX = (float)mCanvasWidth / (float)GameSpace.GameScreenWidth;
		mBitmapScaleY = (float)mCanvasHeight / (float)GameSpace.GameScreenHeight;
		mBitmapScaleXOneOver = 1 / mBitmapScaleX;
		mBitmapScaleYOneOver = 1 / mBitmapScaleY;
		
		GameSpace.CanvasXDrawMultiplier = (float)width / (float)GameSpace.GameScreenWidth;
		GameSpace.CanvasYDrawMultiplier = (float)height / (float)GameSpace.GameScreenHeight;
	}
	

	/**
	 * Clamps in place to 100..580 by 100..900; a point exactly on an edge is left unchanged.
	 */
	public static final void ensureWithinVisibleBounds(Point point) {
		if (point.x > GameScreenMaxX) {
			point.x = GameScreenMaxX;
		}
		if (point.y > GameScreenMaxY) {
			point.y = GameScreenMaxY;
		}
		if (point.x < GameScreenMinX) {
			point.x = GameScreenMinX;
		}
		if (point.y < GameScreenMinY) {
			point.y = GameScreenMinY;
		}
	}

	/**
	 * Clamps in place to the full 0..680 by 0..1000 space, which includes the 100-unit margin
	 * around the visible window.
	 */
	public static final void ensureWithinGameBounds(Point point) {
		if (point.x > GameSpaceSize.right) {
			point.x = GameSpaceSize.right;
		}
		if (point.y > GameSpaceSize.bottom) {
			point.y = GameSpaceSize.bottom;
		}
		if (point.x < GameSpaceSize.left) {
			point.x = GameSpaceSize.left;
		}
		if (point.y < GameSpaceSize.top) {
			point.y = GameSpaceSize.top;
		}
	}
	
	/**
	 * Edges count as inside, matching the ranges ensureWithinVisibleBounds clamps to.
	 */
	public static final boolean isOutsideVisibleBounds(Point point) {
		if (point.x > GameScreenMaxX || point.y > GameScreenMaxY || point.x < GameScreenMinX || point.y < GameScreenMinY) {
			return true;
		}
		
		return false;
	}
	
	public static final boolean isOutsideGameBounds(Point point) {
		if (point.x > GameSpaceSize.right || point.y > GameSpaceSize.bottom || point.x < GameSpaceSize.left || point.y < GameSpaceSize.top) {
			return true;
		}
		
		return false;
	}
	
	public static final Point getRandomPointInVisibleBottomHalf(DataStore datastore) {
		// x covers 100..580 inclusive, since rounding random * 480 can reach 480.
		float x = GameScreenMinX + (int)Math.round(Math.random() * (GameSpace.GameScreenWidth));
		// y = 100 + (0..400) + 400, so the lower half 500..900.
		float y = GameScreenMinY + (int)Math.round(Math.random() * (GameSpace.GameScreenHeight * 0.5)) + 
				GameSpace.GameScreenHeight * 0.5f;
		
		return datastore.getPoint(x, y);
	}
	
	public static final Point getRandomPointInVisibleBottomThird(DataStore datastore) {
		float x = GameScreenMinX + (int)Math.round(Math.random() * (GameSpace.GameScreenWidth));
		// 800 * 0.33 = 264 and 800 * 0.67 = 536, giving y in 636..900.
		float y = GameScreenMinY + (int)Math.round(Math.random() * (GameSpace.GameScreenHeight * 0.33f)) + 
				GameSpace.GameScreenHeight * 0.67f;
		
		return datastore.getPoint(x, y);
	}
	
	public static final Point getRandomPointInVisibleTopThird(DataStore datastore) {
		float x = GameScreenMinX + (int)Math.round(Math.random() * (GameSpace.GameScreenWidth));
		// y in 100..364, the top 264 units of the visible window.
		float y = GameScreenMinY + (int)Math.round(Math.random() * (GameSpace.GameScreenHeight * 0.33f));
		
		return datastore.getPoint(x, y);
	}
	
	public static final Point getRandomPointInVisibleBottomQuarter(DataStore datastore) {
		float x = GameScreenMinX + (int)Math.round(Math.random() * (GameSpace.GameScreenWidth));
		// y = 100 + (0..200) + 600, so 700..900.
		float y = GameScreenMinY + (int)Math.round(Math.random() * (GameSpace.GameScreenHeight * 0.25)) + 
				GameSpace.GameScreenHeight * 0.75f;
		
		return datastore.getPoint(x, y);
	}
}
