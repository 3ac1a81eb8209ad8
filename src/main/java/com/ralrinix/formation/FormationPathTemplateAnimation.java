/*
 * Order template that tells a ship to play an animation, with zero finish time and the Animation
 * order type.
 */
package com.ralrinix.formation;

import com.ralrinix.ship.ShipAnimationType;

public class FormationPathTemplateAnimation implements
		IFormationOrderTemplate {
	public final ShipAnimationType AnimationType;
	public FormationPathTemplateAnimation(ShipAnimationType animation)
	{
		AnimationType= animation;
	}
	@Override
	public long getTimeToFinish() {
		return 0;
	}
	@Override
	public FormationPathType getType() {
		return FormationPathType.Animation;
	}
	
}
