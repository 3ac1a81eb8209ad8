/*
 * Order template holding an offset point and the finish time that FormationPathFollow checks each
 * tick.
 */
package com.ralrinix.formation;

import com.ralrinix.Point;

public class FormationPathTemplateFollow implements IFormationOrderTemplate {
	public final Point FollowPoint;
	public final int mTimeToFinish;
	public FormationPathTemplateFollow(Point followpoint,int finishTime)
	{
		FollowPoint= followpoint;
		mTimeToFinish =finishTime; 
	}
	@Override
	public long getTimeToFinish() {
		return mTimeToFinish;
	}
	@Override
	public FormationPathType getType() {
		return FormationPathType.Follow;
	}

}
