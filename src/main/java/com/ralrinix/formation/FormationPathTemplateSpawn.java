/*
 * Spawn order holding two names as given; its zero time adds nothing when FormationTemplate sums
 * the times of its paths.
 */
package com.ralrinix.formation;

public class FormationPathTemplateSpawn implements IFormationOrderTemplate
{
	public final String SpawnFormation;
	public final String Ship;

	public FormationPathTemplateSpawn(String spawnformation, String ship)
	{
		SpawnFormation = spawnformation;
		Ship = ship;
	}

	@Override
	public FormationPathType getType()
	{
		return FormationPathType.Spawn;
	}

	@Override
	public long getTimeToFinish()
	{
		return 0;
	}

}
