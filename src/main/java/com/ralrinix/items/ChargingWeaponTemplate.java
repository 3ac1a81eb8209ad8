/*
 * Weapon template that precomputes its charge visuals at construction. It builds one small
 * gradient-filled particle and one oval drawable per animation frame, sized to grow through the
 * charge frames and shrink through the release frames. Frame counts come from times divided by 40,
 * and every size is multiplied by GameSpace.CanvasXDrawMultiplier. The drawables therefore match
 * the canvas only if GameSpace.setCanvasDimensions ran before construction.
 */
package com.ralrinix.items;

import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.ralrinix.SpriteAnimationTemplate;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.projectile.ProjectileTemplate;

public class ChargingWeaponTemplate extends WeaponTemplate {
	public final int mTotalChargeFrames;
	public final int mTotalOverallFrames;
	public final int mFullyChargeFrames;
	public final int mChargeColour;
	
	public final float mMaxChargeDist;
	public final float mMaxChargeDistDiv;
	public final float mSmallRadius;
	public final ShapeDrawable mParticleDrawable;
	public final ShapeDrawable[] mBigParticleDrawable;
	
	public ChargingWeaponTemplate(int id, String name,
			int weight, int chargetime, int chargecolour, int repeattime, int randomspread,
			SpriteAnimationTemplate launchanimation, ProjectileTemplate projectile,
			int burstrepeats, int burstrepeattime, ItemSlotType slot_type, CostType costtype, int cost, int maxquantity,
			boolean islevelbound, int launchsampleid, int launchsoundpriority, String description) {
		super(id, name, weight, chargetime, repeattime, randomspread, 
				launchanimation, projectile, burstrepeats, burstrepeattime, slot_type,
				costtype, cost, maxquantity, islevelbound, launchsampleid, launchsoundpriority, description);
		
		// The given colour is used only when the projectile has no base colour (-1); otherwise the
		// projectile's colour wins even over an explicit charge colour, and if both are -1 the
		// result is -1.
		if (chargecolour != -1 && projectile.mBaseColor == -1) {
			mChargeColour = chargecolour;
		} else {
			mChargeColour = projectile.mBaseColor;
		}
		
		// Full charge is reached at three quarters of the charge time: mChargeTime 2000 gives
		// round(1500 / 40) = 38 frames, a maximum size of 200, and mMaxChargeDistDiv = 1 / (200 *
		// 38). A charge time below 27 rounds to 0 frames and makes these reciprocals infinite.
		mFullyChargeFrames = Math.round(mChargeTime * 0.75f / 40.0f);
		mMaxChargeDist = mChargeTime * 0.1f;
		mMaxChargeDistDiv = 1 / (mMaxChargeDist * mFullyChargeFrames);
		
		// Uses the chargetime argument rather than mChargeTime: 2000 / 40 = 50 charge frames.
		this.mTotalChargeFrames = Math.round(chargetime / 40.0f) ;
		
		float projframes = mProjectile.mFrames;
		
		// A projectile with its own frame count extends the animation by that many frames;
		// otherwise the release lasts (500 + bursts * burst time) / 40, so 3 bursts of 100 give
		// 800 / 40 = 20 frames.
		if (projframes > 0) {
			this.mTotalOverallFrames = (int)(mTotalChargeFrames + projframes);
		}
		else {
			projframes = (500.0f + (burstrepeats * burstrepeattime)) / 40.0f;
			this.mTotalOverallFrames = Math.round(mTotalChargeFrames + projframes);
		}
		
		float fullychargeframes = 1 / ((float)mFullyChargeFrames);
		float chargeframesdiv = mTotalChargeFrames / projframes;
		
		
		OvalShape templateshape = new OvalShape();
		mSmallRadius = 7.5f;
		templateshape.resize(mSmallRadius * 2 * GameSpace.CanvasXDrawMultiplier, mSmallRadius * 2 * GameSpace.CanvasYDrawMultiplier);
		mParticleDrawable = new ShapeDrawable(templateshape);
	    Paint particlepaint = mParticleDrawable.getPaint();
	    
	    // Clearing the top bit turns an opaque alpha 0xFF into 0x7F and leaves RGB unchanged.
	    int darkcolour = mChargeColour & 0x7FFFFFFF;
	    RadialGradient gradient2 = new RadialGradient(
	    		mSmallRadius * GameSpace.CanvasXDrawMultiplier,
	    		mSmallRadius * GameSpace.CanvasYDrawMultiplier, 5 * GameSpace.CanvasXDrawMultiplier, 0xFFFFFFFF, darkcolour, Shader.TileMode.CLAMP);
	    particlepaint.setShader(gradient2);
		
		// One drawable per frame, so mTotalOverallFrames sets both the array length and the
		// animation length.
		mBigParticleDrawable = new ShapeDrawable[this.mTotalOverallFrames];
		
		boolean isalternate = true;
		//translucent, darkened version of mChargeColour
	    int darkcolourtrans = 0x1F000000;
	    // Each channel is masked in place and lowered by 0x14; any result under one unit of that
	    // channel, negatives included, is zeroed so no borrow reaches the neighbouring byte. Red
	    // 0x80 becomes 0x6C, and red 0x10 becomes 0.
	    int r = 0x00FF0000 & mChargeColour;
	    r = r - 0x00140000;
	    if (r < 0x0000FFFF) r = 0;
	    int g = 0x0000FF00 & mChargeColour;
	    g = g - 0x00001400;
	    if (g < 0x000000FF) g = 0;
	    int b = 0x000000FF & mChargeColour;
	    b = b - 0x00000014;
	    if (b < 0) b = 0;
	    // Alpha 0x1F gives a faint, darker copy of the charge colour.
	    int darkcolour2 = darkcolourtrans | r | g | b;
	    
		for (int i = 0; i < mTotalOverallFrames; i++) {
			//alternate between two gradients each frame
			
			int size;
			
			if (i < mTotalChargeFrames) {
				// Growth: frame i gets i / mFullyChargeFrames of mMaxChargeDist, so with 38 and
				// 200 the size reaches 200 at frame 38 and about 258 at frame 49, times the canvas
				// multiplier.
				size = Math.round(i * mMaxChargeDist * fullychargeframes * GameSpace.CanvasXDrawMultiplier);	
			} else {
				// Shrink: with 50 charge and 20 release frames chargeframesdiv is 2.5, so frame 50
				// uses 20 * 2.5 = 50 steps, about 263, continuing from the growth phase, and the
				// last frame uses 2.5 steps, about 13. Only the X multiplier is applied, so each
				// oval is a circle in pixels.
				size = Math.round(((float)(mTotalOverallFrames - i) * chargeframesdiv *	mMaxChargeDist * fullychargeframes * GameSpace.CanvasXDrawMultiplier));
			}
			
			float centre = 0.5f;
			
			OvalShape overcharge = new OvalShape();
			
			overcharge.resize(size, size);
			mBigParticleDrawable[i] = new ShapeDrawable(overcharge);
		    Paint overchargepaint = mBigParticleDrawable[i].getPaint();
		    
		    // The flag flips before it is read, so even frames fade white into the charge colour
		    // with alpha cut to a quarter, and odd frames fade light grey into darkcolour2.
		    if (isalternate) {
		    	isalternate = false;
		    } else {
		    	isalternate = true;
		    }
		    if (isalternate) {
		    	// The extra 0.1 keeps the gradient radius positive when size rounds to 0, as it
		    	// does on frame 0, since RadialGradient rejects a non-positive radius.
		    	gradient2 = new RadialGradient(centre * size, centre * size, 0.1f + centre * size, 0xFFCFCFCF,
		    		
		    		darkcolour2, Shader.TileMode.CLAMP);	
		    		
		    		
		    } else {
		    	gradient2 = new RadialGradient(centre * size, centre * size, 0.1f + centre * size, 0xFFFFFFFF,
		    			
		    			mChargeColour & 0x3FFFFFFF, Shader.TileMode.CLAMP);
		    }
		    overchargepaint.setShader(gradient2);
		}
	}
}
