/*
 * Builds the enemy schedule for one level. The constructor sets a level length, a pool of regular
 * and of very large enemy ships filtered by difficulty, a pool of formation templates, an optional
 * midway boss, and an end boss with an optional defense group. Each getNextFormation call then
 * advances a counter through that schedule: the midway boss at a third of the length, random
 * formations with ships chosen by progress in between, the end boss at the length, and null after
 * that. getBossDef hands out the defense group once the counter reaches the length. Boss ship,
 * boss formation and defense group all follow from the difficulty through modulo rules, so equal
 * difficulties give the same bosses.
 */
package com.ralrinix.formation;

import com.ralrinix.DataStore;
import com.ralrinix.GameMode;
import com.ralrinix.R;
import com.ralrinix.Team;
import com.ralrinix.ship.AIShipTemplate;
import com.ralrinix.ship.AIShipType;
import com.ralrinix.xml.XmlParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * Defines the generation of formations
 */
public final class FormationGenerator {
	
	/**
	 * Shared game state; getNextFormation reads its ActiveFormations list and its Random on every
	 * call.
	 */
	private DataStore mDatastore;
	/**
	 * Served once, when the counter equals mLevelLength / 3, then cleared; it stays null below
	 * difficulty 65 and in shop preview.
	 */
	private FormationLevelTemplate mHalfWayBossTemplate;
	/**
	 * Served when the counter equals mLevelLength; null when difficulty is below 1, in which case
	 * that step yields null.
	 */
	private FormationLevelTemplate mEndBossTemplate;
	/**
	 * Defense group for the end boss, set by getBossFormationTemplate only for some difficulties
	 * and handed out once by getBossDef.
	 */
	private FormationLevelTemplate mEndBossDefTemplate;	
	/**
	 * Formation pool sorted ascending by DiffModifier; getNextFormation picks from it at random.
	 */
	private ArrayList<FormationTemplate> mFormationsToUse = new ArrayList<FormationTemplate>();
	/**
	 * Non-boss ships whose effective score lies inside the difficulty window, ascending by score
	 * times formation modifier, with very large ships moved out.
	 */
	private ArrayList<AIShipTemplate> mShipsToUse = new ArrayList<AIShipTemplate>();
	/**
	 * Very large ships split out of mShipsToUse; because that list is walked backwards, this one
	 * fills from highest to lowest effective score.
	 */
	private ArrayList<AIShipTemplate> mVeryLargeShipsToUse = new ArrayList<AIShipTemplate>();
	
	/**
	 * Counts every step getNextFormation has served, bosses included; compared against
	 * mLevelLength and mLevelLength / 3 to place the bosses.
	 */
	private int mNumGeneratedFormations;
	/** The length of the level so this can spawn a boss in the middle **/
	private int mLevelLength;
	protected int mCurrentFormationIndex;
	
	/**
	 * Scale for the Gaussian term when picking a ship index, as a fraction of the list size.
	 */
	private static final double QUARTER = .25;
	
	/**
	 * Defines methods to use to spawn formations
	 * @param xmlParser the parser to get the formations and ships from
	 * @param datastore the game data store
	 * @param enemyTeam the enemy teams 
	 * @param difficulty the difficulty of the level
	 * @param maxPlayers the number of concurrent formations (for level length)	
	 */
	public FormationGenerator(final XmlParser xmlParser
			, final DataStore datastore, final Team enemyTeam, final int difficulty, final int maxPlayers) {
		
		mDatastore = datastore;
		mNumGeneratedFormations = 0;
		final int incrementAmt = 20;
		
		// Shop preview skips every pool and sets up only a preview boss.
		if (mDatastore.mMode == GameMode.SHOP_PREVIEW) {
			shopPreview(xmlParser);			
		} else {
		
			// The level length grows with the difficulty and the formation count
			mLevelLength = 6;
			// Integer maths with difficulty capped at 400 first: difficulty 100 with maxPlayers 2
			// gives 6 + 200 / 20 = 16, and difficulty 700 with 3 players gives 6 + 1200 / 20 = 66.
			mLevelLength += (difficulty > 400 ? 400 : difficulty) 
					* maxPlayers / incrementAmt;
			// Get a list of standard ships
			ArrayList<AIShipTemplate> ships = mShipsToUse;
			String name;		
			// Ship templates are found by reflecting over the public fields of R.xml, so any
			// resource named with the ship_enemy_ prefix, and not the ship_enemy_boss prefix,
			// joins the pool.
			Field[] fields = R.xml.class.getFields();
			int length;
			int i;
			length = fields.length;
			
			for (i = 0; i < length; i++) {
				name = fields[i].getName();
				
				if (name.startsWith("ship_enemy_")
						&& !name.startsWith("ship_enemy_boss")) {
					ships.add(xmlParser.parseAIShipTemplate(name));				
				}
			}
			
			// Sort the list of ships
			Collections.sort(ships, new Comparator(){
				@Override
				public int compare(Object passedInA, Object passedInB) {
					AIShipTemplate a = (AIShipTemplate) passedInA;
					AIShipTemplate b = (AIShipTemplate) passedInB;
				return Math.round(
						(a.Score * AIShipType.getFormationDiffMod(a)) 
							- (b.Score * AIShipType.getFormationDiffMod(b)));
			}});
			
			// Taken before filtering so it can be put back if the window removes everything; at
			// least one matching field is needed, as get(-1) on an empty list throws.
			AIShipTemplate mostPowerfulShip = ships.get(ships.size() - 1);
			
			// Calculate the min max difficulties to spawn enemies for
			double maxDiff;
			// maxDiff rises by 10 per point up to difficulty 50, where it reaches 570, and by 8
			// per point after that: difficulty 100 gives 570 + 50 * 8 = 970.
			if (difficulty > 50) 			
			maxDiff = 570 + ((difficulty - 50) * 8); 
			else 			
			maxDiff = 70 + (difficulty * 10); 
			
			// Keep a minimum cap on the strongest allowed ships
			if (maxDiff < 120D) {				
				// Difficulty 4 gives 110, which is raised here to 120.
				maxDiff = 120D;
			}
						
			// The floor is 30% of the ceiling, so difficulty 100 keeps ships scored 291 to 970.
			double minDiff = maxDiff * 0.3D;
			
			// Below difficulty 15 no ship counts as too weak. The 1000 cap applies once maxDiff
			// passes about 3333, which happens from difficulty 396 on.
			if (difficulty < 15D) {				
				minDiff = 0D;
				
			} else if (minDiff > 1000D) {				
				minDiff = 1000D;
			}
			// Go through and remove excess ships from the end
			int lastTooWeakShip = -1;
			// Staying at -1 means no ship is above maxDiff, which also turns off the tail removal
			// below.
			int firstTooStrongShip = -1;
		
			AIShipTemplate temp;
			float mod;
			
			// And remove minimum
			length = ships.size();

			// This relies on the ascending sort. lastTooWeakShip ends as the last index
			// scoring under minDiff, and the loop stops at the first index over maxDiff, so the
			// ships that remain form one contiguous run.
			for (i = 0; i < length; i++) {
				temp = ships.get(i);
				mod = AIShipType.getFormationDiffMod(temp);
				if (temp.Score * mod < minDiff) {
					lastTooWeakShip = i;
					
				} else if (temp.Score * mod > maxDiff) {
					if (firstTooStrongShip == -1) {
						firstTooStrongShip = i;
					}
					// Nothing after the first too-strong ship can fall inside the window, so the
					// scan stops here.
					break;
				}
			}						
			
	        // The tail past the first too-strong ship is removed before the head. Removing the
	        // head first would shift the index held in firstTooStrongShip.
	        while (ships.size() > firstTooStrongShip 
	        		&& firstTooStrongShip != -1) {
		        // Each removal shifts the tail down into firstTooStrongShip, so this repeats until
		        // the list ends just before that index. Example: effective scores 50, 100, 300,
		        // 900 and 1200 with window 291 to 970 give lastTooWeakShip 1 and
		        // firstTooStrongShip 4. 1200 goes here, then two head removals leave 300 and 900.
		        ships.remove(firstTooStrongShip);
		    }	        
	        
	        for (i = 0; i <= lastTooWeakShip; i++) {
				// Runs lastTooWeakShip + 1 times; index 0 is used because each removal shifts the
				// rest forward.
				ships.remove(0);
			}
	        
	        // Protect against no ships as well
	        if (ships.size() == 0) {
	        	// If every ship fell outside the window, the strongest ship overall is used alone.
	        	ships.add(mostPowerfulShip);
	        }
	        
	        // Separate the very large ships
	        for (i =  ships.size() - 1; i >= 0; i--) {
	        	
	        	// Walking backwards means remove(i) shifts only indices already visited.
	        	temp = ships.get(i);
	        	
	        	if (temp.aiShipType == AIShipType.VERY_LARGE) {
	        		mVeryLargeShipsToUse.add(ships.remove(i));
	        	}
	        }
			// Generate a list of formations to use
	        mFormationsToUse.add(xmlParser.getFormationTemplate("line_dodge_attack"));
	        mFormationsToUse.add(xmlParser.getFormationTemplate("line_straight_attack"));
	        mFormationsToUse.add(xmlParser.getFormationTemplate("snake_formation"));
	        mFormationsToUse.add(xmlParser.getFormationTemplate("double_snake_formation"));
	        mFormationsToUse.add(xmlParser.getFormationTemplate("line_straight_homing_attack"));
	        mFormationsToUse.add(xmlParser.getFormationTemplate("sideway_attack"));
	        mFormationsToUse.add(xmlParser.getFormationTemplate("two_by_two_straight_attack"));
	        mFormationsToUse.add(xmlParser.getFormationTemplate("corner_attack"));
	        mFormationsToUse.add(xmlParser.getFormationTemplate("spiral"));	  
	        mFormationsToUse.add(xmlParser.getFormationTemplate("square"));
	        mFormationsToUse.add(xmlParser.getFormationTemplate("square_2"));
	        mFormationsToUse.add(xmlParser.getFormationTemplate("sidescroll"));
	        mFormationsToUse.add(xmlParser.getFormationTemplate("sideway_attack_move_back"));
	        mFormationsToUse.add(xmlParser.getFormationTemplate("vertical_loop"));
	        mFormationsToUse.add(xmlParser.getFormationTemplate("horizontal_loop"));
	        // These thresholds read datastore.DIFFICULTY, not the difficulty argument that the
	        // rest of the constructor uses.
	        if (datastore.DIFFICULTY > 100) {
	        mFormationsToUse.add(xmlParser.getFormationTemplate("far_down_loopback"));
	        }
	        if (datastore.DIFFICULTY > 120) {	
	        mFormationsToUse.add(xmlParser.getFormationTemplate("far_sideway_attack_move_back"));
	        }
	        mFormationsToUse.add(xmlParser.getFormationTemplate("side_figure_eight"));
	        mFormationsToUse.add(xmlParser.getFormationTemplate("move_and_pause"));
	        
	        if (datastore.DIFFICULTY > 200) {
	        mFormationsToUse.add(xmlParser.getFormationTemplate("line_straight_attack_fast_attack"));
	        }
	        // The large-form templates are added only when at least one very large ship passed the
	        // filter and was split out above.
	        if (mVeryLargeShipsToUse.size() > 0) {
	        	mFormationsToUse.add(xmlParser.getFormationTemplate("straight_largeform_attack"));
	        if (datastore.DIFFICULTY > 200) {
	        	mFormationsToUse.add(xmlParser.getFormationTemplate("straight_largeform_attack2"));
	        }
	        	mFormationsToUse.add(xmlParser.getFormationTemplate("corner_largeform_attack"));
	        	mFormationsToUse.add(xmlParser.getFormationTemplate("corner2_largeform_attack"));
	        	mFormationsToUse.add(xmlParser.getFormationTemplate("sides_float_back_largeform_attack"));
	        }
			
	        // Create a sort mechanism to sort them all
	        java.util.Comparator sorter = new java.util.Comparator(){
	    		@Override
	    		public int compare(final Object passedInA, final Object passedInB) {
	    			FormationTemplate templateA = (FormationTemplate) passedInA;
	    			FormationTemplate templateB = (FormationTemplate) passedInB;
	    			// A null entry compares equal to everything, so the sort does not dereference
	    			// it.
	    			if (templateB == null || templateA == null) {
	    				return 0;
	    			} else {
	    				// As with ships, differences under half a point round to 0 and tie,
	    				// keeping insertion order under the stable sort.
	    				return Math.round(templateA.DiffModifier - templateB.DiffModifier);
	    			}
	    	}};
	        
	        Collections.sort(mFormationsToUse, sorter);
	        
			// Midway boss tier comes from the difficulty; below 65 no branch matches and there is
			// no midway boss.
			if (difficulty >= 500) {							
				mHalfWayBossTemplate = new FormationLevelTemplate(xmlParser.getFormationTemplate("boss_simple_middle")
					, xmlParser.parseAIShipTemplate("ship_enemy_boss_1o"));
					
			} else if (difficulty >= 400) {							
					mHalfWayBossTemplate = new FormationLevelTemplate(xmlParser.getFormationTemplate("boss_simple_middle")
						, xmlParser.parseAIShipTemplate("ship_enemy_boss_1n"));
			} else if (difficulty >= 330) {							
				mHalfWayBossTemplate = new FormationLevelTemplate(xmlParser.getFormationTemplate("boss_simple_middle")
					, xmlParser.parseAIShipTemplate("ship_enemy_boss_1m"));
			} else if (difficulty >= 260) {							
				mHalfWayBossTemplate = new FormationLevelTemplate(xmlParser.getFormationTemplate("boss_simple_middle")
					, xmlParser.parseAIShipTemplate("ship_enemy_boss_1l"));
			} else if (difficulty >= 215) {							
			mHalfWayBossTemplate = new FormationLevelTemplate(xmlParser.getFormationTemplate("boss_simple_middle")
				, xmlParser.parseAIShipTemplate("ship_enemy_boss_1k"));
			} else if (difficulty >= 175) {							
				mHalfWayBossTemplate = new FormationLevelTemplate(xmlParser.getFormationTemplate("boss_simple_middle")
					, xmlParser.parseAIShipTemplate("ship_enemy_boss_1j"));
			} else if (difficulty >= 145) {
				mHalfWayBossTemplate = new FormationLevelTemplate(xmlParser.getFormationTemplate("boss_simple_middle")
					, xmlParser.parseAIShipTemplate("ship_enemy_boss_1i"));
			} else if (difficulty >= 115) {
				mHalfWayBossTemplate = new FormationLevelTemplate(xmlParser.getFormationTemplate("boss_simple_middle")
					, xmlParser.parseAIShipTemplate("ship_enemy_boss_1h"));
			} else if (difficulty >= 100) {
				mHalfWayBossTemplate = new FormationLevelTemplate(xmlParser.getFormationTemplate("boss_simple_middle")
					, xmlParser.parseAIShipTemplate("ship_enemy_boss_1f"));
					
			} else if (difficulty >= 85) {
				mHalfWayBossTemplate = new FormationLevelTemplate(xmlParser.getFormationTemplate("boss_simple_middle")
					, xmlParser.parseAIShipTemplate("ship_enemy_boss_1e"));
			} else if (difficulty >= 65) {
				mHalfWayBossTemplate = new FormationLevelTemplate(xmlParser.getFormationTemplate("boss_simple_middle")
					, xmlParser.parseAIShipTemplate("ship_enemy_boss_1b"));	
			}
			
			// With difficulty below 1 there is no end boss, so the step at mLevelLength yields
			// null.
			if (difficulty < 1) {
				mEndBossTemplate =  null;					
			} else {
				// Besides returning the boss formation, this call sets mEndBossDefTemplate for
				// some difficulties.
				FormationTemplate form = getBossFormationTemplate(datastore, xmlParser, difficulty);
				// Ship and formation both derive the boss type from spawnBossType(difficulty), so
				// they match.
				AIShipTemplate ship = generateBoss(datastore, xmlParser, difficulty);
				
				mEndBossTemplate = new FormationLevelTemplate(form, ship);
			}
		}
	}
	
	/**
	 * Becomes true once the counter reaches mLevelLength, which is when the next getNextFormation
	 * call would return the end boss, and stays true after that.
	 */
	public boolean getIsEndBoss() {
		return mNumGeneratedFormations >= mLevelLength;
	}
	/**
	 * Returns the defense group at most once, and only after the counter reaches mLevelLength;
	 * clearing the field makes every later call return null.
	 */
	public FormationLevelTemplate getBossDef() {
		FormationLevelTemplate template = null;
		if (mNumGeneratedFormations >= mLevelLength) {
			if (mEndBossDefTemplate != null) {				
				template = mEndBossDefTemplate;
				mEndBossDefTemplate = null;				
			}
		}
		return template;
	}
	
	private AIShipTemplate generateBoss(DataStore datastore
			, final XmlParser xmlParser, final int difficulty) {
		// The type depends only on difficulty, so each tier chain below gives a fixed ship per
		// difficulty. Example: difficulty 200 gives type 5 and, being at least 200,
		// ship_enemy_boss_5b.
		int type = spawnBossType(difficulty);
		// Type 5 occurs only above difficulty 164, so the final fallback in this chain covers 165
		// to 199.
		if (type == 5) {			
			if (difficulty >= 420) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_5g");	
			} else if (difficulty >= 380) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_5f");	
			} else if (difficulty >= 340) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_5e");	
			} else if (difficulty >= 300) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_5d");	
			} else if (difficulty >= 250) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_5c");	
			} else if (difficulty >= 200) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_5b");	
			} else {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_5a");	
			}
			
		} else if (type == 4) {			
			// Type 4 first occurs at difficulty 65, so the final fallback here covers 65 to 79.
			if (difficulty >= 420) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_4o");	
			} else if (difficulty >= 385) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_4n");	
			} else if (difficulty >= 350) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_4m");	
			} else if (difficulty >= 320) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_4l");	
			} else if (difficulty >= 290) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_4k");	
			} else if (difficulty >= 260) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_4j");	
			} else if (difficulty >= 230) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_4i");	
			} else if (difficulty >= 200) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_4h");	
			} else if (difficulty >= 175) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_4g");	
			} else if (difficulty >= 160) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_4f");	
			} else if (difficulty >= 135) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_4e");	
			} else if (difficulty >= 110) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_4d");	
			} else if (difficulty >= 95) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_4c");	
			} else if (difficulty >= 80) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_4b");	
			} else {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_4a");	
			}
			
		} else if (type == 3) {			
			if (difficulty >= 420) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_3p");	
			} else if (difficulty >= 385) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_3o");	
			} else if (difficulty >= 350) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_3n");	
			} else if (difficulty >= 320) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_3m");	
			} else if (difficulty >= 290) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_3l");	
			} else if (difficulty >= 260) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_3k");	
			} else if (difficulty >= 230) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_3j");	
			} else if (difficulty >= 200) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_3i");	
			} else if (difficulty >= 175) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_3h");	
			} else if (difficulty >= 160) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_3g");	
			} else if (difficulty >= 135) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_3f");	
			} else if (difficulty >= 110) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_3e");	
			} else if (difficulty >= 95) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_3d");	
			} else if (difficulty >= 80) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_3c");	
			} else if (difficulty >= 65) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_3b");	
			} else {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_3a");	
			}
			
		} else if (type == 2) {
			
			if (difficulty >= 440) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_2s");	
			} else if (difficulty >= 400) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_2r");	
			} else if (difficulty >= 360) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_2q");	
			} else if (difficulty >= 330) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_2p");	
			} else if (difficulty >= 300) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_2o");	
			} else if (difficulty >= 275) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_2n");	
			} else if (difficulty >= 250) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_2m");	
			} else if (difficulty >= 225) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_2l");	
			} else if (difficulty >= 200) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_2k");	
			} else if (difficulty >= 175) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_2j");	
			} else if (difficulty >= 150) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_2i");	
			} else if (difficulty >= 125) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_2h");	
			} else if (difficulty >= 105) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_2g");	
			} else if (difficulty >= 90) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_2f");	
			} else if (difficulty >= 75) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_2e");	
			} else if (difficulty >= 60) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_2d");	
			} else if (difficulty >= 45) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_2c");	
			} else if (difficulty >= 30) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_2b");	
			} else {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_2a");	
			}
			
		} else {
			// Type 1 is the only type up to difficulty 15; this chain steps every 10 points below
			// 100.
			if (difficulty >= 420) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1w");	
			} else if (difficulty >= 385) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1u");	
			} else if (difficulty >= 360) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1t");	
			} else if (difficulty >= 330) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1s");	
			} else if (difficulty >= 290) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1r");	
			} else if (difficulty >= 260) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1q");	
			} else if (difficulty >= 230) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1p");	
			} else if (difficulty >= 200) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1o");	
			} else if (difficulty >= 175) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1n");	
			} else if (difficulty >= 150) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1m");	
			} else if (difficulty >= 125) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1l");	
			} else if (difficulty >= 100) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1k");	
			} else if (difficulty >= 90) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1j");	
			} else if (difficulty >= 80) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1i");	
			} else if (difficulty >= 70) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1h");	
			} else if (difficulty >= 60) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1g");	
			} else if (difficulty >= 50) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1f");	
			} else if (difficulty >= 40) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1e");	
			} else if (difficulty >= 30) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1d");	
			} else if (difficulty >= 20) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1c");	
			} else if (difficulty >= 10) {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1b");	
			} else {
				return xmlParser.parseAIShipTemplate("ship_enemy_boss_1a");	
			}
		}	
	}
	
	/**
	 * The type comes from difficulty modulo a divisor chosen by band, with no random source.
	 * Examples: 200 % 5 = 0 gives 5, 100 % 4 = 0 gives 2, 55 % 9 = 1 gives 2, 20 is even and gives
	 * 2, and 15 or below always gives 1.
	 */
	private int spawnBossType(final int difficulty) {
		if (difficulty > 164) {
			// As difficulty rises by one, the types rotate through 5, 2, 4, 3 and 1.
			int randVal = difficulty % 5;
			if (randVal == 4) {
				return 1;
			} else if (randVal == 3) {
				return 3;
			} else if (randVal == 2) {
				return 4;
			} else if (randVal == 1) {
				return 2;
			}
			return 5;
			
		} else if (difficulty > 64) {
			// Band 65 to 164: remainders 0, 1, 2 and 3 map to 2, 4, 3 and 1, so type 5 cannot
			// occur here.
			int randVal = difficulty % 4;
			if (randVal == 3) {
				return 1;
			} else if (randVal == 2) {
				return 3;
			} else if (randVal == 1) {
				return 4;
			}
			return 2;
			
		} else if (difficulty > 50) {
			// Band 51 to 64: remainders 0, 4 and 6 give 3; remainders 1, 3 and 8 give 2; the rest
			// give 1.
			int randVal = difficulty % 9;
			if (randVal == 0) {
				return 3;
			} else if (randVal == 4) {
				return 3;
			} else if (randVal == 6) {
				return 3;
			} else if (randVal == 1) {
				return 2;
			} else if (randVal == 3) {
				return 2;
			} else if (randVal == 8) {
				return 2;
			} else {
				return 1;
			}
		} else if (difficulty > 15) {
			
			// Band 16 to 50 alternates, with even difficulties giving 2 and odd ones 1.
			if (difficulty % 2 == 0) {
				return 2;
				
			} else {				
				return 1;
			}
			
		} else {			
			return 1;
		}
	}
	/**
	 * Picks the boss formation depending on the difficulty
	 * @param datastore
	 * @param xmlParser
	 * @param difficulty
	 * @return The formation template the end boss spawns with
	 */
	private FormationTemplate generateBossFormationTemplate(final DataStore datastore
			,final XmlParser xmlParser ,final int difficulty) {
		
		// modNum is 1 or 2 unless difficulty % 3 == 1; those two cases use the near templates, and
		// the rest use far or varying-spawn ones. Example: difficulty 100 gives 102 % 3 = 0 and
		// type 2, so boss_be_far.
		final int modNum = (difficulty + 2) % 3;
		
		if (modNum == 2 || modNum == 1)  {
			
			// spawnBossType is recomputed for each test; it is deterministic, so these branches
			// agree with the type generateBoss used.
			if (spawnBossType(difficulty) == 2) {
				if (difficulty >= 440) {
					return xmlParser.getFormationTemplate("boss_bk");	
				} else if (difficulty >= 360) {
					return xmlParser.getFormationTemplate("boss_bj");	
				} else if (difficulty >= 290) {
					return xmlParser.getFormationTemplate("boss_bi");	
				} else if (difficulty >= 220) {
					return xmlParser.getFormationTemplate("boss_bh");	
				} else if (difficulty >= 160) {
					return xmlParser.getFormationTemplate("boss_bg");	
				} else if (difficulty >= 115) {
					return xmlParser.getFormationTemplate("boss_bf");	
				} else if (difficulty >= 70) {
					return xmlParser.getFormationTemplate("boss_be");	
				} else if (difficulty >= 55) {
					return xmlParser.getFormationTemplate("boss_bd");	
				} else if (difficulty >= 40) {
					return xmlParser.getFormationTemplate("boss_bc");	
				} else if (difficulty >= 25) {
					return xmlParser.getFormationTemplate("boss_bb");	
				} else {
					return xmlParser.getFormationTemplate("boss_ba");	
				}
			} else if (spawnBossType(difficulty) == 5) {
				return xmlParser.getFormationTemplate("boss5_standard_formation");
				
			} else if (spawnBossType(difficulty) == 4) {
				return xmlParser.getFormationTemplate("boss_open_animation");
				
			} else {
				// Types 1 and 3 share this template.
				return xmlParser.getFormationTemplate("boss_simple");
			}
			
		} else {
		
		if (spawnBossType(difficulty) == 2) {
			if (difficulty >= 440) {
				return xmlParser.getFormationTemplate("boss_bk_far");	
			} else if (difficulty >= 360) {
				return xmlParser.getFormationTemplate("boss_bj_far");	
			} else if (difficulty >= 290) {
				return xmlParser.getFormationTemplate("boss_bi_far");	
			} else if (difficulty >= 220) {
				return xmlParser.getFormationTemplate("boss_bh_far");	
			} else if (difficulty >= 160) {
				return xmlParser.getFormationTemplate("boss_bg_far");	
			} else if (difficulty >= 115) {
				return xmlParser.getFormationTemplate("boss_bf_far");	
			} else if (difficulty >= 70) {
				return xmlParser.getFormationTemplate("boss_be_far");	
			} else if (difficulty >= 55) {
				return xmlParser.getFormationTemplate("boss_bd_far");	
			} else if (difficulty >= 40) {
				return xmlParser.getFormationTemplate("boss_bc_far");	
			} else if (difficulty >= 25) {
				return xmlParser.getFormationTemplate("boss_bb_far");	
			} else {
				return xmlParser.getFormationTemplate("boss_ba_far");	
			}
		} else if (spawnBossType(difficulty) == 5) {
		
			if (difficulty >= 410) {
				return xmlParser.getFormationTemplate("boss5_varying_spawn_f");	
			} else if (difficulty >= 360) {
				return xmlParser.getFormationTemplate("boss5_varying_spawn_e");	
			} else if (difficulty >= 310) {
				return xmlParser.getFormationTemplate("boss5_varying_spawn_d");	
			} else if (difficulty >= 260) {
				return xmlParser.getFormationTemplate("boss5_varying_spawn_c");	
			} else if (difficulty >= 210) {
				return xmlParser.getFormationTemplate("boss5_varying_spawn_b");	
			} else {
				return xmlParser.getFormationTemplate("boss5_varying_spawn_a");	
			}
				
		} else if (spawnBossType(difficulty) == 4) {
			
			if (difficulty >= 399) {
				return xmlParser.getFormationTemplate("boss4_varying_spawn_g");	
			} else if (difficulty >= 333) {
				return xmlParser.getFormationTemplate("boss4_varying_spawn_f");	
			} else if (difficulty >= 244) {
				return xmlParser.getFormationTemplate("boss4_varying_spawn_e");	
			} else if (difficulty >= 175) {
				return xmlParser.getFormationTemplate("boss4_varying_spawn_d");	
			} else if (difficulty >= 127) {
				return xmlParser.getFormationTemplate("boss4_varying_spawn_c");								
			} else if (difficulty >= 94) {
				return xmlParser.getFormationTemplate("boss4_varying_spawn_b");				
			} else {
				return xmlParser.getFormationTemplate("boss4_varying_spawn_a");
			}
				
		} else {
			
			// Types 1 and 3 share this chain. Below difficulty 65 it falls to the
			// boss_simple_spawn tiers, and below 11 to boss_simple.
			if (difficulty >= 399) {
				return xmlParser.getFormationTemplate("boss_varying_spawn_g");	
			} else if (difficulty >= 333) {
				return xmlParser.getFormationTemplate("boss_varying_spawn_f");	
			} else if (difficulty >= 244) {
				return xmlParser.getFormationTemplate("boss_varying_spawn_e");	
			} else if (difficulty >= 175) {
				return xmlParser.getFormationTemplate("boss_varying_spawn_d");	
			} else if (difficulty >= 127) {
				return xmlParser.getFormationTemplate("boss_varying_spawn_c");				
			} else if (difficulty >= 94) {
				return xmlParser.getFormationTemplate("boss_varying_spawn_b");
			} else if (difficulty >= 65) {
				return xmlParser.getFormationTemplate("boss_varying_spawn_a");					
			} else if (difficulty >= 47) {
				return xmlParser.getFormationTemplate("boss_simple_spawn_f");
			} else if (difficulty >= 39) {
				return xmlParser.getFormationTemplate("boss_simple_spawn_e");						
			} else if (difficulty >= 31) {
				return xmlParser.getFormationTemplate("boss_simple_spawn_d");						
			} else if (difficulty >= 26) {
				return xmlParser.getFormationTemplate("boss_simple_spawn_c");						
			} else if (difficulty >= 19) {
				return xmlParser.getFormationTemplate("boss_simple_spawn_b");						
			} else if (difficulty >= 11) {
				return xmlParser.getFormationTemplate("boss_simple_spawn_a");						
			} else {
				return xmlParser.getFormationTemplate("boss_simple");		
			}				
		}
	}
	}
	
	
	private FormationTemplate getBossFormationTemplate(final DataStore datastore
			, final XmlParser xmlParser,final int difficulty) {
		// difficulty % 3 == 0 gives modNum 2 and difficulty % 3 == 2 gives 1; these two cases also
		// set up a defense group, while difficulty % 3 == 1 gets none.
		final int modNum = (difficulty + 2) % 3;
		FormationTemplate template = null;
		if (modNum == 2) {
			// The defense animation is held here only to build mEndBossDefTemplate; the variable
			// is then overwritten with the boss formation.
			template = xmlParser.getFormationTemplate("boss_defense_animation_2");
			
			// Above difficulty 20, even difficulties defend with a tiered turret and odd ones with
			// a plain block. Example: difficulty 102 has modNum 2 and is even, so it gets
			// animation 2 with enemy_block_big_turret_1c.
			if (difficulty > 20 && difficulty % 2 == 0) {
				mEndBossDefTemplate = new FormationLevelTemplate(template
						, getBlockTurret(xmlParser, difficulty));	
			} else {
				mEndBossDefTemplate = new FormationLevelTemplate(template
						, xmlParser.parseAIShipTemplate("enemy_block"));	
			}
			template =  generateBossFormationTemplate(datastore, xmlParser, difficulty);			
			
		} else if (modNum == 1) {
			
			// Same rule as the branch above but with animation 1. For example, difficulty 104
			// gives 106 % 3 = 1, is even, and gets enemy_block_big_turret_1c.
			template = xmlParser.getFormationTemplate("boss_defense_animation_1");
			
			if (difficulty > 20 && difficulty % 2 == 0) {
				mEndBossDefTemplate = new FormationLevelTemplate(template
						, getBlockTurret(xmlParser, difficulty));	
			} else {
				mEndBossDefTemplate = new FormationLevelTemplate(template
						, xmlParser.parseAIShipTemplate("enemy_block"));
			}
			template =  generateBossFormationTemplate(datastore, xmlParser, difficulty);
			
		} else {
			
			template =  generateBossFormationTemplate(datastore, xmlParser, difficulty);				
		}
		
		// A null from the parser stops construction here with the difficulty in the message,
		// instead of leaving a null boss formation for later.
		if (template == null) {
			throw new RuntimeException("Unable to collect for formation template for difficulty" + difficulty);
		}		
		
		return template;
	}
	
	/**
	 * Each bound is an exclusive upper limit: 49 gives 1a, 50 gives 1b, and 475 or more gives 1g.
	 */
	private AIShipTemplate getBlockTurret(XmlParser xmlParser, int difficulty) {
		if (difficulty < 50) {				
			return xmlParser.parseAIShipTemplate("enemy_block_big_turret_1a");
			
		} else if (difficulty < 100) {
			return xmlParser.parseAIShipTemplate("enemy_block_big_turret_1b");
			
		} else if (difficulty < 175) {
			return xmlParser.parseAIShipTemplate("enemy_block_big_turret_1c");
			
		} else if (difficulty < 250) {
			return xmlParser.parseAIShipTemplate("enemy_block_big_turret_1d");
			
		} else if (difficulty < 333) {
			return xmlParser.parseAIShipTemplate("enemy_block_big_turret_1e");
			
		} else if (difficulty < 475) {
			return xmlParser.parseAIShipTemplate("enemy_block_big_turret_1f");
			
		} else {
			return xmlParser.parseAIShipTemplate("enemy_block_big_turret_1g");
		}
	}

	/**
	 * @return A formation level template or null if there is none
	 */
	public FormationLevelTemplate getNextFormation() {
		
		FormationLevelTemplate template = null;
		
			// The midway slot is mLevelLength / 3 in integer maths, so a length of 16 puts it at
			// step 5. It uses up a step and is cleared so it is served only once.
			if (mHalfWayBossTemplate != null 
					&& mNumGeneratedFormations == mLevelLength / 3) {				
				mNumGeneratedFormations++;
				template = mHalfWayBossTemplate;
				mHalfWayBossTemplate = null;

			} else if (mNumGeneratedFormations == mLevelLength) {					
				// The counter moves past mLevelLength here, so this branch fires once; a null end
				// boss still uses up the step.
				mNumGeneratedFormations++;
				template = mEndBossTemplate;
			
			} else if (mNumGeneratedFormations > mLevelLength) {
				// Do nothing (finished spawning everything - all that's left are
				// stray enemies

			} else {

				FormationTemplate formationTemplate  = null;
				// Works on a copy so the pool itself keeps every template.
				ArrayList<FormationTemplate> availableFormations = (ArrayList) mFormationsToUse.clone();
				ArrayList<Formation> dsActiveFormations = mDatastore.ActiveFormations;
				
				final int size = dsActiveFormations.size();
				for (int index = 0; index < size; index++) {
					// remove(Object) drops one matching entry for each active formation, so
					// templates already on screen are avoided.
					availableFormations.remove(
							dsActiveFormations.get(index).FormationTemplate
							);
				}
				
				Random rand = mDatastore.Random;
				
				if (availableFormations.size() <= 0) {
					// When every template is in use, any template may repeat.
					formationTemplate = mFormationsToUse.get(rand.nextInt(mFormationsToUse.size()));
				
				} else {
					formationTemplate = availableFormations.get(rand.nextInt(availableFormations.size()));
				}				
				
			// Progress from 0 toward 1. This branch needs the counter to be below mLevelLength, so
			// the divisor is above zero.
			float percentage = (float) mNumGeneratedFormations / mLevelLength;
			// Pick stronger ships as the level progresses, with some random spread
			if (formationTemplate.Type == FormationType.STANDARD) {

				// The counter advances only for the two handled types.
				mNumGeneratedFormations++;
				
				final int size2 = mShipsToUse.size();
					// The index centres on the progress fraction, with Gaussian spread of a
					// quarter of the list size. Example: size 10 at progress 0.5 with a draw of
					// 0.4 gives round(10 * 0.6) = 6, which is then clamped to the list bounds.
					int index = (int) Math.round(size2 * (percentage 
							+ (rand.nextGaussian() * QUARTER)));

					if (index >= size2) {
						index = size2 - 1;
					} else if (index < 0) {
						index = 0;						
					}
				template = new FormationLevelTemplate(formationTemplate
						, mShipsToUse.get(index));

			} else if (formationTemplate.Type == FormationType.VERY_LARGE) {
				
				mNumGeneratedFormations++;
				
				final int size2 = mVeryLargeShipsToUse.size();
					// Same pick as above, made over the very large list in its own order.
					int index = (int) Math.round(size2 * (percentage 
							+ (rand.nextGaussian() * QUARTER)));

					if (index >= size2) {
						index = size2 - 1;
					} else if (index < 0) {
						index = 0;						
					}
				template = new FormationLevelTemplate(formationTemplate
						, mVeryLargeShipsToUse.get(index));
				
			} else {
				
				// Any other template type stops generation with an exception, and the counter is
				// not advanced.
				throw new RuntimeException("Unexpected formation type in the available formation list (" + formationTemplate.Type.toString() + ")");
			}		
		}
			
		return template;
	}

	/**
	 * @param xmlParser Gets data based on this
	 */
	private void shopPreview(final XmlParser xmlParser) {
		
		// A length of 0 means the counter already equals the length, so the first getNextFormation
		// call returns this boss and every later call returns null.
		mLevelLength = 0;
		mEndBossTemplate = new FormationLevelTemplate(xmlParser.getFormationTemplate("boss_simple_middle")
			, xmlParser.parseAIShipTemplate("ship_enemy_preview_boss_1"));
	}
}
