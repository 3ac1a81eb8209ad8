/*
 * Sets up the drawing tools shared by all pickups: four static text paints for the reward text and
 * one oval bubble with a glassy radial fill. Each construction sets the static paints again. The
 * canvas draw multipliers are read only here, so the bubble keeps the screen scale in effect when
 * it was built.
 */
package com.ralrinix.pickupitems;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.ralrinix.grid.GameSpace;

public class PickupItemBubbleDraw {
	/**
	 * Radius in game units. The oval is twice this size, 50 units, before the canvas multipliers
	 * scale it.
	 */
	public static final float BubbleRadius = 25;
	public static final Paint PickupShieldText = new Paint();
	public static final Paint PickupHealthText = new Paint();
	public static final Paint PickupMoneyText = new Paint();
	public static final Paint PickupPowerupText = new Paint();
	
	final ShapeDrawable mBubble;
	
	public PickupItemBubbleDraw() {
		
		PickupShieldText.setColor(Color.GREEN);
		PickupShieldText.setTextSize(20.0f);
		PickupHealthText.setColor(Color.RED);
		PickupHealthText.setTextSize(20.0f);
		PickupMoneyText.setColor(Color.GRAY);
		PickupMoneyText.setTextSize(20.0f);
		PickupPowerupText.setColor(Color.WHITE);
		PickupPowerupText.setTextSize(20.0f);
		
		// Create a drawable with an oval shape
		OvalShape shape = new OvalShape();
		// The oval's width and height are scaled separately, so a non-square screen scale
		// stretches it to match the screen.
		shape.resize(GameSpace.CanvasXDrawMultiplier*(BubbleRadius*2), GameSpace.CanvasYDrawMultiplier*(BubbleRadius*2));
		mBubble = new ShapeDrawable(shape);
		
		Paint p = mBubble.getPaint();
		// The gradient's center is at three quarters of the radius from the top-left, and its
		// radius is 55 scaled by the Y multiplier. CLAMP repeats the edge color beyond that.
		RadialGradient rg = new RadialGradient(GameSpace.CanvasXDrawMultiplier*(BubbleRadius*.75f),
				GameSpace.CanvasYDrawMultiplier*(BubbleRadius*.75f), 
				55*GameSpace.CanvasYDrawMultiplier,0xA4FFFFFF, 
				0x45C0C0C0,Shader.TileMode.CLAMP);
		p.setShader(rg);
	}
}
