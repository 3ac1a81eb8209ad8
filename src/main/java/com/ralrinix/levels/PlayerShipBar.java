/*
 * Draws one player's hull and shield gauge as a vertical bar split down the middle, with the
 * rectangle given in dp and converted to pixels once in the constructor. drawPlayerBar fills the
 * hull and shield halves from the ship's percentage fields and starts a fading flash when the
 * ship's damage flags are set, clearing those flags; updatePlayerBar fades the flashes between
 * draws.
 */
package com.ralrinix.levels;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.ralrinix.Misc;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.ship.PlayerShip;

public class PlayerShipBar
{
	protected Paint mBarInsidePaint;
	protected Paint mBarOutlinePaint;

	protected Paint mHealthPaint;
	protected Paint mHealthHitPaint;

	protected Paint mShieldPaint;
	protected Paint mShieldHitPaint;

	protected PlayerShip mOwningPlayerShip;

	protected int mHullAlpha;
	protected int mShieldAlpha;

	private float mLeft;
	private float mRight;
	private float mTop;
	private float mBot;

	//Reverse player display
	private boolean reverse;

	//OverallSizes
	private float overallleft;
	private float overallright;
	private float overalltop;
	private float overallbottom;
	private float overallleftinner;
	private float overallrightinner;
	private float overalltopinner;
	private float overallbottominner;
	float midpoint;

	/**
	 * The inner rectangle is inset 1 dp inside the outer one and midpoint is the horizontal
	 * centre; the fill paints shade from gray toward red or green down the screen height.
	 */
	public PlayerShipBar(final boolean topShip,final PlayerShip playerShip, final float left, final float top, final float right, final float bot, final Resources mRes,
			final Paint insidePaint, final Paint outlinePaint){
		reverse = topShip;
		mOwningPlayerShip = playerShip;
		mLeft = left;
		mRight = right;
		mTop = top;
		mBot = bot;
		mBarInsidePaint = insidePaint;
		mBarOutlinePaint = outlinePaint;

		overallleft = Misc.DpToPx(left, mRes);
		overallright = Misc.DpToPx(right, mRes);
		overalltop = Misc.DpToPx(top, mRes);
		overallbottom = Misc.DpToPx(bot, mRes);
		overallleftinner = Misc.DpToPx(1 + left, mRes);
		overallrightinner = Misc.DpToPx(right-1, mRes);
		overalltopinner = Misc.DpToPx(1 + top, mRes);
		overallbottominner = Misc.DpToPx(bot-1, mRes);
		midpoint = Misc.DpToPx((right - left) / 2.0f + left, mRes);

		mHealthPaint = new Paint();
		final LinearGradient gradient = new LinearGradient(0,0,10,GameSpace.GameScreenHeight,
				Color.GRAY,
				Color.RED, Shader.TileMode.CLAMP);
		mHealthPaint.setShader(gradient);

		mHealthHitPaint = new Paint();
		mHealthHitPaint.setColor(0xFFFF8080);

		mShieldPaint = new Paint();
		final LinearGradient gradient1 = new LinearGradient(0,0,10,GameSpace.GameScreenHeight,
				Color.GRAY,
				Color.GREEN, Shader.TileMode.CLAMP);
		mShieldPaint.setShader(gradient1);

		mShieldHitPaint = new Paint();
		mShieldHitPaint.setColor(0xFF80FF80);

	}

	public void updatePlayerBar(){
		// Each call lowers a flash alpha by 16, so the 128 set on a hit fades to exactly 0 in
		// eight calls.
		if (mHullAlpha > 0)
		{
			mHullAlpha -= 16;
		}

		if (mShieldAlpha > 0)
		{
			mShieldAlpha -= 16;
		}
	}

	public void drawPlayerBar(final Canvas canvas, final Resources mRes){

		canvas.drawRect(overallleft, overalltop, overallright, overallbottom, mBarOutlinePaint);
		canvas.drawRect(overallleftinner,overalltopinner,overallrightinner,overallbottominner, mBarInsidePaint);

		// A top ship fills downward from the inner top with hull on the right and shield on the
		// left; otherwise the bars fill upward from the inner bottom with hull left and shield
		// right. For top 0, bottom 101 dp and 0.5 hitpoints, the edge is at 1 + 0.5 * 100 = 51 dp
		// either way, and the normal bar spans 51 to 100 dp.
		if (reverse){

			//Red and Grey Bars
			float temptop = Misc.DpToPx(1 + mTop + mOwningPlayerShip.PercentageHitpoints * (mBot - mTop - 1), mRes);
			canvas.drawRect(midpoint, overalltopinner, overallrightinner, temptop, mHealthPaint);

			//Green
			temptop = Misc.DpToPx(1 + mTop + mOwningPlayerShip.PercentageShield * (mBot - mTop - 1), mRes);
			canvas.drawRect(overallleftinner, overalltopinner, midpoint, temptop, mShieldPaint);

		}else{

			//Red and Grey Bars
			float temptop = Misc.DpToPx(1 + mTop + (1 - mOwningPlayerShip.PercentageHitpoints) * (mBot - mTop - 1), mRes);
			canvas.drawRect(overallleftinner, temptop, midpoint, overallbottominner, mHealthPaint);

			//Green
			temptop = Misc.DpToPx(1 + mTop + (1 - mOwningPlayerShip.PercentageShield) * (mBot - mTop - 1), mRes);
			canvas.drawRect(midpoint, temptop, overallrightinner, overallbottominner, mShieldPaint);
		}

		// Hull damage takes priority: it starts the hull flash, clears both flags and cancels any
		// shield flash; shield damage alone starts only the shield flash.
		if (mOwningPlayerShip.HullDamage)
		{
			mHullAlpha = 128;
			mOwningPlayerShip.HullDamage = false;
			mOwningPlayerShip.ShieldDamage = false;
			mShieldAlpha = 0;
		}
		else if (mOwningPlayerShip.ShieldDamage)
		{
			mShieldAlpha = 128;
			mOwningPlayerShip.ShieldDamage = false;
		}

		if (mHullAlpha > 0)
		{
			// The hull flash covers the whole inner bar, while the shield flash covers only the
			// shield half for the current orientation.
			mHealthHitPaint.setAlpha(mHullAlpha);
			canvas.drawRect(overallleftinner,overalltopinner,overallrightinner,overallbottominner,mHealthHitPaint);
		}

		if (mShieldAlpha > 0)
		{
			mShieldHitPaint.setAlpha(mShieldAlpha);
			if (reverse){
				canvas.drawRect(overallleftinner,overalltopinner,midpoint,overallbottominner,mShieldHitPaint);
			}else{
				canvas.drawRect(midpoint,overalltopinner,overallrightinner,overallbottominner,mShieldHitPaint);
			}
		}
	}

	public void recycle()
	{
		mOwningPlayerShip = null;
	}
}
