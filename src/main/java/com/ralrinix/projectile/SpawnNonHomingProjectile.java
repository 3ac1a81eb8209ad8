/*
 * Acts as a non-homing projectile that, on advancing into its final stage, releases a fan of child
 * projectiles from where it currently is. Its template must be a SpawnProjectileTemplate. Each
 * child's direction is a precomputed spawn offset added to the heading toward the parent's target,
 * optionally plus random spread, and the child gets an aim point placed along that direction.
 */
package com.ralrinix.projectile;

import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.Team;
import com.ralrinix.ship.Ship;

import java.util.Random;

public class SpawnNonHomingProjectile extends BasicNonHomingProjectile {

	public SpawnNonHomingProjectile(ProjectileTemplate template,
			Team firingTeam, Ship firingShip, Point startingPoint, Point targetPoint) {
		super(template, firingTeam, firingShip, startingPoint, targetPoint);
	}

	@Override
	protected void increaseStage() {
		super.increaseStage();

		// The spawn runs only when the index reached after super.increaseStage() is the last
		// stage.
		if (mTemplate.mStages.length == (mCurrentStageIndex + 1)){
			SpawnProjectileTemplate template = (SpawnProjectileTemplate)mTemplate;
			
			int size = template.mSpawnAngle.length;
			 Point target = mTargetPoint;
			 Point fp = mCurrentLoc;
			 double angle2 = Misc.angleBetween2Points(fp, target);
			 Random r = mDataStore.Random;
			 for (int i = 0; i < size; i++){
				 double angle = template.mSpawnAngle[i] + angle2;
				 if (template.mSpawnRandomAngle != 0){
					 angle += (r.nextDouble() * template.mSpawnRandomAngle);
				 }
				 // The aim point lies 1000 units from the parent along the angle; for example,
				 // angle 0 from (10,20) gives (1010,20).
				 float x = (float) (fp.x + (1000 * Math.cos(angle)));
				 float y =  (float)(fp.y + (1000 * Math.sin(angle)));

				 mDataStore.addNewProjectile(template.mSpawn, this.FiringTeam, this.FiringShip, 
						 mDataStore.getPoint(mCurrentLoc.x, mCurrentLoc.y),
						 mDataStore.getPoint(x, y), null);
			 }
		}
	}

}
