/*
 * Immutable pair of a skill name and its point value.
 */
package com.ralrinix.pilotinfo;

public class Skill 
{
	public final String Name;
	public final long Value;
	
	public Skill(String name, long value)
	{
		Name = name;
		Value = value;
	}
}
