/*
 * Adds area damage to the homing projectile, whose movement and steering it inherits unchanged.
 * checkCollision first looks for an enemy ship near the projectile whose box, and then one of
 * whose shape parts, overlaps the projectile's box. On a hit it gathers enemies in a square around
 * the projectile and damages each by squared distance tiers from the template. It then marks the
 * projectile dead and returns true.
 */
package com.ralrinix.projectile;

import android.graphics.RectF;

import com.ralrinix.IUpdateableObject;
import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.Team;
import com.ralrinix.ship.ShapeComponent;
import com.ralrinix.ship.Ship;

import java.util.ArrayList;

public class BasicSplashHomingProjectile extends BasicHomingProjectile {

    public BasicSplashHomingProjectile(ProjectileTemplate template, Team firingTeam, Ship firingShip, Point startingPoint, Point targetPoint) {
        super(template, firingTeam, firingShip, startingPoint, targetPoint);
    }

    @Override
    protected boolean checkCollision() {

        // Only teams the firing team lists as enemies are checked, both for the hit and for the
        // splash.
        int[] enemyTeams = FiringTeam.getEnemyTeams();

        // The template bounds are relative to the projectile, so adding the current location gives
        // the world box.
        float projMinX = mTemplate.mBounds.left + mCurrentLoc.x;
        float projMinY = mTemplate.mBounds.top + mCurrentLoc.y;
        float projMaxX = mTemplate.mBounds.right + mCurrentLoc.x;
        float projMaxY = mTemplate.mBounds.bottom + mCurrentLoc.y;

        boolean collided = false;

        int i;
        for (i = 0; i < enemyTeams.length; i++) {
            // Only nearby ships are fetched for the hit test, not the full team.
            ArrayList<IUpdateableObject> enemyInTeam = mDataStore.getNearbyShipsInTeam(enemyTeams[i], mCurrentLoc);

            for (int j = 0; j < enemyInTeam.size(); j++) {
                Ship ship = (Ship) enemyInTeam.get(j);
                RectF sBounds = ship.getBounds();
                Point sLoc = ship.getAbsolutePoint();

                float shipMinX = sBounds.left + sLoc.x;
                float shipMinY = sBounds.top + sLoc.y;
                float shipMaxX = sBounds.right + sLoc.x;
                float shipMaxY = sBounds.bottom + sLoc.y;

                // A coarse test on the whole ship box. A ship without a shape counts as hit on
                // this overlap alone, while a ship with a shape needs one of its parts to overlap.
                if (shipMinX < projMaxX && shipMaxX > projMinX && shipMinY < projMaxY && shipMaxY > projMinY) {
                    ShapeComponent[] shape = ship.getShape();
                    if (shape != null) {
                        // The first overlapping part settles the hit; the collided checks below
                        // break out of all three loops.
                        for (int k = 0; k < shape.length; k++) {
                            shipMinX = shape[k].getLeft() + sLoc.x;
                            shipMinY = shape[k].getTop() + sLoc.y;
                            shipMaxX = shape[k].getRight() + sLoc.x;
                            shipMaxY = shape[k].getBot() + sLoc.y;
                            if (shipMinX < projMaxX && shipMaxX > projMinX && shipMinY < projMaxY && shipMaxY > projMinY) {
                                collided = true;
                                break;
                            }
                        }

                        if (collided) {
                            break;
                        }

                    } else {
                        collided = true;
                        break;
                    }
                }
            }

            if (collided) {
                break;
            }
        }

        if (collided) {
            // This cast requires the template to be a SplashProjectileTemplate; any other template
            // throws ClassCastException here.
            SplashProjectileTemplate template = (SplashProjectileTemplate) mTemplate;
            for (i = 0; i < enemyTeams.length; i++) {

                // The outer quarter radius sets the square query's half-width, so ships beyond it
                // are never fetched.
                float r = template.mQuarterDamageSplashRadius;
                ArrayList<IUpdateableObject> enemyInTeam = mDataStore.getShipsInTeam(enemyTeams[i],
                        mCurrentLoc.x - r, mCurrentLoc.x + r, mCurrentLoc.y - r, mCurrentLoc.y + r);

                for (int j = 0; j < enemyInTeam.size(); j++) {
                    Ship ship = (Ship) enemyInTeam.get(j);
                    RectF sBounds = ship.getBounds();
                    Point sLoc = ship.getAbsolutePoint();

                    // Squared distances avoid a square root and are compared against the
                    // template's squared radii. The ship that was hit gets damage only here, by
                    // its distance like any other ship.
                    double sqDist = Misc.getSquaredDistance(sBounds.left, sBounds.top, sBounds.right, sBounds.bottom, sLoc, mCurrentLoc);

                    float dAmt = 0f;

                    // Ships in the square's corners but past the quarter radius take nothing.
                    if (sqDist <= template.mQuarterDamageSplashRadiusSquared) {

                        ShapeComponent[] shape = ship.getShape();

                        if (shape != null) {

                            // dAmt keeps the best tier over all parts. If one part is at full
                            // range and a later one at quarter range, dAmt stays 1, because lower
                            // tiers apply only while dAmt is smaller.
                            for (int k = 0; k < shape.length; k++) {
                                sqDist = Misc.getSquaredDistance(shape[k].getLeft(), shape[k].getTop(), shape[k].getRight(), shape[k].getBot(), sLoc, mCurrentLoc);

                                // Invincible parts never raise dAmt, so a ship whose parts are all
                                // invincible takes no damage.
                                if (!shape[k].isInvincible()) {
                                    if (sqDist <= template.mFullDamageSplashRadiusSquared) {
                                        dAmt = 1f;

                                    } else if (sqDist <= template.mHalfDamageSplashRadiusSquared && dAmt < 0.5f) {
                                        dAmt = 0.5f;

                                    } else if (sqDist <= template.mQuarterDamageSplashRadiusSquared && dAmt < 0.25f) {
                                        dAmt = 0.25f;
                                    }
                                }
                            }

                            if (dAmt > 0) {
                                if (dAmt == 1) {
                                    damage(ship, mTemplate.mDamage);

                                } else {
                                    // Example: mDamage 30 with dAmt 0.5 gives round(15.0) = 15,
                                    // and with 0.25 gives round(7.5) = 8.
                                    damage(ship, Math.round(mTemplate.mDamage * dAmt));
                                }
                            }

                        } else {
                            // Without a shape, the box distance alone chooses the tier. The final
                            // else only runs within the quarter radius, because of the check
                            // above.
                            if (sqDist <= template.mFullDamageSplashRadiusSquared) {
                                damage(ship, mTemplate.mDamage);

                            } else if (sqDist <= template.mHalfDamageSplashRadiusSquared) {
                                damage(ship, Math.round(mTemplate.mDamage * 0.5f));

                            } else {
                                damage(ship, Math.round(mTemplate.mDamage * 0.25f));

                            }
                        }
                    }
                }
            }

            // The projectile dies after one splash, whether or not any ship actually took damage.
            mIsDead = true;
            return true;
        }

        // With no overlap nothing is damaged and the projectile flies on.
        return false;
    }
}
