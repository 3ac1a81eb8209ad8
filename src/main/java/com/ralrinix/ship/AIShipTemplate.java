/*
 * Holds the fixed description of a computer-controlled ship or asteroid, and builds its shield-hit
 * drawable once so instances can read it from the template. The constructor passes hull data to
 * ShipTemplate, choosing the ASTEROID ship type for asteroid templates. It then prepares an oval
 * radial-gradient drawable sized from the ship's screen space. createInstance and createAsteroid
 * hand the template to DataStore to obtain live ships, and getShipStats summarises the template.
 */
package com.ralrinix.ship;

import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.ralrinix.DataStore;
import com.ralrinix.Point;
import com.ralrinix.SpriteAnimationTemplate;
import com.ralrinix.Team;
import com.ralrinix.formation.FormationTemplate;
import com.ralrinix.formation.FormationType;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.items.WeaponTemplate;

import java.util.ArrayList;
import java.util.HashMap;

public class AIShipTemplate extends ShipTemplate{

	final public float Speedmodifier;

	final public int Shield;
	/**
	 * Never null: a null formation type given to the constructor becomes STANDARD.
	 */
	final public FormationType FormType;

	final public float ShieldRegen;

	/**
	 * Is 0 when the template has no shield drawable; otherwise it is the given colour with its
	 * alpha byte masked by 0x60.
	 */
	final public int ShieldColour;
	/**
	 * Null when shieldColour was -1; otherwise a single drawable for shield hits, sized in screen
	 * units.
	 */
	final public ShapeDrawable ShieldHitDraw;

	final public AIShipType aiShipType;


	public AIShipTemplate(String name, HullType type, int hitpoints,
			float armourReduction, int shield, int shieldColour,
			float shieldRegen, float speedModifier, int Score,
			ShapeComponentTemplate[] components,
			HashMap<ShipAnimationType, ArrayList<ShapeComponentAnimationTemplate>> shapeanimations,
			RectF shipSpace, Point centreOfTurning,
			ItemSlot<WeaponTemplate>[] weaponSlots,
			HashMap<ShipAnimationType, SpriteAnimationTemplate> specialFX_Ids,FormationType FType, float shieldExpand,boolean faceFlyingDirection,final AIShipType aiShipType) {
		
		// A shieldExpand of -1 means the default of 1; ASTEROID templates get ShipType.ASTEROID
		// and every other category gets ShipType.AI.
		super(name, type, hitpoints, armourReduction,Score, components, shapeanimations, shipSpace,
				centreOfTurning, weaponSlots, specialFX_Ids,(aiShipType == AIShipType.ASTEROID? ShipType.ASTEROID:ShipType.AI),(shieldExpand == -1? 1f : shieldExpand),faceFlyingDirection);
		
		if (FType == null){
			FormType = FormationType.STANDARD;
		}else{
			FormType = FType;
		}
		this.aiShipType = aiShipType;
		Shield = shield;
		ShieldRegen = shieldRegen;
		if (shieldColour == -1){
			ShieldColour = 0;
			ShieldHitDraw = null;
		}else{
			// Masking keeps the RGB bits and caps alpha at 0x60, e.g. 0xff3366cc becomes
			// 0x603366cc, so the shield stays translucent.
			ShieldColour = (shieldColour & 0x60ffffff);
			
			 final float angle = 0.65f;
			 final RectF ship = shipSpace;
			 
			 ShapeDrawable hitArea = new ShapeDrawable(new OvalShape());
		     // The oval is 1.5 times the ship's screen size, scaled further by the inherited
		     // ShieldExpand.
		     hitArea.getShape().resize(ship.width()*GameSpace.CanvasXDrawMultiplier*1.5f * ShieldExpand, ship.height()*GameSpace.CanvasYDrawMultiplier*1.5f * ShieldExpand);
		     ShieldHitDraw = hitArea;
		     final Paint hitAreaPaint = hitArea.getPaint(); 

		     // The gradient base is 0.65 of the larger screen dimension: a ship 20x40 in screen
		     // units gives relSize 26.
		     final float relSize = angle*((ship.height()*GameSpace.CanvasYDrawMultiplier > ship.width()*GameSpace.CanvasXDrawMultiplier)?ship.height()*GameSpace.CanvasYDrawMultiplier:ship.width()*GameSpace.CanvasXDrawMultiplier);
		     // CLAMP keeps ShieldColour beyond the gradient radius; the colour at the centre is
		     // fixed.
		     hitAreaPaint.setShader(new RadialGradient(relSize, relSize, relSize*GameSpace.CanvasXDrawMultiplier, 0xafcfcfcf, ShieldColour, Shader.TileMode.CLAMP));
		}
		Speedmodifier = speedModifier;
	}

	
	/**
	 * Instances come from DataStore rather than a constructor, and the arguments are passed
	 * through unchanged.
	 */
	public AIShip createInstance(Team AllyTeam, FormationTemplate formationTemplate, DataStore datastore, boolean requestWaitState, int ShipNumber, float DiffMod) {
		return datastore.getAIShip(this, AllyTeam, formationTemplate, requestWaitState, ShipNumber,DiffMod);
	}

	public Asteroid createAsteroid(Team AllyTeam, DataStore datastore,float maxxspeed,float maxyspeed) {
		return datastore.getAsteroid(this, AllyTeam, maxxspeed, maxyspeed);
	}

	@Override
	public ShipStats getShipStats() {
		// Totals the DPS of each weapon slot's contents; a template without a slot array reports 0
		// DPS.
		double DPS = 0;
		if (mWeaponSlots != null){
			for(int i = 0; i<mWeaponSlots.length;i++){
				DPS += mWeaponSlots[i].getContents().getDPS();
			}
		}
		
		return new ShipStats(DPS, ArmourReduction, ShieldRegen, Hitpoints, Shield);
	}
}
