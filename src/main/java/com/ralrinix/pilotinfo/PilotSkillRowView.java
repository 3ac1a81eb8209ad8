/*
 * Maps a skill key such as "SkillPower" to a display name and a per-point description, and turns a
 * point count into text describing the resulting effect. The constructor picks the name and
 * description once. getCalculatedValue uses the per-point factors from PilotSkills for linear
 * skills and a compounding formula for armour and ram. The AdapterView overrides return null or do
 * nothing, so the view carries text only.
 */
package com.ralrinix.pilotinfo;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * This class will represent a single skill
 * It will contain the skill text information, facts, etc.
 * 
 */

public class PilotSkillRowView extends AdapterView<Adapter>
{
	/**
	 * Name and Description are set once in the constructor; an unrecognised key becomes both.
	 */
	public final String Name;
	public final String Description;
	public final String SkillName;
	/**
	 * Point count given at construction; getCalculatedValue takes its count as a parameter instead
	 * of reading this.
	 */
	public long Value;
	
	
	public PilotSkillRowView(Context context, String skillname, long value)
	{
		super(context);

		SkillName=skillname;
		Value=value;
		
		
		StringBuilder sb=new StringBuilder();
		if(SkillName.equals("SkillPower"))
		{
			Name="Scourging Power";
			sb.append("Increases all damage by ").append(1.0F).append("% per point");
			Description=sb.toString();
		}
		else if(SkillName.equals("SkillArmour"))
		{
			Name="Ship Steeling";
			sb.append("Decreases damage to armour by ").append(1.5F).append("% per point").append('\n').append("Note: Damage reduction to armour cannot exceed 75%");
			Description=sb.toString();
		}
		else if(SkillName.equals("SkillShieldCap"))
		{
			Name="Shield Capacity";
			sb.append("Increases shield storage by ").append(1.5F).append("% per point");
			Description=sb.toString();
		}
		else if(SkillName.equals("SkillShieldRegen"))
		{
			Name="Shield Seal";
			sb.append("Increases shield regeneration by ").append(1.5F).append("% per point");
			Description=sb.toString();
		}
		else if(SkillName.equals("SkillRam"))
		{
			Name="Space Bully";
			sb.append("Decreases damage from collisions by ").append(3.5F).append("% per point");
			Description=sb.toString();
		}
		else if(SkillName.equals("SkillSpeed"))
		{
			Name="Space Thrust";
			sb.append("Increases movement speed by ").append(0.6F).append("% per point");
			Description=sb.toString();
		}
		else if(SkillName.equals("SkillLuck"))
		{
			Name="Lucky Duck";
			sb.append("Increases chance of power up drops by ").append(1.0F).append("% per point");
			Description=sb.toString();
		}
		else if(SkillName.equals("SkillSpecial"))
		{
			Name="Specials Specialist";
			sb.append("Increases power of specials by ").append(5.0F).append("% per point");
			Description=sb.toString();
		}
		else if(SkillName.equals("SkillExpBoost"))
		{
			Name="Power Leveler";
			sb.append("Increases experience gained by ").append(2.0F).append("% and increases credits by ").append(2.0F).append("% per point");
			Description=sb.toString();
		}
		else
		{
			// Unrecognised keys fall back to the raw key for both texts, so the row still has
			// something to show.
			Name=SkillName;
			Description=SkillName;
		}
	}


	/**
	 * Returns an empty string for zero points, and null for an unrecognised key with nonzero
	 * points. Linear skills multiply the points by the PilotSkills factor and by 100 to give a
	 * percentage.
	 */
	public String getCalculatedValue(long value)
	{
		StringBuilder sb=new StringBuilder();
		String thestring = null;
		
		if(value==0)
		{
			// no valid data probably.
			thestring="";
		}
		else if(SkillName.equals("SkillPower"))
		{
			sb.append(value*PilotSkills.SkillPowerPP*100);
			sb.append("% Increased Weapon Damage");
			thestring=sb.toString();
		}
		else if(SkillName.equals("SkillArmour"))
		{
			// Each point multiplies the remaining hull damage by 0.985, so the reduction
			// compounds: 10 points give 1-0.985^10 ≈ 0.1403, which times 1000 rounds to 140, and
			// divided by 10.0 shows "14.0".
			sb.append(Math.round((1-Math.pow(0.985F, value))*1000)/10.0);
			sb.append("% Reduced Hull Damage");
			thestring=sb.toString();
		}
		else if(SkillName.equals("SkillShieldCap"))
		{
			sb.append(value*PilotSkills.SkillShieldCapPP*100);
			sb.append("% Increased Shields");
			thestring=sb.toString();
		}
		else if(SkillName.equals("SkillShieldRegen"))
		{
			sb.append(value*PilotSkills.SkillShieldRegenPP*100);
			sb.append("% Increases Shield Regeneration");
			thestring=sb.toString();
		}
		else if(SkillName.equals("SkillRam"))
		{
			// Same compounding with 0.965 per point: 10 points give about 0.2997, shown as "30.0".
			sb.append(Math.round((1-Math.pow(0.965F, value))*1000)/10.0);
			sb.append("% Reduced Collision Damage");
			thestring=sb.toString();
		}
		else if(SkillName.equals("SkillSpeed"))
		{
			sb.append(value*PilotSkills.SkillSpeedPP*100);
			sb.append("% Increased Movement Speed");
			thestring=sb.toString();
		}
		else if(SkillName.equals("SkillLuck"))
		{
			sb.append(value*PilotSkills.SkillLuckPP*100);
			sb.append("% Increased Power up drop chance");
			thestring=sb.toString();
		}
		else if(SkillName.equals("SkillSpecial"))
		{
			sb.append(value*PilotSkills.SkillSpecialPP*100);
			sb.append("% Increased Special Power");
			thestring=sb.toString();
		}
		else if(SkillName.equals("SkillExpBoost"))
		{
			sb.append(value*PilotSkills.SkillExpBoostPP*100);
			// The same product is shown for both experience and credits, in line with the
			// constructor's equal 2.0 rates.
			sb.append("% Increased experience").append('\n').append(value*PilotSkills.SkillExpBoostPP*100).append("% Increased credits");
			thestring=sb.toString();
		}
		return thestring;
	}
	
	/**
	 * These overrides only meet AdapterView's contract: no adapter is stored and no selection is
	 * kept.
	 */
	@Override public View getSelectedView() {
		return null;
	}

	@Override public Adapter getAdapter() {
		return null;
	}

	@Override public void setSelection(int position) {
	}

	@Override public void setAdapter(Adapter adapter) {
	}


}
