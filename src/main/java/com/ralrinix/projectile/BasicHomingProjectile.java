/*
 * Moves a projectile that steers toward an enemy ship on every update. When the current stage's
 * mMaxTurn is positive, it turns by at most that many radians per step. If the held target is null
 * or dead and a firing ship exists, updateLocation asks Misc for the closest enemy and aims at
 * that ship's point. mCurrentAngle holds the heading in radians, and mRotation mirrors it in whole
 * degrees for drawing. reuseProjectile resets a pooled instance and clears the target so it is
 * chosen again.
 */
package com.ralrinix.projectile;

import android.graphics.RectF;

import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.Team;
import com.ralrinix.ship.Ship;

public class BasicHomingProjectile extends BasicProjectile {

    /**
     * This initializer runs after the superclass constructor returns, so it sees the mRotation
     * that BasicProjectile already set from the start and target points.
     */
    private double mCurrentAngle = Math.toRadians(mRotation);

    /**
     * Stays null until updateLocation finds an enemy, and reuseProjectile sets it back to null.
     */
    private Ship mTarget = null;

    public BasicHomingProjectile(ProjectileTemplate template, Team firingTeam, Ship firingShip, Point startingPoint,Point targetPoint) {
        super(template,firingTeam,firingShip,startingPoint, targetPoint);
    }

    public void setShipTarget(Ship target){
        mTarget = target;
    }

    @Override
    protected void updateLocation() {

        // With no firing ship, no new target is sought and the projectile keeps flying at its last
        // mTargetPoint.
        if ((mTarget == null || mTarget.mIsDead) && FiringShip != null) {
            mTarget = Misc.getClosestEnemyShip(FiringShip,mDataStore,null);
            if(mTarget != null && !mTarget.mIsDead){
                mTargetPoint = mTarget.getAbsolutePoint();
            }
        }

        double targetangle = Misc.angleBetween2Points(mCurrentLoc,mTargetPoint);

        // The limit is in radians per update and is compared directly with the angle gap.
        double maxTurn = mTemplate.mStages[mCurrentStageIndex].mMaxTurn;
        if(maxTurn > 0){
            // Example: with maxTurn 0.2 and a gap of 1.0 rad, the heading moves 0.2 this step in
            // the direction given by diff's sign. Once the gap is under 0.2, the heading lands
            // exactly on the target angle.
            double diff = Misc.smallestAngleBetween2Angles(targetangle, mCurrentAngle);
            if(Math.abs(diff) < maxTurn){
                mCurrentAngle = targetangle;
            }else{
                if(diff > 0){ //if difference to target angle is greater than 0, add the turnspeed
                    mCurrentAngle += maxTurn;
                }else{ //target angle is oppositing, must subtract turnspeed.
                    mCurrentAngle -= maxTurn;
                }
            }
        }else{
            // A zero or negative mMaxTurn means no limit, so the heading snaps straight onto the
            // target angle.
            mCurrentAngle = targetangle;
        }

        // Rounding to whole degrees affects only drawing; movement below still uses the exact
        // radian heading.
        mRotation = (int)Math.round(Math.toDegrees(mCurrentAngle));

        mCurrentLoc.x += (Math.cos(mCurrentAngle) * mCurrentSpeed);
        mCurrentLoc.y += (Math.sin(mCurrentAngle) * mCurrentSpeed);
    }

    @Override
    public float getXVector() {
        return (float)(Math.cos(mCurrentAngle) * mCurrentSpeed);
    }

    @Override
    public float getYVector() {
        return (float)(Math.sin(mCurrentAngle) * mCurrentSpeed);
    }

    @Override
    public float getSpeed() {
        return mCurrentSpeed;
    }

    /**
     * Treats x and y as a ship's predicted positions for each future step and bounds as its box
     * relative to them; both arrays need at least timesteps entries. A copy of the location steps
     * toward each point with no turn limit, so the real location is never changed. Returns the
     * template damage at the first step where the boxes overlap, else 0.
     */
    @Override
    public int projectTimeSteps(float[] x, float[] y,RectF bounds, int timesteps) {
        float cx = mCurrentLoc.x,cy = mCurrentLoc.y;

        for(int i = 0; i < timesteps; i++){
            // Heads toward the ship's predicted position, as update heads toward the target.
            double angle = Math.atan2(y[i] - cy, x[i] - cx);
            cx += (Math.cos(angle) * mCurrentSpeed);
            cy += (Math.sin(angle) * mCurrentSpeed);


            float projMinX = mTemplate.mBounds.left + cx;
            float projMinY = mTemplate.mBounds.top + cy;
            float projMaxX = mTemplate.mBounds.right + cx;
            float projMaxY = mTemplate.mBounds.bottom + cy;

            float shipMinX = bounds.left + x[i];
            float shipMinY = bounds.top + y[i];
            float shipMaxX = bounds.right + x[i];
            float shipMaxY = bounds.bottom + y[i];

            // The comparisons are strict, so boxes that only touch at an edge do not count as a
            // hit.
            if (shipMinX < projMaxX && shipMaxX > projMinX && shipMinY < projMaxY && shipMaxY > projMinY){
                return mTemplate.mDamage;
            }
        }

        return 0;
    }

    /********************** Reset Methods **********************************/

    @Override
    public Projectile reuseProjectile(ProjectileTemplate template, Team firingTeam, Ship firingShip, Point startingPoint, Point target) {

        // The old animation goes back to the store before init nulls the field. No new one is set
        // here, so draw fetches one lazily.
        if(mCurrentAnimation != null){
            mDataStore.recycleSpriteAnimation(mCurrentAnimation);
        }

        mCurrentLoc = null;

        // init takes the target before the starting point, the reverse of the constructor's order.
        init(template, firingTeam, firingShip, target, startingPoint);

        // Repeats the constructor's starting rotation rule, since reuse does not run any
        // constructor.
        if(mTemplate.mStages[mCurrentStageIndex].mDestinationType == DestinationType.NONE) {
            if(FiringTeam.mReverseBitmaps){
                mRotation = 270;
            }else{
                mRotation = 90;
            }
        }else{
            mRotation = (int) Math.round(Math.toDegrees(Math.atan2(mTargetPoint.y - mCurrentLoc.y, mTargetPoint.x - mCurrentLoc.x)));
        }

        setInitialSpeed();
        mCurrentStageDistanceTravelled = 0;

        // The heading must be derived again from the fresh mRotation, because the field
        // initializer only ran at construction.
        mCurrentAngle = Math.toRadians(mRotation);
        mTarget = null;

        return this;
    }
}
