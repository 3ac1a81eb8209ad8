package com.ralrinix.projectile;

import com.ralrinix.SpriteAnimationTemplate;

/**
 * Movement settings for one stage of a projectile's flight. A projectile steps through these
 * stages in order.
 */
public abstract class StageTemplate {

	/** The type of destination */
	public final DestinationType mDestinationType;
	
	/** The initial speed */
	public final float mInitialSpeed;
	/** The max speed */
	public final float mMaxSpeed;
	/** The maximum distance along the way point of this stage of the projectile */
	public final float mMaxDistance;
	/** The max acceleration along the way point of this stage of the projectile */
	public final float mAcceleration;
	/** The possible randomness in the speed of the projectile */
	public final float mRandomSpeed;
	/** The amount the projectile can turn, in radians */
	public final double mMaxTurn;
	
	public StageTemplate(float initialSpeed, float acceleration, DestinationType destinationType, float maxDistance,
			float maxSpeed, float randomSpeed, float maxturn){
		this.mDestinationType = destinationType;
		this.mInitialSpeed = initialSpeed;
		this.mMaxSpeed = maxSpeed;
		this.mMaxDistance = maxDistance;
		this.mAcceleration = acceleration;
		this.mRandomSpeed = randomSpeed;
		// maxturn is given in degrees and stored in radians. For example, 90 becomes about 1.571.
		this.mMaxTurn = Math.toRadians(maxturn);
	}
	
	/**
	 * The animation template for this stage.
	 * @return the animation template, or null if the stage is not animated
	 */
	public abstract SpriteAnimationTemplate getAnimationTemplate();
}
