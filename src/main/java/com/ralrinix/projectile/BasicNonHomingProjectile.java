/*
 * Moves a projectile along a straight line fixed at launch. The unit direction toward the target
 * point is kept in mXStep and mYStep, and each update adds them scaled by the current speed.
 * projectTimeSteps replays that line ahead against a ship's predicted path. reuseProjectile resets
 * a pooled instance and recomputes the direction.
 */
package com.ralrinix.projectile;

import android.graphics.RectF;

import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.Team;
import com.ralrinix.ship.Ship;

public class BasicNonHomingProjectile extends BasicProjectile {

    /**
     * These hold the cos and sin of the launch angle, so the vector has length 1 and mCurrentSpeed
     * alone sets the distance per update.
     */
    protected float mXStep, mYStep;

    public BasicNonHomingProjectile(ProjectileTemplate template, Team firingTeam, Ship firingShip, Point startingPoint,Point targetPoint) {
        super(template, firingTeam, firingShip, startingPoint, targetPoint);

        double angle = Misc.angleBetween2Points(mCurrentLoc, mTargetPoint);
        mXStep = (float) Math.cos(angle);
        mYStep = (float) Math.sin(angle);
    }

    @Override
    protected void updateLocation() {
        // Speed is read on every step, so stage changes to mCurrentSpeed take effect without
        // recomputing the direction.
        mCurrentLoc.x += mXStep * mCurrentSpeed;
        mCurrentLoc.y += mYStep * mCurrentSpeed;
    }

    @Override
    public float getXVector() {
        return mXStep * mCurrentSpeed;
    }

    @Override
    public float getYVector() {
        return mYStep * mCurrentSpeed;
    }

    @Override
    public float getSpeed() {
        return mCurrentSpeed;
    }

    /**
     * Projects along the fixed direction for up to timesteps updates, comparing the projectile's
     * box with the ship's box at x[i], y[i]. Returns mDamage at the first overlap and 0 if none
     * occurs, leaving the real location untouched.
     */
    @Override
    public int projectTimeSteps(float[] x, float[] y, RectF bounds, int timesteps) {

        float cx = mCurrentLoc.x, cy = mCurrentLoc.y;

        for (int i = 0; i < timesteps; i++) {
            cx += mXStep * mCurrentSpeed;
            cy += mYStep * mCurrentSpeed;

            float projMinX = mTemplate.mBounds.left + cx;
            float projMinY = mTemplate.mBounds.top + cy;
            float projMaxX = mTemplate.mBounds.right + cx;
            float projMaxY = mTemplate.mBounds.bottom + cy;

            float shipMinX = bounds.left + x[i];
            float shipMinY = bounds.top + y[i];
            float shipMaxX = bounds.right + x[i];
            float shipMaxY = bounds.bottom + y[i];

            // The strict comparisons mean edge contact alone is not a hit.
            if (shipMinX < projMaxX && shipMaxX > projMinX && shipMinY < projMaxY && shipMaxY > projMinY) {
                return mTemplate.mDamage;
            }
        }

        return 0;
    }

    /** ********************* Reset Methods ********************************* */

    @Override
    public Projectile reuseProjectile(ProjectileTemplate template, Team firingTeam, Ship firingShip, Point startingPoint, Point target) {

        // Recycles the previous animation; init then nulls the field so the store's copy is not
        // reused here.
        if(mCurrentAnimation != null){
            mDataStore.recycleSpriteAnimation(mCurrentAnimation);
        }

        // init expects target before startingPoint, unlike the constructor.
        init(template, firingTeam, firingShip, target, startingPoint);

        if(mTemplate.mStages[mCurrentStageIndex].mDestinationType == DestinationType.NONE) {
            if(FiringTeam.mReverseBitmaps){
                mRotation = 270;
            }else{
                mRotation = 90;
            }
        }else{
            mRotation = (int) Math.round(Math.toDegrees(Math.atan2(mTargetPoint.y - mCurrentLoc.y, mTargetPoint.x - mCurrentLoc.x)));
        }

        // Must run after init clears mCurrentAnimation, so setAnimation fetches a fresh animation
        // for the current stage.
        setAnimation();
        setInitialSpeed();
        mCurrentStageDistanceTravelled = 0;

        // The direction must be recomputed for the new points, since only the constructor sets it
        // otherwise.
        double angle = Misc.angleBetween2Points(mCurrentLoc, mTargetPoint);
        mXStep = (float) Math.cos(angle);
        mYStep = (float) Math.sin(angle);

        return this;
    }
}
