/*
 * Repeat order that stores a path index and reports zero time, so it adds nothing to
 * FormationTemplate's summed finish time.
 */
package com.ralrinix.formation;

public class FormationPathTemplateRepeat implements IFormationOrderTemplate
{
	public final int MoveToIndex;

	public FormationPathTemplateRepeat(int movetoindex)
	{
		MoveToIndex = movetoindex;
	}

	@Override
	public FormationPathType getType()
	{
		return FormationPathType.Repeat;
	}

	@Override
	public long getTimeToFinish()
	{
		return 0;
	}

}
