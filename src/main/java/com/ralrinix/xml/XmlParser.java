/*
 * Builds game templates (player hulls and designs, AI ships, weapons, projectiles, ship items,
 * sprite animations and formations) by walking Android XML resources with a pull parser, and
 * stores them in the shared DataStore. Each public parse or get method checks the store first and
 * only on a miss calls a loadXFromXml method, which opens a resource, scans events until the
 * wanted element and closes the parser in a finally block. Helpers such as loadShapes,
 * parseWeaponSlots, parseItemSlots and parsePathsRecursive take a parser already on a start tag,
 * read a sub-tree and leave it on a specific event that the calling loop depends on. Templates
 * refer to one another, so one load can start others, for example a weapon loading its projectile
 * and animations. Checked XML and IO exceptions are rethrown as RuntimeException.
 */
package com.ralrinix.xml;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.RectF;
import android.util.Log;

import com.ralrinix.DataStore;
import com.ralrinix.Misc;
import com.ralrinix.Point;
import com.ralrinix.R;
import com.ralrinix.SpriteAnimationTemplate;
import com.ralrinix.formation.FormationMoveType;
import com.ralrinix.formation.FormationPathTemplateAnimation;
import com.ralrinix.formation.FormationPathTemplateFire;
import com.ralrinix.formation.FormationPathTemplateFollow;
import com.ralrinix.formation.FormationPathTemplateMove;
import com.ralrinix.formation.FormationPathTemplateRepeat;
import com.ralrinix.formation.FormationPathTemplateSpawn;
import com.ralrinix.formation.FormationShipTemplate;
import com.ralrinix.formation.FormationTemplate;
import com.ralrinix.formation.IFormationOrderTemplate;
import com.ralrinix.grid.GameSpace;
import com.ralrinix.items.AIChipTemplate;
import com.ralrinix.items.ArmourTemplate;
import com.ralrinix.items.BombTemplate;
import com.ralrinix.items.DroneTemplate;
import com.ralrinix.items.HealTemplate;
import com.ralrinix.items.ItemSlotType;
import com.ralrinix.items.MiscItemTemplate;
import com.ralrinix.items.MiscItemType;
import com.ralrinix.items.ShieldBoostTemplate;
import com.ralrinix.items.ShieldRegenBoostTemplate;
import com.ralrinix.items.ShieldTemplate;
import com.ralrinix.items.ShipItemTemplate;
import com.ralrinix.items.WeaponTemplate;
import com.ralrinix.items.WeaponTemplateFactory;
import com.ralrinix.pickupitems.PickupPowerupType;
import com.ralrinix.projectile.DebuffTemplate;
import com.ralrinix.projectile.ProjectileTemplate;
import com.ralrinix.projectile.ProjectileTemplateFactory;
import com.ralrinix.projectile.StageTemplate;
import com.ralrinix.projectile.StageTemplateFactory;
import com.ralrinix.ship.AIShipTemplate;
import com.ralrinix.ship.AIShipType;
import com.ralrinix.ship.ItemSlot;
import com.ralrinix.ship.PlayerShipDesign;
import com.ralrinix.ship.PlayerShipHull;
import com.ralrinix.ship.ShapeComponentAnimationTemplate;
import com.ralrinix.ship.ShapeComponentAnimationType;
import com.ralrinix.ship.ShapeComponentTemplate;
import com.ralrinix.ship.ShipAnimationType;
import com.ralrinix.shipeditor.ShipEditorDesign;
import com.ralrinix.sound.ProjectileSoundProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser
{
	private Context mContext;
	private Resources mResources;
	private DataStore mDataStore;
	/**
	 * When false, every description attribute for hulls, items and weapons is replaced by null
	 * before the template is built.
	 */
	private final boolean mShopMode;
	/**
	 * When false, the constructor skips the sound pool and getSoundSampleId returns -1 without
	 * touching the store.
	 */
	public final boolean mLoadSounds;
	
	public XmlParser(Context cxt, Resources resources, DataStore dataStore, boolean shopMode, boolean loadsounds)
	{
		mContext = cxt;
		mResources = resources;
		mDataStore = dataStore;
		mShopMode = shopMode;
		mLoadSounds = loadsounds;
		// The pool has to exist before any template loads, because getSoundSampleId passes
		// resource ids to mDataStore.loadSound.
		if (mLoadSounds) mDataStore.initSoundPool();
	}
	
	/**
	 * Returns the union of all shape rectangles, each shifted by its BaseLoc, or null for an empty
	 * list. Example: a rect from -5 to 5 at BaseLoc x 10 spans 5..15, a rect from -2 to 2 at x 0
	 * spans -2..2, so the box runs from -2 to 15.
	 */
	private RectF getBoundingBox(ArrayList<ShapeComponentTemplate> shapes)
	{
		if (shapes.size() == 0) return null;
		
		ShapeComponentTemplate temp = shapes.get(0);
		float left = temp.left + temp.BaseLoc.x;
		float top =  temp.top + temp.BaseLoc.y;
		float right = temp.right + temp.BaseLoc.x;
		float bottom = temp.bottom + temp.BaseLoc.y;
		ShapeComponentTemplate t1;
		int count;

		for (count = 1; count < shapes.size(); count++)
		{
			t1 = shapes.get(count);
			if (left > t1.left + t1.BaseLoc.x) left = t1.left + t1.BaseLoc.x;
			if (top > t1.top + t1.BaseLoc.y) top = t1.top + t1.BaseLoc.y;
			if (right < t1.right + t1.BaseLoc.x) right = t1.right + t1.BaseLoc.x;
			if (bottom < t1.bottom + t1.BaseLoc.y) bottom = t1.bottom + t1.BaseLoc.y;
		}
		return new RectF(left, top, right, bottom);
	}
	
	/**
	 * Names that contain "_idle_" or start with "projectile" get 1 and every other name gets -1;
	 * only parseAnimationByName uses this value, as the repeat count.
	 */
	private short getDefaultRepeatCount(String animationName)
	{
		if ((animationName.contains("_idle_")) || (animationName.startsWith("projectile")))
			return (short)1;
		else
			return (short)-1;
	}
	
	/**
	 * Only the resources and the store are dropped; any later call that reaches either of them
	 * throws NullPointerException.
	 */
	public void clear()
	{
		mResources = null;
		mDataStore = null;
	}
	
	/**
	 * The design resource is looked up by name through Misc.getResourceId. The SHIPDESIGN tag has
	 * to come before any slot tags, because the slot helpers copy location, type, shape id, firing
	 * pattern and delay from the hull's slot with the same id. Returns on the closing SHIPDESIGN
	 * tag and gives null when the document ends without one.
	 */
	public PlayerShipDesign loadShipDesignFromXml(String designName)
	{
		XmlResourceParser parser = mResources.getXml(Misc.getResourceId(R.xml.class, designName));

		try
		{
			int eventType = parser.getEventType();
			String p;
			PlayerShipHull shipHull = null;
			XmlAttSet shipDesignAtts = new XmlAttSet();
			XmlAttSet weaponSlotAtts;
			XmlAttSet itemSlotAtts;
			
			ArrayList<ItemSlot<WeaponTemplate>> weaponSlots = new ArrayList<ItemSlot<WeaponTemplate>>();
			ArrayList<ItemSlot<ShipItemTemplate>> itemSlots = new ArrayList<ItemSlot<ShipItemTemplate>>();
	
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						p = parser.getName();
							
						if (p.equalsIgnoreCase("SHIPDESIGN"))
						{
							shipDesignAtts.loadAttributes(parser);
							// The hull comes from the cache or from the hull resource, so reading
							// a design can open a second parser while this one is still open.
							shipHull = parsePlayerShipHull(shipDesignAtts.getValueInt("hullid"));
						}
						else
						if (p.equalsIgnoreCase("WEAPONSLOT"))
						{
							weaponSlotAtts = new XmlAttSet();
							weaponSlotAtts.loadAttributes(parser);
							// The slot helper calls nextText, which leaves the parser on the
							// slot's end tag, so the next() at the bottom of the loop moves
							// correctly to the following element.
							weaponSlots.add(parseWeaponSlotsForShipDesign(parser, weaponSlotAtts.getValueInt("id"), shipHull));
						}
						else
						if (p.equalsIgnoreCase("ITEMSLOT"))
						{
							itemSlotAtts = new XmlAttSet();
							itemSlotAtts.loadAttributes(parser);
							itemSlots.add(parseShipItemSlotForShipDesign(parser, itemSlotAtts.getValueInt("id"), shipHull));
						}
						break;
	
					case XmlPullParser.END_TAG:
						p = parser.getName();
						if (p.equalsIgnoreCase("SHIPDESIGN"))
							return new PlayerShipDesign(
									shipDesignAtts.getValue("name"),
									shipHull,
									Misc.ArrayListToArray(weaponSlots),
									Misc.ArrayListToArray(itemSlots));
						break;
				}

				eventType = parser.next();
			}
		}
		catch (XmlPullParserException e)
		{
			throw new RuntimeException(e);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			parser.close();
		}
		return null;
	}

	/**
	 * With id -1 every SHIPHULL whose Id is not yet cached is loaded into the store and the method
	 * returns null once the document ends. Any other id returns the first hull whose Id attribute
	 * matches it, without adding it to the store; parsePlayerShipHull does that.
	 */
	public PlayerShipHull loadShipHullFromXml(int id)
	{
		XmlResourceParser parser = mResources.getXml(R.xml.ship_playerhulls);

		try
		{
			int eventType = parser.getEventType();
			String p;
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				boolean getnext = true;
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						p = parser.getName();
						if (p.equalsIgnoreCase("SHIPHULL"))
						{
							if (id == -1)
							{
								// The cast assumes that a cached template with this id is a player
								// hull; a template of another type under the same id throws
								// ClassCastException.
								PlayerShipHull shiphull = (PlayerShipHull) mDataStore.getShipTemplate(getElementId(parser));
								// Hulls already in the store are skipped, so calling
								// parseAllPlayerHull again does not build duplicates.
								if (shiphull == null)
									mDataStore.addShipTemplates(loadShipHull(parser));
							}
							else
							{
								boolean isWanted = isWantedElementId(parser, id);
								if (isWanted)
									return loadShipHull(parser);
							}
						}
						break;
				}
	
				if (getnext)
					eventType = parser.next();
			}
		}
		catch (XmlPullParserException e)
		{
			throw new RuntimeException(e);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			parser.close();
		}
		return null;
	}

	/**
	 * Called with the parser on a SHIPHULL start tag, so its attributes are loaded at once and
	 * again when the loop first sees that same tag. Reads until the matching end tag. SHAPE has to
	 * come before the slot and ITEM tags, because the bounding box feeds compass slot locations
	 * and animation centring.
	 */
	private PlayerShipHull loadShipHull(XmlResourceParser parser) throws XmlPullParserException, IOException
	{
		int eventType = parser.getEventType();
		String p;
		XmlAttSet shipHullAtts = new XmlAttSet();
		XmlAttSet animationAtts = new XmlAttSet();

		RectF boundingBox = null;
		ArrayList<ShapeComponentTemplate> shape = null;
		ArrayList<ItemSlot<WeaponTemplate>> weaponSlots = null;
		ArrayList<ItemSlot<ShipItemTemplate>> itemSlots = null;
		HashMap<ShipAnimationType, SpriteAnimationTemplate> animations = new HashMap<ShipAnimationType, SpriteAnimationTemplate>();
		SpriteAnimationTemplate tempanim;

		shipHullAtts.loadAttributes(parser);
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			boolean getnext = true;
			switch (eventType)
			{
				case XmlPullParser.START_TAG:
					p = parser.getName();
					if (p.equalsIgnoreCase("SHIPHULL"))
					{
						shipHullAtts.loadAttributes(parser);
					}
					else if (p.equalsIgnoreCase("SHAPE"))
					{
						shape = loadShapes(parser);
						boundingBox = getBoundingBox(shape);
						// The bounding box has already been taken from the rects, so a one-rect
						// shape still sizes the hull and is then dropped, with no per-component
						// shape passed on.
						if (shape.size() <= 1) shape = null;
					}
					else if (p.equalsIgnoreCase("WEAPONSLOT"))
					{
						// parseWeaponSlots has already moved the parser past the last slot, so for
						// this pass the next() at the bottom of the loop is skipped.
						weaponSlots = parseWeaponSlots(parser, boundingBox);
						getnext = false;
					}
					else if (p.equalsIgnoreCase("ITEMSLOT"))
					{
						itemSlots = parseItemSlots(parser, boundingBox);
						getnext = false;
					}
					else if (p.equalsIgnoreCase("ANIMATIONS"))
					{
					}
					else if (p.equalsIgnoreCase("ITEM"))
					{
						animationAtts.loadAttributes(parser);
						// The resource name is the hull's animation attribute plus "_" plus the
						// item's name; for example "hullA" with item "idle" gives "hullA_idle".
						StringBuilder animation = new StringBuilder(shipHullAtts.getValue("animation"));
						animation.append("_");
						animation.append(animationAtts.getValue("name"));
						tempanim = parseAnimation(animation.toString());
						// Centring uses the hull's centre point and the box from SHAPE, so a SHAPE
						// tag later in the file would not change it.
						tempanim.autoCalcCenterOfAnimation(shipHullAtts.getValuePoint(mDataStore, "centre"),
								boundingBox);
						// The item's name is used twice: as the suffix of the resource name and,
						// converted to a ShipAnimationType, as the key in the map.
						animations.put(animationAtts.getValueShapeAnimation("name"), tempanim);
					}
					break;

				case XmlPullParser.END_TAG:
					p = parser.getName();
					if (p.equalsIgnoreCase("SHIPHULL"))
					{
						// All scalar stats come from the SHIPHULL attributes, and the slot arrays
						// are in the order the slots appear in the XML.
						return new PlayerShipHull(
								shipHullAtts.getValueInt("id"),
								shipHullAtts.getValue("name"),
								shipHullAtts.getValueHullType("hullType"),
								shipHullAtts.getValueInt("money"),
								shipHullAtts.getValueInt("hitpoints"),
								shipHullAtts.getValueFloat("armour"),
								shipHullAtts.getValueInt("energyMax"),
								shipHullAtts.getValueFloat("energyRegen"),
								shipHullAtts.getValueInt("weight"),
								shipHullAtts.getValueFloat("movement"),
								shipHullAtts.getValueFloat("shieldexpand"),
								Misc.ArrayListToArray(shape),
								null,
								boundingBox,
								shipHullAtts.getValuePoint(mDataStore, "centre"),
								Misc.ArrayListToArray(itemSlots),
								Misc.ArrayListToArray(weaponSlots),
								animations, shipHullAtts
										.getValueBoolean("faceflyingdirection"),
								(mShopMode) ? shipHullAtts.getValue("description") : null);
					}

					break;
			}

			if (getnext)
				eventType = parser.next();
		}

		return null;
	}
	
	/**
	 * Reads ids, point and time from the element the parser is on now and does not advance the
	 * parser.
	 */
	public ShapeComponentAnimationTemplate parseShapeComponentAnimation(XmlResourceParser parser, ShipAnimationType animation, ShapeComponentAnimationType type)
	{
		XmlAttSet animElementAtts = new XmlAttSet();
		animElementAtts.loadAttributes(parser);
		
		return new ShapeComponentAnimationTemplate(
				animation,
				type,
				animElementAtts.getValueIntArray("ids"),
				animElementAtts.getValuePoint(mDataStore, "point"),
				animElementAtts.getValueFloat("time")
				);
	}

	/**
	 * Each AI ship has its own XML resource named after the ship. A boundingbox attribute on SHIP
	 * takes priority over the box from SHAPE, which is used only when that attribute is absent.
	 */
	public AIShipTemplate loadAIShipTemplateFromXml(String shipName)
	{
		XmlResourceParser parser = mResources.getXml(Misc
				.getResourceId(R.xml.class, shipName));

		try
		{
			int eventType = parser.getEventType();
			String p;
			XmlAttSet aiShipAtts = new XmlAttSet();
			XmlAttSet animationAtts = new XmlAttSet();

			RectF boundingBox = null;
			ArrayList<ItemSlot<WeaponTemplate>> weaponSlots = null;
			ArrayList<ShapeComponentAnimationTemplate> temp;
			ArrayList<ShapeComponentTemplate> shape = null;
			HashMap<ShipAnimationType, ArrayList<ShapeComponentAnimationTemplate>> shapeAnimations = new HashMap<ShipAnimationType, ArrayList<ShapeComponentAnimationTemplate>>();
			HashMap<ShipAnimationType, SpriteAnimationTemplate> animations = new HashMap<ShipAnimationType, SpriteAnimationTemplate>();
			SpriteAnimationTemplate tempanim;

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						p = parser.getName();
						if (p.equalsIgnoreCase("SHIP"))
						{
							aiShipAtts.loadAttributes(parser);

							boundingBox = aiShipAtts.getBoundingBox("boundingbox");
						}
						else if (p.equalsIgnoreCase("SHAPE"))
						{
							shape = loadShapes(parser);

							if (boundingBox == null)
								boundingBox = getBoundingBox(shape);
							
							// A shape that is only one rect with no Draw animation gives its size
							// and nothing else, so the component list is dropped.
							if (shape.size() <= 1 && shape.get(0).Draw == null)
								shape = null;
						}
						else if (p.equalsIgnoreCase("WEAPONSLOT"))
						{
							weaponSlots = parseWeaponSlots(parser, boundingBox);
							// parseWeaponSlots already left the parser on the next unread event,
							// which the loop handles without calling next().
							eventType = parser.getEventType();
							continue;
						}
						else if (p.equalsIgnoreCase("ANIMATIONS"))
						{
						}
						else if (p.equalsIgnoreCase("ITEM"))
						{
							// Without an animation attribute, the ship's own resource name is the
							// prefix for its animation names.
							String animationname = aiShipAtts
									.getValue("animation");
							
							animationAtts.loadAttributes(parser);

							if (animationname == null)
								animationname = shipName;

							StringBuilder animation = new StringBuilder(animationname);
							animation.append("_");
							animation.append(animationAtts.getValue("name"));
							tempanim = parseAnimation(animation.toString());
							// When "<prefix>_<item>" is not found, "<prefix>_idle" is used
							// instead; for example "droneX_explode" falls back to "droneX_idle".
							if (tempanim == null)
							{
								animation.setLength(0);
								animation.append(animationname);
								animation.append("_");
								animation.append("idle");
								tempanim = parseAnimation(animation
										.toString());
							}
							tempanim.autoCalcCenterOfAnimation(
									aiShipAtts.getValuePoint(mDataStore, "centre"), boundingBox);
							animations.put(
									animationAtts.getValueShapeAnimation("name"),
									tempanim);
						}
						else if (p.equalsIgnoreCase("TRANSLATE"))
						{
							// TRANSLATE uses the name from the last ITEM read, so it has to follow
							// that ITEM; every TRANSLATE under one animation type is gathered into
							// one list in document order.
							temp = shapeAnimations.get(animationAtts.getValueShapeAnimation("name"));
							if (temp == null)
							{
								temp = new ArrayList<ShapeComponentAnimationTemplate>();
								shapeAnimations.put(animationAtts.getValueShapeAnimation("name"), temp);
							}
							temp.add(parseShapeComponentAnimation(parser, animationAtts.getValueShapeAnimation("name"), ShapeComponentAnimationType.TRANSLATE));
						}
						break;

					case XmlPullParser.END_TAG:
						p = parser.getName();
						if (p.equalsIgnoreCase("SHIP"))
						{
							// AIShipType.valueOf throws IllegalArgumentException for an unknown
							// aishiptype and NullPointerException when the attribute is missing.
							return new AIShipTemplate(shipName,
									aiShipAtts.getValueHullType("hullType"),
									aiShipAtts.getValueInt("hitpoints"),
									aiShipAtts.getValueFloat("armour"),
									aiShipAtts.getValueInt("shield"),
									aiShipAtts.getValueColor("shieldcolour"),
									aiShipAtts.getValueFloat("shieldregen"),
									aiShipAtts.getValueFloat("speedmodifier"),
									aiShipAtts.getValueInt("score"),
									Misc.ArrayListToArray(shape),
									shapeAnimations, boundingBox,
									aiShipAtts.getValuePoint(mDataStore, "centre"),
									Misc.ArrayListToArray(weaponSlots),
									animations,
									aiShipAtts.getValueFormationType("formationtype"),
									aiShipAtts.getValueFloat("shieldexpand"),
									aiShipAtts.getValueBoolean("faceflyingdirection"),
									AIShipType.valueOf(aiShipAtts.getValue("aishiptype"))
									);
						}

						break;
				}

				eventType = parser.next();
			}
		}
		catch (XmlPullParserException e)
		{
			throw new RuntimeException(e);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			parser.close();
		}
		return null;
	}
	
	/**
	 * Ships are cached by name, so the ship resource is read at most once for each name that
	 * loads.
	 */
	public AIShipTemplate parseAIShipTemplate(String aiShipName)
	{
		AIShipTemplate tempShip = (AIShipTemplate)mDataStore.getShipTemplate(aiShipName);
		if (tempShip == null)
		{
			tempShip = loadAIShipTemplateFromXml(aiShipName);
			
			mDataStore.addShipTemplates(tempShip);
		}
		return tempShip;
	}

	/**
	 * Called on a SHAPE start tag. Each rect is turned into half-extents centred on zero plus its
	 * centre point. Example: left 0, top 0, right 10, bottom 4 gives hw 5 and hh 2, the rect
	 * -5,-2,5,2 and centre (5,2). Returns while the parser is still on the SHAPE end tag, and
	 * gives null if the document ends first.
	 */
	private ArrayList<ShapeComponentTemplate> loadShapes(
			XmlResourceParser parser) throws XmlPullParserException,
			IOException
	{
		int eventType = parser.getEventType();
		String p;
		float left, top, right, bottom;
		XmlAttSet rectatts = new XmlAttSet();

		ArrayList<ShapeComponentTemplate> shapes = new ArrayList<ShapeComponentTemplate>();

		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case XmlPullParser.START_TAG:
					p = parser.getName();
					if (p.equalsIgnoreCase("rect"))
					{
						rectatts.loadAttributes(parser);
						// The animation attribute is optional; a rect without one gets a null
						// animation.
						SpriteAnimationTemplate animation = rectatts.getValue("animation") == null ? null : parseAnimation(rectatts.getValue("animation"));
						left = rectatts.getValueFloat("left");
						top = rectatts.getValueFloat("top");
						right = rectatts.getValueFloat("right");
						bottom = rectatts.getValueFloat("bottom");
						float hw, hh;
						hw = (right - left) * 0.5f;
						hh = (bottom - top) * 0.5f;
						
						Point p1 = new Point(left + hw, top + hh);

						shapes.add(new ShapeComponentTemplate(
								rectatts.getValueBoolean("invincible"),
								animation,
								-hw,
								-hh,
								hw,
								hh, 
								p1));
					}
					break;

				case XmlPullParser.END_TAG:
					p = parser.getName();
					if (p.equalsIgnoreCase("SHAPE"))
						return shapes;
					break;
			}

			eventType = parser.next();
		}

		return null;
	}

	/**
	 * Only the first attribute called NAME counts, compared case-insensitively on both the
	 * attribute name and its value; an element with no NAME never matches.
	 */
	private boolean isWantedElement(XmlResourceParser parser,
			String wantedElementName)
	{
		for (int index = 0; index < parser.getAttributeCount(); index++)
		{
			if (parser.getAttributeName(index).equalsIgnoreCase(
					"NAME"))
			{
				if (parser.getAttributeValue(index).equalsIgnoreCase(wantedElementName))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the first Id attribute as an int, or -1 when the element has no Id attribute.
	 */
	private int getElementId(XmlResourceParser parser)
	{
		for (int index = 0; index < parser.getAttributeCount(); index++)
		{
			if (parser.getAttributeName(index).equalsIgnoreCase("Id"))
				return parser.getAttributeIntValue(index, -1);
		}
		return -1;
	}
	/**
	 * Like getElementId, only the first Id attribute is compared; an element with no Id never
	 * matches.
	 */
	private boolean isWantedElementId(XmlResourceParser parser,
			int wantedElementId)
	{
		for (int index = 0; index < parser.getAttributeCount(); index++)
		{
			if (parser.getAttributeName(index).equalsIgnoreCase("Id"))
			{
				if (parser.getAttributeIntValue(index, -1) == wantedElementId)
					return true;
				else
					return false;
			}
		}
		return false;
	}

	/**
	 * Every PROJECTILE start tag resets found, so SHAPE, DEBUFF and STAGE children are collected
	 * only inside the projectile whose name matches. Returns on that projectile's end tag, or null
	 * when no projectile matches.
	 */
	private ProjectileTemplate loadProjectileTemplateFromXml(String wantedProjectile)
	{
		XmlResourceParser parser = mResources.getXml(R.xml.projectile);

		try
		{
			int eventType = parser.getEventType();
			String p;
			XmlAttSet projAtts = new XmlAttSet();
			XmlAttSet atts = new XmlAttSet();
			ArrayList<StageTemplate> stages = new ArrayList<StageTemplate>();

			boolean found = false;
			
			RectF boundingBox = null;
			ArrayList<ShapeComponentTemplate> shape = null;

			DebuffTemplate debuff = null;
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						p = parser.getName();
						if (p.equalsIgnoreCase("PROJECTILE"))
						{
							found = isWantedElement(parser, wantedProjectile);
							if (found) projAtts.loadAttributes(parser);
						}
						if (found)
						{
							if (p.equalsIgnoreCase("SHAPE"))
							{
								shape = loadShapes(parser);
								// Unlike hulls, a projectile keeps its full shape list, even when
								// it has a single rect.
								boundingBox = getBoundingBox(shape);
							}
							else
							if (p.equalsIgnoreCase("DEBUFF"))
							{
								atts.loadAttributes(parser);
								// Only the last DEBUFF inside the projectile is kept.
								debuff = new DebuffTemplate(atts.getValueInt("duration"), atts.getValueFloat("value"), atts.getValueFloat("bossvalue"), atts.getValueDebuffType("type"));
							}
							else
							if (found && p.equalsIgnoreCase("STAGE"))
							{
								atts.loadAttributes(parser);
								// Stages go into the array in document order, and each stage
								// animation is resolved through the animation cache.
								stages.add(StageTemplateFactory.makeNewTemplate(
										atts.getValueFloat("initialSpeed"),
										atts.getValueFloat("acceleration"),
										atts.getValueDestinationType("destinationType"),
										atts.getValueFloat("maxDistance"),
										atts.getValueFloat("maxSpeed"),
										atts.getValueFloat("randomSpeed"),
										atts.getValueFloat("maxTurn"),
										parseAnimation(atts.getValue("animation"))
										));
							}
						}
						break;

					case XmlPullParser.END_TAG:
						p = parser.getName();
						if (p.equalsIgnoreCase("PROJECTILE") && found)
						{
							// The spawn projectile is resolved through parseProjectileTemplate
							// first, which can open the projectile resource again while this
							// parser is still open.
							return ProjectileTemplateFactory.makeNewTemplate(projAtts.getValue("name"), 
											projAtts.getValueProjectileType("type"),
											parseAnimation(projAtts.getValue("impact")),
											parseAnimation(projAtts.getValue("expire")),
											debuff,
											projAtts.getValueInt("damage"),
											projAtts.getValueFloat("shieldSteal"),
											projAtts.getValueInt("frames"),
											projAtts.getValueColor("color"),
											projAtts.getValueFloat("width"),
											projAtts.getValueFloat("quarter_damage_radius"),
											projAtts.getValueFloat("half_damage_radius"),
											projAtts.getValueFloat("full_damage_radius"),
											parseProjectileTemplate(projAtts.getValue("spawn")),
											projAtts.getValueInt("spawncount"),
											projAtts.getValueFloat("spawnrandomangle"),
											projAtts.getValueFloat("spawnangle"),
											Misc.ArrayListToArray(stages),
											Misc.ArrayListToArray(shape),
											boundingBox,
											new ProjectileSoundProperties(
													getSoundSampleId(projAtts.getValue("soundfire")),
													projAtts.getValueInt("soundpriority"),
													getSoundSampleId(projAtts.getValue("soundmoving")),
													projAtts.getValueInt("soundmovinglength"),
													getSoundSampleId(projAtts.getValue("soundhit"))));
						}
						break;
				}

				eventType = parser.next();
			}
		}
		catch (XmlPullParserException e)
		{
			throw new RuntimeException(e);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			parser.close();
		}
		return null;
	}
	
	/**
	 * Every start tag except the exact name "items" is treated as an item, so any other tag in the
	 * file makes loadShipItemTemplate throw.
	 */
	public void parseAllShipItemTemplates()
	{
		XmlResourceParser parser = mResources.getXml(R.xml.items);

		try
		{
			int eventType = parser.getEventType();
			String p;

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						p = parser.getName();
						if (p.equals("items"))
							break;
						mDataStore.addShipItemTemplate(loadShipItemTemplate(parser, p));
						break;
				}
				
				eventType = parser.next();
			}
		}
		catch (XmlPullParserException e)
		{
			throw new RuntimeException(e);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			parser.close();
		}
	}
	
	/**
	 * Picks the item class from the tag name, compared case-insensitively, and reads the
	 * attributes of the current element without moving the parser. ENGINE, LUCK, RAM, KILLSTEAL
	 * and ROIDKILL all become MiscItemTemplate with one value read from a different attribute, and
	 * only ROIDKILL fills the second value, which is 0 for the others.
	 */
	private ShipItemTemplate loadShipItemTemplate(XmlResourceParser parser, String itemTemplateType)
	{
		ShipItemTemplate itemTemplate;
			XmlAttSet itemAtts = new XmlAttSet();

			if (itemTemplateType.equalsIgnoreCase("SHIELD"))
			{
				itemAtts.loadAttributes(parser);
				itemTemplate = new ShieldTemplate(
						itemAtts.getValueInt("id"),
						itemAtts.getValue("name"),
						itemAtts.getValueInt("weight"),
						itemAtts.getValueInt("maxshield"),
						itemAtts.getValueFloat("regenRate"),
						itemAtts.getValueInt("modhitpoints"),
						itemAtts.getValueFloat("energyDrain"),
						itemAtts.getValueColor("colour"),
						itemAtts.getValueInt("money"),
						(mShopMode) ? itemAtts.getValue("description") : null);
			}
			else if (itemTemplateType.equalsIgnoreCase("SHIELDBOOST"))
			{
				itemAtts.loadAttributes(parser);
				itemTemplate = new ShieldBoostTemplate(
						itemAtts.getValueInt("id"),
						itemAtts.getValue("name"),
						itemAtts.getValueInt("weight"),
						itemAtts.getValueFloat("shieldboostpercent"),
						itemAtts.getValueInt("money"),
						(mShopMode) ? itemAtts.getValue("description") : null);
			}
			else if (itemTemplateType.equalsIgnoreCase("SHIELDREGENBOOST"))
			{
				itemAtts.loadAttributes(parser);
				itemTemplate = new ShieldRegenBoostTemplate(
						itemAtts.getValueInt("id"),
						itemAtts.getValue("name"),
						itemAtts.getValueInt("weight"),
						itemAtts.getValueFloat("regenmutliplier"),
						itemAtts.getValueFloat("shielddelayregen"),
						itemAtts.getValueInt("money"),
						(mShopMode) ? itemAtts.getValue("description") : null);
			}
			else if (itemTemplateType.equalsIgnoreCase("ENGINE"))
			{
				itemAtts.loadAttributes(parser);
				itemTemplate = new MiscItemTemplate(
						itemAtts.getValueInt("id"),
						itemAtts.getValue("name"),
						itemAtts.getValueInt("weight"),
						itemAtts.getValueFloat("thrust"),
						0,
						MiscItemType.ENGINE,
						itemAtts.getValueInt("money"),
						(mShopMode) ? itemAtts.getValue("description") : null);
			}
			else if (itemTemplateType.equalsIgnoreCase("LUCK"))
			{
				itemAtts.loadAttributes(parser);
				itemTemplate = new MiscItemTemplate(
						itemAtts.getValueInt("id"),
						itemAtts.getValue("name"),
						itemAtts.getValueInt("weight"),
						itemAtts.getValueFloat("luck"),
						0,
						MiscItemType.LUCK,
						itemAtts.getValueInt("money"),
						(mShopMode) ? itemAtts.getValue("description") : null);
			}
			else if (itemTemplateType.equalsIgnoreCase("RAM"))
			{
				itemAtts.loadAttributes(parser);
				itemTemplate = new MiscItemTemplate(
						itemAtts.getValueInt("id"),
						itemAtts.getValue("name"),
						itemAtts.getValueInt("weight"),
						itemAtts.getValueFloat("reduction"),
						0,
						MiscItemType.RAM,
						itemAtts.getValueInt("money"),
						(mShopMode) ? itemAtts.getValue("description") : null);
			}
			else if (itemTemplateType.equalsIgnoreCase("KILLSTEAL"))
			{
				itemAtts.loadAttributes(parser);
				itemTemplate = new MiscItemTemplate(
						itemAtts.getValueInt("id"),
						itemAtts.getValue("name"),
						itemAtts.getValueInt("weight"),
						itemAtts.getValueFloat("steal"),
						0,
						MiscItemType.KILLSTEAL,
						itemAtts.getValueInt("money"),
						(mShopMode) ? itemAtts.getValue("description") : null);
			}
			else if (itemTemplateType.equalsIgnoreCase("ROIDKILL"))
			{
				itemAtts.loadAttributes(parser);
				itemTemplate = new MiscItemTemplate(
						itemAtts.getValueInt("id"),
						itemAtts.getValue("name"),
						itemAtts.getValueInt("weight"),
						itemAtts.getValueFloat("ramhullheal"),
						itemAtts.getValueFloat("roidsteal"),
						MiscItemType.ROIDKILL,
						itemAtts.getValueInt("money"),
						(mShopMode) ? itemAtts.getValue("description") : null);
			}
			else if (itemTemplateType.equalsIgnoreCase("ARMOUR"))
			{
				itemAtts.loadAttributes(parser);
				itemTemplate = new ArmourTemplate(
						itemAtts.getValueInt("id"),
						itemAtts.getValue("name"),
						itemAtts.getValueInt("weight"),
						itemAtts.getValueFloat("reduction"),
						itemAtts.getValueInt("hitpoints"),
						itemAtts.getValueInt("money"),
						(mShopMode) ? itemAtts.getValue("description") : null);
			}
			else if (itemTemplateType.equalsIgnoreCase("DRONE"))
			{
				itemAtts.loadAttributes(parser);
				// The drone's ship is read from the resource named after the item by calling
				// loadAIShipTemplateFromXml directly, so it is not added to the ship cache.
				itemTemplate = new DroneTemplate(
						itemAtts.getValueInt("id"),
						itemAtts.getValue("name"),
						itemAtts.getValueInt("weight"),
						itemAtts.getValueInt("uses"),
						loadAIShipTemplateFromXml(itemAtts.getValue("name")),
						itemAtts.getValueInt("aimode"),
						getSoundSampleId(itemAtts.getValue("sampleid")),
						getFormationDroneTemplate(itemAtts.getValue("formation")),
						itemAtts.getValueInt("money"),
						(mShopMode) ? itemAtts.getValue("description") : null);
			}
			else if (itemTemplateType.equalsIgnoreCase("BOMB"))
			{
				itemAtts.loadAttributes(parser);
				itemTemplate = new BombTemplate(
						itemAtts.getValueInt("id"),
						itemAtts.getValue("name"),
						itemAtts.getValueInt("weight"),
						itemAtts.getValueInt("uses"),
						itemAtts.getValueInt("damage"),
						itemAtts.getValueFloat("shake"),
						itemAtts.getValueInt("flash"),
						getSoundSampleId(itemAtts.getValue("sampleid")),
						itemAtts.getValueBoolean("projectilekill"),
						itemAtts.getValueInt("money"),
						(mShopMode) ? itemAtts.getValue("description") : null);
			}
			else if (itemTemplateType.equalsIgnoreCase("HEAL"))
			{
				itemAtts.loadAttributes(parser);
				itemTemplate = new HealTemplate(
						itemAtts.getValueInt("id"),
						itemAtts.getValue("name"),
						itemAtts.getValueInt("weight"),
						itemAtts.getValueInt("uses"),
						itemAtts.getValueFloat("armour"),
						itemAtts.getValueFloat("shield"),
						itemAtts.getValueInt("armourovertime"),
						itemAtts.getValueInt("shieldovertime"),
						itemAtts.getValueInt("time"),
						getSoundSampleId(itemAtts.getValue("sampleid")),
						itemAtts.getValueInt("money"),
						(mShopMode) ? itemAtts.getValue("description") : null);
			}
			else if (itemTemplateType.equalsIgnoreCase("AICHIP"))
			{
				itemAtts.loadAttributes(parser);
				itemTemplate = new AIChipTemplate(
						itemAtts.getValueInt("id"),
						itemAtts.getValue("name"),
						itemAtts.getValueInt("weight"),
						itemAtts.getValueInt("type"),
						itemAtts.getValueInt("money"),
						(mShopMode) ? itemAtts.getValue("description") : null);
			}
			else
			{
				// Any tag not listed above stops the whole load with this exception.
				throw new RuntimeException("Unsupported Item Type");
			}
			
		return itemTemplate;
	}
	
	/**
	 * Any start tag whose Id matches is accepted, whatever its name, and loadShipItemTemplate then
	 * picks the class from that name.
	 */
	private ShipItemTemplate loadShipItemTemplateFromXml(int wantedItemId)
	{
		XmlResourceParser parser = mResources.getXml(R.xml.items);

		try
		{
			int eventType = parser.getEventType();
			String p;
			ShipItemTemplate itemTemplate = null;

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						if (isWantedElementId(parser, wantedItemId))
						{
							p = parser.getName();
							
							itemTemplate = loadShipItemTemplate(parser, p);
						}
						break;
				}
				
				// Returns as soon as one element has been built, so the first match in the
				// document wins.
				if (itemTemplate != null)
					return itemTemplate;
				else
					eventType = parser.next();
			}
		}
		catch (XmlPullParserException e)
		{
			throw new RuntimeException(e);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			parser.close();
		}
		return null;
	}
	
	/**
	 * Every WEAPON is added without first checking the cache, so this is meant to run before
	 * weapons are loaded one at a time.
	 */
	public void parseAllWeaponTemplates()
	{
		XmlResourceParser parser = mResources.getXml(R.xml.weapons);

		try
		{
			int eventType = parser.getEventType();
			String p;
			WeaponTemplate wt;

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						p = parser.getName();
	
						if (p.equalsIgnoreCase("WEAPON"))
						{
							wt = loadWeaponTemplate(parser);
							mDataStore.addWeaponTemplate(wt);
						}
						break;
				}
	
				eventType = parser.next();
			}
		}
		catch (XmlPullParserException e)
		{
			throw new RuntimeException(e);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			parser.close();
		}
	}
	
	/**
	 * Reads the weapon tag the parser is on. The launch animation and projectile are resolved
	 * through their caches, which can open the animation and projectile resources while the
	 * weapons parser is still open.
	 */
	private WeaponTemplate loadWeaponTemplate(XmlResourceParser parser)
		{
			XmlAttSet weapAtts = new XmlAttSet();
			weapAtts.loadAttributes(parser);
			return WeaponTemplateFactory.makeNewTemplate(
					weapAtts.getValueInt("id"),
					weapAtts.getValue("name"),
					weapAtts.getValueInt("weight"),
					weapAtts.getValueInt("chargetime"),
					weapAtts.getValueColor("chargecolor"),
					weapAtts.getValueInt("reloadTime"),
					weapAtts.getValueInt("randomSpread"),
					parseAnimation(weapAtts.getValue("launchanimation")),
					parseProjectileTemplate(weapAtts.getValue("projectile")),
					weapAtts.getValueInt("burst"),
					weapAtts.getValueInt("burstPeriod"),
					weapAtts.getValueItemSlotType("weaponslottype"),
					weapAtts.getValueCostType("costType"),
					weapAtts.getValueInt("cost"),
					weapAtts.getValueInt("money"),
					weapAtts.getValueBoolean("turret"),
					getSoundSampleId(weapAtts.getValue("sound")),
					weapAtts.getValueInt("soundpriority"),
					(mShopMode) ? weapAtts.getValue("description") : null);
		}
		
		/**
		 * Returns the first WEAPON whose Id matches, or null after a full scan;
		 * parseWeaponTemplate handles caching.
		 */
		private WeaponTemplate loadWeaponTemplateFromXml(int wantedWeaponId)
		{
			XmlResourceParser parser = mResources.getXml(R.xml.weapons);
	
			try
			{
				int eventType = parser.getEventType();
				String p;
	
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					switch (eventType)
					{
						case XmlPullParser.START_TAG:
							p = parser.getName();
		
							if (p.equalsIgnoreCase("WEAPON"))
								if (isWantedElementId(parser, wantedWeaponId))
									return loadWeaponTemplate(parser);
							break;
					}
		
					eventType = parser.next();

				}
			}
			catch (XmlPullParserException e)
			{
				throw new RuntimeException(e);
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
			finally
			{
				parser.close();
			}
			return null;
		}

		/**
		 * Null or "NONE" gives null. Lookup order is cache, then the animations resource, then
		 * drawables found by name pattern. Centring is done once before caching. A name found
		 * nowhere is not cached, so each later call searches both sources again.
		 */
		public SpriteAnimationTemplate parseAnimation(String animationName)
		{
			SpriteAnimationTemplate spriteAnimationTemplate = null;
			
			if (animationName != null && !animationName.equalsIgnoreCase("NONE"))
			{
				spriteAnimationTemplate = mDataStore.getSpriteAnimationTemplate(animationName);
				if (spriteAnimationTemplate == null)
				{
					spriteAnimationTemplate = loadAnimationFromXml(animationName);
					if (spriteAnimationTemplate == null)
						spriteAnimationTemplate = parseAnimationByName(animationName);
					if (spriteAnimationTemplate != null)
					{
						spriteAnimationTemplate.autoCalcCenterOfAnimation();
						mDataStore.addSpriteAnimationTemplates(spriteAnimationTemplate);
					}
				}
			}
			return spriteAnimationTemplate;
		}
		
		/**
		 * A FRAME counts only after its ANIMATION tag has matched. Each frame's delay is its own
		 * delay attribute, or else the animation's defaultdelay, or else
		 * Misc.DefaultAnimationRefreshTime; rotation defaults to 0. Returns on the matching end
		 * tag, or null.
		 */
		private SpriteAnimationTemplate loadAnimationFromXml(String wantedAnimation)
		{
			XmlResourceParser parser = mResources.getXml(R.xml.animations);

			try
			{
				int eventType = parser.getEventType();
				String p;
				XmlAttSet animAtts = new XmlAttSet();
				XmlAttSet frameAtts = new XmlAttSet();
				ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
				ArrayList<Short> rotations = new ArrayList<Short>();
				ArrayList<Short> timeDelays = new ArrayList<Short>();
				short defaultdelay = Misc.DefaultAnimationRefreshTime;
				Short[] tempshort;
				boolean found = false;

				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					switch (eventType)
					{
						case XmlPullParser.START_TAG:
							p = parser.getName();
							if (p.equalsIgnoreCase("ANIMATION"))
							{
								found = isWantedElement(parser, wantedAnimation);
								if (found) 
								{
									animAtts.loadAttributes(parser);
									if (animAtts.hasKey("defaultdelay")) defaultdelay = animAtts.getValueShort("defaultdelay"); 
								}
							}
							else if (p.equalsIgnoreCase("FRAME") && found)
							{
								frameAtts.loadAttributes(parser);
								bitmaps.add(parseBitmapName(frameAtts
										.getValue("name")));
								
								if (frameAtts.hasKey("delay"))
									timeDelays.add(Short.valueOf(frameAtts.getValueShort("delay")));
								else
									timeDelays.add(Short.valueOf(defaultdelay));
								
								if (frameAtts.hasKey("rotate"))
									rotations.add(Short.valueOf(frameAtts.getValueShort("rotate")));
								else
									rotations.add(Short.valueOf((short) 0));
							}
							break;

						case XmlPullParser.END_TAG:
							p = parser.getName();
							if (p.equalsIgnoreCase("ANIMATION"))
							{
								if (found)
								{
									// The constructor takes a primitive short array, so the boxed
									// delays are unboxed one at a time; for example delays 50, 50,
									// 100 become a three-element short array.
									tempshort = Misc.ArrayListToArray(timeDelays);
									short[] tempshort2 = new short[tempshort.length];
									for (int x = 0; x < tempshort.length; x++)
										tempshort2[x] = tempshort[x];
									
									return new SpriteAnimationTemplate(
											animAtts.getValue("name"), Misc
													.ArrayListToArray(bitmaps),
											Misc.toShortArray(rotations),
											tempshort2, animAtts.getValueShort("repeat"), animAtts.getValueShort("alpha"), animAtts.getValueBoolean("ShipMovement"));
								}
							}
							break;
					}

					eventType = parser.next();

				}
			}
			catch (XmlPullParserException e)
			{
				throw new RuntimeException(e);
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
			finally
			{
				parser.close();
			}
			return null;
		}

	/**
	 * Preloads the five pickup animations, one turret weapon and one gun weapon. Each chain picks
	 * the first tier whose threshold is above DIFFICULTY; for example, a difficulty at least
	 * DIFFTUR1 but below DIFFTUR2 loads TUR2, and a difficulty at or above every threshold loads
	 * the last tier.
	 */
	public void parseAllPickUpItems()
	{
		parseAnimation("pickup_health");
		parseAnimation("pickup_shield");
		parseAnimation("pickup_money");
		parseAnimation("pickup_powerup");
		parseAnimation("pickup_usable");
		
		if (mDataStore.DIFFICULTY < PickupPowerupType.DIFFTUR1)
			parseWeaponTemplate(PickupPowerupType.TUR1);
		else
		if (mDataStore.DIFFICULTY < PickupPowerupType.DIFFTUR2)
			parseWeaponTemplate(PickupPowerupType.TUR2);
		else
		if (mDataStore.DIFFICULTY < PickupPowerupType.DIFFTUR3)
			parseWeaponTemplate(PickupPowerupType.TUR3);
		else
		if (mDataStore.DIFFICULTY < PickupPowerupType.DIFFTUR4)
			parseWeaponTemplate(PickupPowerupType.TUR4);
		else
		if (mDataStore.DIFFICULTY < PickupPowerupType.DIFFTUR5)
			parseWeaponTemplate(PickupPowerupType.TUR5);
		else
		if (mDataStore.DIFFICULTY < PickupPowerupType.DIFFTUR6)
			parseWeaponTemplate(PickupPowerupType.TUR6);
		else
			parseWeaponTemplate(PickupPowerupType.TUR7);
		
		if (mDataStore.DIFFICULTY < PickupPowerupType.DIFFGUN1) parseWeaponTemplate(PickupPowerupType.GUN1);
		else
		if (mDataStore.DIFFICULTY < PickupPowerupType.DIFFGUN2) parseWeaponTemplate(PickupPowerupType.GUN2);
		else
		if (mDataStore.DIFFICULTY < PickupPowerupType.DIFFGUN3) parseWeaponTemplate(PickupPowerupType.GUN3);
		else
		if (mDataStore.DIFFICULTY < PickupPowerupType.DIFFGUN4) parseWeaponTemplate(PickupPowerupType.GUN4);
		else
		if (mDataStore.DIFFICULTY < PickupPowerupType.DIFFGUN5) parseWeaponTemplate(PickupPowerupType.GUN5);
		else
			parseWeaponTemplate(PickupPowerupType.GUN6);
	}
	
	/**
	 * Same pattern as parseAnimation: null or "NONE" gives null, otherwise the cache is tried,
	 * then the formations resource, and only a found template is stored.
	 */
	public FormationTemplate getFormationTemplate(String formation)
	{
		FormationTemplate template = null;
		
		if (formation != null && !formation.equalsIgnoreCase("NONE"))
		{
			template = mDataStore.getFormationTemplate(formation);
			
			if (template == null)
			{
				template = parseFormation(formation);
				
				if (template != null) mDataStore.addFormationTemplate(template);
			}
		}
		
		return template;
	}
	
	/**
	 * A cached or directly found formation gives a one-element array. Otherwise numbered variants
	 * "<name>_1", "<name>_2" and so on are loaded through getFormationTemplate until the first one
	 * is missing; for example, if "wing" is absent and "wing_1" and "wing_2" exist, the result has
	 * two entries. If none exist the result is an empty array, not null.
	 */
	public FormationTemplate[] getFormationDroneTemplate(String formation)
	{
		FormationTemplate[] formationtemplates = null;
		if (formation != null && !formation.equalsIgnoreCase("NONE"))
		{
			FormationTemplate template = mDataStore.getFormationTemplate(formation);
			ArrayList<FormationTemplate> list = new ArrayList<FormationTemplate>();			
			
			if (template == null)
			{
				template = parseFormation(formation);
				
				if (template == null)
				{
					int count = 1;
					StringBuilder sb = new StringBuilder();
					while (true)
					{
						sb.append(formation);
						sb.append('_');
						sb.append(count);
						template = getFormationTemplate(sb.toString());
						
						if (template == null) break;
						list.add(template);
						count++;
						sb.setLength(0);
					}
				}
				else
				{
					// A formation found by parseFormation here goes into the result but is not
					// added to the store.
					list.add(template);
				}
			}
			else
			{
				// A formation already cached is used as it is.
				list.add(template);
			}
			formationtemplates = list.toArray(new FormationTemplate[0]);
		}
		return formationtemplates;
	}

	/**
	 * Scans the formations resource for the FORMATION with this name. PATH and SHIP children are
	 * read only inside it. If that name is already in the store, the collected ships are
	 * discarded, the scan goes on and the method ends up returning null, so callers have to check
	 * the cache first.
	 */
	public FormationTemplate parseFormation(String formation)
	{
		XmlResourceParser parser = mResources.getXml(R.xml.formations);

		try
		{
			int eventType = parser.getEventType();
			String p;
			XmlAttSet formationAtts = new XmlAttSet();
			XmlAttSet shipAtts = new XmlAttSet();
			
			ArrayList<FormationShipTemplate> shipsForm = new ArrayList<FormationShipTemplate>();
			IFormationOrderTemplate[] paths = null;

			boolean found = false;
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						p = parser.getName();
						if (p.equalsIgnoreCase("FORMATION"))
						{
							found = isWantedElement(parser, formation);
							if (found) formationAtts.loadAttributes(parser);
							// These breaks leave the switch; each tag branch ends the START_TAG
							// case on its own.
							break;
						}
						else
						if (p.equalsIgnoreCase("PATH"))
						{
							// parsePaths reads the whole PATH sub-tree and leaves the parser on
							// the PATH end tag.
							if (found) paths = parsePaths(parser);
							break;
						}
						else
						if (p.equalsIgnoreCase("SHIP") && found)
						{
							shipAtts.loadAttributes(parser);
							boolean reverseHorizontal = false;
							// REVERSEHORIZONTAL, DELAY and ROTATE are optional and default to
							// false, 0 and 0.
							if (shipAtts.hasKey("REVERSEHORIZONTAL")) reverseHorizontal = shipAtts.getValueBoolean("REVERSEHORIZONTAL");
							int delay = 0;
							if (shipAtts.hasKey("DELAY")) delay = shipAtts.getValueInt("DELAY");
							int rotate = 0;
							if (shipAtts.hasKey("ROTATE")) rotate = shipAtts.getValueInt("ROTATE");
							Point offset = shipAtts.getValuePoint(mDataStore, "OFFSET");
							shipsForm.add(new FormationShipTemplate(offset, delay, rotate, reverseHorizontal));
							break;
						}
					break;

					case XmlPullParser.END_TAG:
						p = parser.getName();
						if (p.equalsIgnoreCase("FORMATION") && found)
						{
							if (!mDataStore.containsFormationTemplate(formationAtts.getValue("name")))
							{
								return new FormationTemplate(
										formationAtts.getValue("name"),
										formationAtts.getValueFloat("difficulty"),
										paths,
										Misc.ArrayListToArray(shipsForm),
										formationAtts.getValueInt("numPaths"),
										formationAtts.getValueFormationType("type"),
										formationAtts.getValueBoolean("canReverse"),
										formationAtts.getValueFloat("hitpointmultiplier")
										);
							}
							else
							{
								shipsForm.clear();
							}
						}
						break;
				}

				eventType = parser.next();
			}
		}
		catch (XmlPullParserException e)
		{
			throw new RuntimeException(e);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			parser.close();
		}
		return null;
	}
	
	/**
	 * Collects the nested path elements into one flat list, with REPEAT blocks already expanded or
	 * marked.
	 */
	private IFormationOrderTemplate[] parsePaths(XmlResourceParser parser) throws XmlPullParserException, IOException
	{
		ArrayList<IFormationOrderTemplate> formationPath = new ArrayList<IFormationOrderTemplate>();
		parsePathsRecursive(parser, formationPath);
		return formationPath.toArray(new IFormationOrderTemplate[formationPath.size()]);
	}
	
	// Returns false when a REPEAT block has ended, true when the whole path has ended.
	private boolean parsePathsRecursive(XmlResourceParser parser, ArrayList<IFormationOrderTemplate> formationPath) throws XmlPullParserException, IOException
	{
		// The current event, the PATH or REPEAT start tag, is used only for the loop test; the
		// next() at the top of the loop skips past it.
		int eventType = parser.getEventType();
		String p;
		FormationPathTemplateMove apath;
		XmlAttSet nodeAtts = new XmlAttSet();
		float timevalue, angle;
		FormationMoveType pathtype;
		Boolean timeIsSpeed, recurse;
		int repeatcount, startindex, endindex;
		
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			eventType = parser.next();

			switch (eventType)
			{
				case XmlPullParser.START_TAG:
					p = parser.getName();
					if (p.equalsIgnoreCase("NODE"))
					{
						nodeAtts.loadAttributes(parser);
						if (nodeAtts.hasKey("pathtype"))
							pathtype = nodeAtts.getValueFormationMoveType("pathtype");
						else
							pathtype = FormationMoveType.STRAIGHT;
						angle = 0;
						if (nodeAtts.hasKey("angle")) angle = nodeAtts.getValueFloat("angle");
						if (nodeAtts.hasKey("time"))
						{
							timevalue = nodeAtts.getValueFloat("time");
							timeIsSpeed = false;
						}
						else
						if (nodeAtts.hasKey("speed"))
						{
							timevalue = nodeAtts.getValueFloat("speed");
							timeIsSpeed = true;
						}
						else
						{
							Log.e("ERROR", "unknown node type in xml parsing - is it time is speed or not?");
							// A node with neither time nor speed is logged and left out; this
							// break only leaves the switch.
							break;
						}
						
						// With time, the value is a duration and timeIsSpeed is false; with speed,
						// timeIsSpeed is true. If both are present, time wins.
						formationPath.add(new FormationPathTemplateMove(nodeAtts.getValuePoint(mDataStore, "point"), pathtype, angle, timevalue, timeIsSpeed));
					}
					else
					if (p.equalsIgnoreCase("WAIT"))
					{
						nodeAtts.loadAttributes(parser);
						// WAIT is stored as a straight move to Point.Origin that lasts the given
						// time.
						apath = new FormationPathTemplateMove(Point.Origin, FormationMoveType.STRAIGHT, 0, nodeAtts.getValueFloat("time"), false);
						formationPath.add(apath);
					}
					else
					if (p.equalsIgnoreCase("FIRE"))
					{
						nodeAtts.loadAttributes(parser);
						FormationPathTemplateFire fpath = new FormationPathTemplateFire(nodeAtts.getValueBoolean("start"), nodeAtts.getValueInt("delay"), nodeAtts.getValueFormationFireType("target"), nodeAtts.getValueInt("pattern"));
						formationPath.add(fpath);
					}
					else
					if (p.equalsIgnoreCase("FOLLOW"))
					{
						nodeAtts.loadAttributes(parser);
						FormationPathTemplateFollow fpath = new FormationPathTemplateFollow(nodeAtts.getValuePoint(mDataStore, "point"), nodeAtts.getValueInt("time"));
						formationPath.add(fpath);
					}
					else
					if (p.equalsIgnoreCase("ANIMATION"))					
					{
						nodeAtts.loadAttributes(parser);
						FormationPathTemplateAnimation apathanim = new FormationPathTemplateAnimation(nodeAtts.getValueShipAnimationType("name"));
						formationPath.add(apathanim);
					}
					else
					if (p.equalsIgnoreCase("SPAWN"))
					{
						nodeAtts.loadAttributes(parser);
						String templatename = nodeAtts.getValue("ship");
						FormationPathTemplateSpawn apathspawn = new FormationPathTemplateSpawn(nodeAtts.getValue("name"), templatename);
						formationPath.add(apathspawn);
						// SPAWN loads the named formation and ship into their caches at once,
						// which can open the formations and ship resources again while this parser
						// is still open.
						getFormationTemplate(apathspawn.SpawnFormation);
						parseAIShipTemplate(templatename);
					}
					else
					if (p.equalsIgnoreCase("REPEAT"))
					{
						nodeAtts.loadAttributes(parser);
						repeatcount = nodeAtts.getValueInt("count");
						// startindex and endindex mark the block read by the recursive call. With
						// a count of -1, one repeat marker holding startindex - 1 is appended.
						// Otherwise the block is appended count more times, so it appears count +
						// 1 times; for example [A] followed by REPEAT count 2 holding B, C gives
						// A, B, C, B, C, B, C, and the copies share the same template objects.
						startindex = formationPath.size();
						recurse = parsePathsRecursive(parser, formationPath);
						endindex = formationPath.size();
						if (repeatcount == -1)
						{
							formationPath.add(new FormationPathTemplateRepeat(startindex - 1));
						}
						else
						{
							for (int y = 0; y < repeatcount; y++)
							{
								for (int x = startindex; x < endindex; x++) formationPath.add(formationPath.get(x));
							}
						}
						// When the nested call stopped at a PATH or FORMATION end or at document
						// end, rather than at REPEAT's end, that result is passed up so every
						// level returns.
						if (recurse) return true;
					}
					break;

				case XmlPullParser.END_TAG:
					p = parser.getName();
					if (p.equalsIgnoreCase("FORMATION") ||
							p.equalsIgnoreCase("PATH"))
					{
						return true;
					}
					else
					if (p.equalsIgnoreCase("REPEAT"))
					{
						return false;
					}
					break;
			}
		}
		return true;
	}
	
	/**
	 * Loads frames from drawables found by name through Misc.getAnimationResourceIds, giving every
	 * frame the default delay, no rotations, alpha -1 and the repeat count from
	 * getDefaultRepeatCount. Returns null when no resources match.
	 */
	private SpriteAnimationTemplate parseAnimationByName(String wantedAnimation)
	{
		SpriteAnimationTemplate spriteAnimationTemplate = null;
		int[] resIds = Misc.getAnimationResourceIds(R.drawable.class, wantedAnimation);
		
		if (resIds != null)
		{
			Log.d("parseAnimationByName", "warning loading content without acknowledging delays: " + wantedAnimation);
			
			Bitmap[] bitmaps = new Bitmap[resIds.length];
			short[] delays = new short[resIds.length];

			for (int x = 0; x < resIds.length; x++)
			{
				bitmaps[x] = parseBitmap(resIds[x]);
				delays[x] = Misc.DefaultAnimationRefreshTime;
			}
			try
			{
				spriteAnimationTemplate = new SpriteAnimationTemplate(wantedAnimation, bitmaps, null, delays, getDefaultRepeatCount(wantedAnimation), (short)-1, false);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
		return spriteAnimationTemplate;
	}

	/**
	 * Fills the store with every hull in the hull resource; the null result is ignored.
	 */
	public void parseAllPlayerHull()
	{
		loadShipHullFromXml(-1);
	}
	
	/**
	 * Checks the cache by id; a hull read from XML is stored only when it was found.
	 */
	public PlayerShipHull parsePlayerShipHull(int id)
	{
		PlayerShipHull shipHull = (PlayerShipHull) mDataStore.getShipTemplate(id);
		if (shipHull == null)
		{
			shipHull = loadShipHullFromXml(id);
			if (shipHull != null)
				mDataStore.addShipTemplates(shipHull);
		}
		return shipHull;
	}
	
	/**
	 * Same cache-then-resource pattern keyed by name; a projectile not found is not stored, so the
	 * next call scans again.
	 */
	public ProjectileTemplate parseProjectileTemplate(String templateName)
	{
			ProjectileTemplate projectileTemplate = mDataStore
					.getProjectileTemplate(templateName);
			if (projectileTemplate == null)
			{
				projectileTemplate = loadProjectileTemplateFromXml(templateName);
				if (projectileTemplate != null)
					mDataStore.addProjectileTemplate(projectileTemplate);
			}
			return projectileTemplate;
	}
	
	/**
	 * Same cache-then-resource pattern keyed by id.
	 */
	public ShipItemTemplate parseShipItemTemplate(int templateId)
	{
		ShipItemTemplate shipItemTemplate = mDataStore.getShipItemTemplate(templateId);
		if (shipItemTemplate == null)
		{
			shipItemTemplate = loadShipItemTemplateFromXml(templateId);
			if (shipItemTemplate != null)
				mDataStore.addShipItemTemplate(shipItemTemplate);
		}
		return shipItemTemplate;
	}
	
	/**
	 * The slot's text is the item id, and empty text gives -1; text that is not a number throws
	 * NumberFormatException. nextText leaves the parser on the slot's end tag, and the geometry
	 * comes from the hull's slot with the same id.
	 */
	private ItemSlot<ShipItemTemplate> parseShipItemSlotForShipDesign(XmlResourceParser parser, int slotId, PlayerShipHull hull) throws XmlPullParserException, IOException
	{
		String txt = parser.nextText().trim();
		int id = -1;
		if (txt.length() > 0) id = Integer.valueOf(txt);
		Point pointOnShip = hull.getItemSlot(slotId).getLocation();
		int shapeid = hull.getItemSlot(slotId).getShapeId();
		int firingpattern = hull.getItemSlot(slotId).getFiringPattern();
		int delay = hull.getItemSlot(slotId).getDelay();
		ItemSlotType slotType = hull.getItemSlot(slotId).getSlotType();
		
		return new ItemSlot<ShipItemTemplate>(parseShipItemTemplate(id), slotType, pointOnShip, shapeid, firingpattern, delay);
	}

	public WeaponTemplate parseWeaponTemplate(int id)
	{
		WeaponTemplate weaponTemplate = mDataStore
				.getWeaponTemplate(id);
		if (weaponTemplate == null)
		{
			weaponTemplate = loadWeaponTemplateFromXml(id); 
			if (weaponTemplate != null) mDataStore.addWeaponTemplate(weaponTemplate);
		}

		return weaponTemplate;
	}

	private ItemSlot<WeaponTemplate> parseWeaponSlotsForShipDesign(
			XmlResourceParser parser, int slotId, PlayerShipHull hull)
			throws XmlPullParserException, IOException
	{
		// Same as the item slot version, but the text is a weapon id resolved through
		// parseWeaponTemplate.
		String txt = parser.nextText().trim();
		int id = -1;
		if (txt.length() > 0) id = Integer.valueOf(txt);
		Point pointOnShip = hull.getWeaponSlot(slotId).getLocation();
		ItemSlotType slotType = hull.getWeaponSlot(slotId).getSlotType();
		int shapeid = hull.getWeaponSlot(slotId).getShapeId();
		int firingpattern = hull.getWeaponSlot(slotId).getFiringPattern();
		int delay = hull.getWeaponSlot(slotId).getDelay();
		
		return new ItemSlot<WeaponTemplate>(parseWeaponTemplate(id), slotType, pointOnShip, shapeid, firingpattern, delay);
	}

	/**
	 * Reads consecutive WEAPONSLOT siblings from the first one onward and stops on the first event
	 * whose name differs, leaving that event unread for the caller. A location containing a comma
	 * is read as a point; any other value is a compass direction placed on the bounding box.
	 */
	private ArrayList<ItemSlot<WeaponTemplate>> parseWeaponSlots(
			XmlResourceParser parser, RectF boundingBox)
			throws XmlPullParserException, IOException
	{
		XmlAttSet weaponSlotAtts = new XmlAttSet();

		ArrayList<ItemSlot<WeaponTemplate>> weaponSlots = new ArrayList<ItemSlot<WeaponTemplate>>();
		Point pointOnShip;
		
		String p = parser.getName();
		while (p.equalsIgnoreCase("WEAPONSLOT"))
		{
			weaponSlotAtts.loadAttributes(parser);
			String txt = parser.nextText().trim();
			int id = -1;
			if (txt.length() > 0) id = Integer.valueOf(txt);
			if (weaponSlotAtts.getValue("location").contains(",") == true) pointOnShip = weaponSlotAtts.getValuePoint(mDataStore, "location");
					else
					pointOnShip = Misc.getPointFromDirectionOnRect(weaponSlotAtts.getValueCompassDirection("location"), boundingBox);

			weaponSlots.add(new ItemSlot<WeaponTemplate>(parseWeaponTemplate(id),
					weaponSlotAtts.getValueItemSlotType("type"), pointOnShip, weaponSlotAtts.getValueInt("shapeid"), weaponSlotAtts.getValueInt("firingpattern"), weaponSlotAtts.getValueInt("delay")));
				// nextText left the parser on this slot's end tag, so one next() reaches the
				// following sibling or parent end tag.
				parser.next();
				p = parser.getName();
		}
		return weaponSlots;
	}

	/**
	 * Works like parseWeaponSlots, except the slot text is read and thrown away and every slot
	 * starts with no item; ship designs supply the items.
	 */
	private ArrayList<ItemSlot<ShipItemTemplate>> parseItemSlots(
			XmlResourceParser parser, RectF boundingBox)
			throws XmlPullParserException, IOException
	{
		XmlAttSet itemSlotAtts = new XmlAttSet();

		ArrayList<ItemSlot<ShipItemTemplate>> itemSlots = new ArrayList<ItemSlot<ShipItemTemplate>>();
		Point pointOnShip;
		
		String p = parser.getName();
		while (p.equalsIgnoreCase("ITEMSLOT"))
		{
			itemSlotAtts.loadAttributes(parser);
			parser.nextText();
			
			if (itemSlotAtts.getValue("location").contains(",") == true) pointOnShip = itemSlotAtts.getValuePoint(mDataStore, "location");
					else
					pointOnShip = Misc.getPointFromDirectionOnRect(itemSlotAtts.getValueCompassDirection("location"), boundingBox);

			int shapeid = itemSlotAtts.getValueInt("shapeid");
			int firingpattern = itemSlotAtts.getValueInt("firingpattern");
			int delay = itemSlotAtts.getValueInt("delay");
			
			itemSlots.add(new ItemSlot<ShipItemTemplate>(null,
					itemSlotAtts.getValueItemSlotType("type"), pointOnShip, shapeid, firingpattern, delay));
				parser.next();
				p = parser.getName();
		}
		return itemSlots;
	}

	/**
	 * -1 gives null. Bitmaps are cached in mDataStore.Bitmaps by resource id. On large screens
	 * with known metrics the target density is 1.7 times the device dpi, so 160 dpi gives 272.
	 */
	private Bitmap parseBitmap(int resId)
	{
		Bitmap unscaledBitmap;
		if (resId == -1)
		{
			unscaledBitmap = null;
		}
		else
		if (mDataStore.Bitmaps.get(resId) != null)
		{
			unscaledBitmap = mDataStore.Bitmaps.get(resId);
		}
		else
		{
			Options opts = new Options();
			opts.inPurgeable = true;
			opts.inScaled = true;

			if ((mResources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			{
				if (mDataStore.Metrics != null)
				{
					opts.inTargetDensity = (int)Math.round((double)mDataStore.Metrics.densityDpi * 1.7);
				}
				unscaledBitmap = BitmapFactory.decodeResource(mResources, resId, opts);
			}
			else
			{
				unscaledBitmap = BitmapFactory.decodeResource(mResources, resId, opts);
			}
			mDataStore.Bitmaps.put(resId, unscaledBitmap);
		}

		return unscaledBitmap;
	}
	
	/**
	 * Picks one of the resources matching the name at random, decodes it without caching and
	 * resizes it to the screen for the current rotation; gives null when nothing matches.
	 */
	public Bitmap parseIntro(String introName)
	{
		Bitmap bitmap = null;
		int[] ids = Misc.getAnimationResourceIds(R.drawable.class, introName);
		if (ids != null)
		{
			Options opts = new Options();
			opts.inPurgeable = true;
			bitmap = GameSpace.resizeBitmapToFitScreen(BitmapFactory.decodeResource(mResources, ids[mDataStore.Random.nextInt(ids.length)], opts), mDataStore.mRotation);
		}
		return bitmap;
	}

	/**
	 * Unlike parseBitmap, a bitmap that cannot be loaded throws, with the name in the message.
	 */
	private Bitmap parseBitmapName(String bitmapName)
	{
		int resId = Misc.getResourceId(R.drawable.class, bitmapName);

		Bitmap bmp = parseBitmap(resId);
		if (bmp == null) throw new RuntimeException("Error unable to load: " + bitmapName);
		return bmp;
	}
	
	/**
	 * Copies the design resource's raw bytes one at a time. On an IOException the stack trace is
	 * printed and whatever bytes were already read are returned.
	 */
	public byte[] parseShipDesignXmlToBytes(String shipDesignName)
	{
		int resId = Misc.getResourceId(R.xml.class, shipDesignName);
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		// The stream is closed on leaving the block, read through or not.
		try (InputStream is = mResources.openRawResource(resId))
		{			
			int tempByte =  is.read();
			while (tempByte != -1)
			{
				byteOut.write(tempByte);
				tempByte = is.read();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	
		return byteOut.toByteArray();
	}
	
	/**
	 * Maps the editor's item and weapon ids by index onto the hull's slots, keeping each slot's
	 * type and location but setting shape id and firing pattern to -1 and delay to 0. A null
	 * design gives null.
	 */
	public PlayerShipDesign convertToPlayerShipDesign(ShipEditorDesign edesign)
	{
		if (edesign != null)
		{
		ItemSlot<ShipItemTemplate> hullslot, designslot;
		ItemSlot<WeaponTemplate> hullslotw, designslotw;
		ShipItemTemplate item;
		WeaponTemplate itemw;
		ArrayList<ItemSlot<ShipItemTemplate>> arrayitems = new ArrayList<ItemSlot<ShipItemTemplate>>();
		ArrayList<ItemSlot<WeaponTemplate>> arrayweaps = new ArrayList<ItemSlot<WeaponTemplate>>();
		PlayerShipHull hull = parsePlayerShipHull(edesign.HullId);
		
		for (int x = 0; x < edesign.Items.length; x++)
		{
			hullslot = hull.getItemSlot(x);
			item = parseShipItemTemplate(edesign.Items[x]);
			designslot = new ItemSlot<ShipItemTemplate>(item, hullslot.getSlotType(), hullslot.getLocation(), -1, -1, 0);
			arrayitems.add(designslot);
		}
		
		for (int x = 0; x < edesign.WeaponSlots.length; x++)
		{
			hullslotw = hull.getWeaponSlot(x);
			itemw = parseWeaponTemplate(edesign.WeaponSlots[x]);
			designslotw = new ItemSlot<WeaponTemplate>(itemw, hullslotw.getSlotType(), hullslotw.getLocation(), -1, -1, 0);
			arrayweaps.add(designslotw);
		}
		return new PlayerShipDesign(
				edesign.Name,
				hull,
				Misc.ArrayListToArray(arrayweaps),
				Misc.ArrayListToArray(arrayitems)
				);
		}
		return null;
	}
	
	/**
	 * Returns -1 when sounds are off or the name is null or empty. A missing raw resource is
	 * logged and -1 is still passed to loadSound; a NullPointerException during loading is logged
	 * and gives -1.
	 */
	public int getSoundSampleId(String name)
	{
		if (!mLoadSounds || name == null || name.length() == 0) return -1;
		try
		{
			int id = Misc.getResourceId(R.raw.class, name);
			if (id == -1) Log.e("Sound", "warning unable to load resource: " + name);
			return mDataStore.loadSound(mContext, id);
		}
		catch (NullPointerException np)
		{
			Log.e("Sound", "Unable to load sound resource: " + name);
		}
		return -1;
	}
}
