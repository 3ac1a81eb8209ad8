package com.ralrinix.formation;

/**
 * interface that represents an action which can occurr as part of a formation template
 */
public interface IFormationOrderTemplate
{
	public FormationPathType getType();

	/**
	 * FormationTemplate sums this over all its orders, and orders that take no time return 0.
	 */
	public long getTimeToFinish();
}
