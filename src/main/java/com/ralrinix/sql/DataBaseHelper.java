/*
 * Stores a player's profile, ship and AI designs, cached levels and last score in one SQLite file,
 * behind a single lazily built instance. The first getInstance call opens the database through the
 * nested OpenHelper, which builds the five tables on a fresh install or upgrades an older file
 * step by step. The handle is then kept in a static field that every method uses. Single-value
 * reads run a prepared statement and throw SQLiteDoneException when the user has no row; some
 * cache the compiled statement in a field and rebind it on each call, while the skill getters
 * compile and close one per call. Blob and list reads use cursors and return null or an empty list
 * instead, and insertCachedLevel also folds a level's credits into the user's credits and
 * experience.
 */
package com.ralrinix.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.ralrinix.Misc;
import com.ralrinix.pilotinfo.PilotSkills;
import com.ralrinix.shipeditor.Inventory;
import com.ralrinix.xml.XmlParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers reach this class only through getInstance, since the constructor is private.
 */
public class DataBaseHelper {

    private static final String AI_TABLE_NAME = "AIScripts";

    private static final String USER_TABLE_NAME = "UserData";

    private static final String SHIPS_TABLE_NAME = "ShipsDesigns";

    private static final String LAST_SCORE_TABLE_NAME = "LastScore";
    
    /**
     * Ends just after the user placeholder. getAIDesign appends the slot condition, so the
     * trailing space is what separates "?" from "and".
     */
    protected static final String SELECT_AI = "SELECT aiDesign FROM " + AI_TABLE_NAME + " WHERE user = ? ";
    
    public static final String DATABASE_NAME = "RalriNixCache.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
     * Fresh installs run only onCreate, so each schema change needs both an onCreate change and a
     * matching oldVersion step in onUpgrade.
     */
    private static final int DATABASE_VERSION = 73;
    
    private static final String LEVEL_TABLE_NAME = "CachedLevels";
    /**
     * seed alone is the primary key, so the table holds one row per seed across all users; user is
     * not part of the key.
     */
    protected static final String CREATE_LEVEL_TABLE =
            "CREATE TABLE IF NOT EXISTS " + LEVEL_TABLE_NAME +
            " (user TEXT, seed LONG PRIMARY KEY, playership BLOB, score LONG, credits LONG)";
    
    protected static final String SELECT_ALL_USERS = "SELECT user from " + USER_TABLE_NAME;
    
    protected static final String INSERTLEVEL = "INSERT into " + LEVEL_TABLE_NAME + " (user, seed, playership, score, credits) values (?, ?, ?, ?, ?)";
        
    /**
     * Ends with "user = " and no placeholder; selectInventory appends "?" and binds the user.
     * SELECT_SHIP and SELECT_LAST_SCORE follow the same pattern.
     */
    protected static final String SELECT_INVENTORY = "SELECT inventory FROM " + USER_TABLE_NAME + " WHERE user = ";
    protected static final String SELECT_CREDITS = "SELECT credits FROM " + USER_TABLE_NAME + " WHERE user = ? ";
    protected static final String SELECT_PILOT = "SELECT pilotname from " + USER_TABLE_NAME + " where user = ? ";
    protected static final String SELECT_SLOT = "SELECT shipwallpaperslot from " + USER_TABLE_NAME + " where user = ? ";
    protected static final String SELECT_NUM_SLOTS = "SELECT shipslots FROM " + USER_TABLE_NAME + " WHERE user = ? ";
    protected static final String SELECT_EXPERIENCE = "SELECT experience FROM " + USER_TABLE_NAME + " WHERE user = ? ";
    protected static final String SELECT_CURRENT_LEVEL = "SELECT SkillLevel FROM " + USER_TABLE_NAME + " WHERE user = ? ";
    protected static final String SELECT_NEXT_LEVEL_XP = "SELECT SkillNextLevelXp FROM " + USER_TABLE_NAME + " WHERE user = ? ";
    protected static final String SELECT_SKILLPOINTS = "SELECT SkillPoints FROM " + USER_TABLE_NAME + " WHERE user = ? ";
    protected static final String SELECT_SKILLPOWER = "SELECT SkillPower FROM " + USER_TABLE_NAME + " WHERE user = ? ";
    protected static final String SELECT_SKILLARMOUR = "SELECT SkillArmour FROM " + USER_TABLE_NAME + " WHERE user = ? ";
    protected static final String SELECT_SKILLSHIELDCAP = "SELECT SkillShieldCap FROM " + USER_TABLE_NAME + " WHERE user = ? ";
    protected static final String SELECT_SKILLSHIELDREGEN = "SELECT SkillShieldRegen FROM " + USER_TABLE_NAME + " WHERE user = ? ";
    protected static final String SELECT_SKILLRAM = "SELECT SkillRam FROM " + USER_TABLE_NAME + " WHERE user = ? ";
    protected static final String SELECT_SKILLSPEED = "SELECT SkillSpeed FROM " + USER_TABLE_NAME + " WHERE user = ? ";
    protected static final String SELECT_SKILLLUCK = "SELECT SkillLuck FROM " + USER_TABLE_NAME + " WHERE user = ? ";
    protected static final String SELECT_SKILLSPECIAL = "SELECT SkillSpecial FROM " + USER_TABLE_NAME + " WHERE user = ? ";

    protected static final String SELECT_SKILLEXPBOOST = "SELECT SkillExpBoost FROM " + USER_TABLE_NAME + " WHERE user = ? ";
    protected static final String UPDATE_SKILLS = SELECT_SKILLEXPBOOST;

    /**
     * Run both by onCreate and by the version-73 upgrade step; IF NOT EXISTS makes a second run
     * change nothing.
     */
    protected static final String CREATE_LAST_SCORE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + LAST_SCORE_TABLE_NAME +
            " (user TEXT, lastScore BLOB)";


    /**
     * The composite key (user, shipSlotNum) lets UPSERT_SHIP replace the design already in a slot
     * instead of adding a second row for it.
     */
    protected static final String CREATE_SHIP_TABLE =
    		"CREATE TABLE IF NOT EXISTS " + SHIPS_TABLE_NAME + 
    				" (user TEXT, shipSlotNum LONG, shipDesign BLOB, PRIMARY KEY(user, shipSlotNum))";
    
    protected static final String UPSERT_SHIP = "INSERT OR REPLACE INTO " + SHIPS_TABLE_NAME + 
    		" (user, shipSlotNum, shipDesign) values (?, ?, ?)";
    
    protected static final String SELECT_SHIP = "SELECT shipDesign FROM " + SHIPS_TABLE_NAME + " WHERE user = ";


    protected static final String UPSERT_LAST_SCORE = "INSERT OR REPLACE INTO " + LAST_SCORE_TABLE_NAME +
            " (user, lastScore) values (?, ?)";

    protected static final String SELECT_LAST_SCORE = "SELECT lastScore FROM " + LAST_SCORE_TABLE_NAME + " WHERE user = ";

    
    protected static final String CREATE_AI_TABLE =
    		"CREATE TABLE IF NOT EXISTS " + AI_TABLE_NAME + 
    				" (user TEXT, aiSlotNum LONG, aiDesign BLOB, PRIMARY KEY (user, aiSlotNum))";
    
    /**
     * INSERT OR REPLACE on the (user, aiSlotNum) key, so saving to an occupied slot overwrites
     * that slot's design.
     */
    protected static final String UPSERTAI = "INSERT OR REPLACE INTO " + AI_TABLE_NAME + " (user, aiSlotNum, aiDesign) values (?, ?, ?)";


    /**
     * volatile makes a thread that sees a non-null INSTANCE also see the fully constructed object,
     * which the unlocked first check in getInstance depends on.
     */
    private static volatile DataBaseHelper INSTANCE = null;

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass. The second null check inside the lock stops two threads that
     * both saw null from each building an instance.
     */
    public static final DataBaseHelper getInstance(Context context){
        if (INSTANCE == null)
        {
            synchronized (DataBaseHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DataBaseHelper(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Static and opened once. Every cached statement is compiled against this handle, so it must
     * stay open for them to be reused.
     */
    private static SQLiteDatabase db;


    /**
     * getWritableDatabase creates or upgrades the file before it returns, so every table exists
     * once the constructor ends. The helper itself is not kept, but the opened handle is.
     */
    private DataBaseHelper(Context context) {
        OpenHelper op = new OpenHelper(context);
        if (db == null)
        {
            db = op.getWritableDatabase();
        }
    }

    public SQLiteDatabase getDb()
    {
        return db;
    }
    /**
     * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is
     * below DATABASE_VERSION, both inside getWritableDatabase.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

    	Context cxt;
    	
        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            cxt = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(CREATE_LEVEL_TABLE);
                        
            // user is the primary key here. The skill columns added to older files in onUpgrade
            // are listed here too, so both paths end with the same columns.
            db.execSQL("CREATE TABLE IF NOT EXISTS " +
                    USER_TABLE_NAME +
						" (user TEXT PRIMARY KEY, credits LONG, pilotname TEXT, experience LONG, masteries BLOB, shipslots LONG, shipwallpaperslot LONG, " +
								"inventory BLOB, SkillLevel LONG, SkillNextLevelXp LONG, SkillPoints LONG, SkillPower LONG, SkillArmour LONG, " +
								"SkillShieldCap LONG, SkillShieldRegen LONG, SkillRam LONG, SkillSpeed LONG, SkillLuck LONG, SkillSpecial LONG, SkillExpBoost LONG)");

            db.execSQL(CREATE_AI_TABLE);
            
            db.execSQL(CREATE_SHIP_TABLE);

            db.execSQL(CREATE_LAST_SCORE_TABLE);
        }

		/**
		 * The steps are separate ifs rather than else-ifs, so an old file runs every step above
		 * its version in turn. A file at version 65 gets the slot change, then the skill columns,
		 * then the skill reset, then the last-score table. The order matters, because the step for
		 * 70 writes columns that the step for 67 adds.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			ContentValues args = new ContentValues();
			
			// Touches only the row for this fixed user name; any other user rows keep their
			// shipslots value.
			if (oldVersion < 66)
			{
				final String user = "Scourge User";

				// The where clause is built as text with the name inlined, so update is called
				// with no bind arguments.
				String userargs = " user=\"" + user + "\"";

				args.clear();

				args.put("shipslots", 2);
			
				db.update(USER_TABLE_NAME, args, userargs, null);

			}
			
			if (oldVersion < 67)
			{
				// SQLite's ALTER TABLE ADD COLUMN adds one column per statement, hence twelve
				// separate statements. Rows that already exist get NULL in each new column.
				StringBuilder sb = new StringBuilder();
				
				sb.append("ALTER TABLE ");
				sb.append(USER_TABLE_NAME);
				sb.append(" ADD COLUMN ");
				
				sb.append("\"SkillLevel\"");
				sb.append(" LONG");
				
				db.execSQL(sb.toString());
				
				// Empties the builder so the next statement does not carry the previous
				// statement's text.
				sb.setLength(0);

				sb.append("ALTER TABLE ");
				sb.append(USER_TABLE_NAME);
				sb.append(" ADD COLUMN ");
				
				sb.append("\"SkillNextLevelXp\"");
				sb.append(" LONG");
				
				db.execSQL(sb.toString());
				
				sb.setLength(0);
				
				sb.append("ALTER TABLE ");
				sb.append(USER_TABLE_NAME);
				sb.append(" ADD COLUMN ");
				
				sb.append("\"SkillPoints\"");
				sb.append(" LONG");
				
				db.execSQL(sb.toString());
				
				sb.setLength(0);
				
				sb.append("ALTER TABLE ");
				sb.append(USER_TABLE_NAME);
				sb.append(" ADD COLUMN ");
				
				sb.append("\"SkillPower\"");
				sb.append(" LONG");
				
				db.execSQL(sb.toString());
				
				sb.setLength(0);

				sb.append("ALTER TABLE ");
				sb.append(USER_TABLE_NAME);
				sb.append(" ADD COLUMN ");
				
				sb.append("\"SkillArmour\"");
				sb.append(" LONG");
				
				db.execSQL(sb.toString());
				
				sb.setLength(0);
				
				sb.append("ALTER TABLE ");
				sb.append(USER_TABLE_NAME);
				sb.append(" ADD COLUMN ");
				
				sb.append("\"SkillShieldCap\"");
				sb.append(" LONG");
				
				db.execSQL(sb.toString());
				
				sb.setLength(0);
				
				sb.append("ALTER TABLE ");
				sb.append(USER_TABLE_NAME);
				sb.append(" ADD COLUMN ");
				
				sb.append("\"SkillShieldRegen\"");
				sb.append(" LONG");
				
				db.execSQL(sb.toString());
				
				sb.setLength(0);
				
				sb.append("ALTER TABLE ");
				sb.append(USER_TABLE_NAME);
				sb.append(" ADD COLUMN ");
				
				sb.append("\"SkillRam\"");
				sb.append(" LONG");
				
				db.execSQL(sb.toString());
				
				sb.setLength(0);
	
				sb.append("ALTER TABLE ");
				sb.append(USER_TABLE_NAME);
				sb.append(" ADD COLUMN ");
				
				sb.append("\"SkillSpeed\"");
				sb.append(" LONG");
				
				db.execSQL(sb.toString());
				
				sb.setLength(0);
				
				sb.append("ALTER TABLE ");
				sb.append(USER_TABLE_NAME);
				sb.append(" ADD COLUMN ");
				
				sb.append("\"SkillLuck\"");
				sb.append(" LONG");
				
				db.execSQL(sb.toString());
				
				sb.setLength(0);

				sb.append("ALTER TABLE ");
				sb.append(USER_TABLE_NAME);
				sb.append(" ADD COLUMN ");
				
				sb.append("\"SkillSpecial\"");
				sb.append(" LONG");
				
				db.execSQL(sb.toString());
				
				sb.setLength(0);
				
				sb.append("ALTER TABLE ");
				sb.append(USER_TABLE_NAME);
				sb.append(" ADD COLUMN ");
				
				sb.append("\"SkillExpBoost\"");
				sb.append(" LONG");
				
				db.execSQL(sb.toString());

			}
			
			// simpleQueryForLong throws SQLiteDoneException when the "Scourge User" row is
			// missing; it is caught, so the rest of the upgrade still runs.
			if (oldVersion < 70)
			{
				final String user = "Scourge User";
				
				SQLiteStatement selectLevel = db.compileStatement(SELECT_CURRENT_LEVEL);
				selectLevel.clearBindings();

				selectLevel.bindString(1, user);
				long currlevel;
				try {
					currlevel = selectLevel.simpleQueryForLong();
				} catch (SQLiteDoneException e) {
					// Without that row there is nothing to refund, and the update below
					// changes no row.
					currlevel = 1;
				}
				
				
				ContentValues skills = new ContentValues();
				// Refunds the points: every skill goes back to 0 and the user receives level minus
				// one points. For example, level 5 gives 4 points. With no row, currlevel is 1 and
				// the value written is 0.
				skills.put("SkillPoints", currlevel-1);
				skills.put("SkillPower", 0);
				skills.put("SkillArmour", 0);
				skills.put("SkillShieldCap", 0);
				skills.put("SkillShieldRegen", 0);
				skills.put("SkillRam", 0);
				skills.put("SkillSpeed", 0);
				skills.put("SkillLuck", 0);
				skills.put("SkillSpecial", 0);
				skills.put("SkillExpBoost", 0);
				
				String userargs = " user=\"" + user + "\"";

				db.update(USER_TABLE_NAME, skills, userargs, null);
				
			}

			if (oldVersion < 73)
			{
				// Files from before version 73 lack this table; IF NOT EXISTS keeps the step
				// harmless if it is already there.
				db.execSQL(CREATE_LAST_SCORE_TABLE);
			}

		
		}
        
    }

    /**
     * Compiled on the first insertNewUser call and reused afterwards.
     */
    private SQLiteStatement insertNewUserStmt;
    
    /**
     * Creates the user row with starting values, then stores the default ship design in slot 0.
     * xmlParse must be able to load "ship_player_default".
     */
    public void insertNewUser(String user, String pilotname, XmlParser xmlParse)
    {
    	if (insertNewUserStmt == null)
    	{
    		insertNewUserStmt = db.compileStatement("INSERT into " + USER_TABLE_NAME +" (user, credits, pilotname, experience, masteries, shipslots, shipwallpaperslot, " +
    				"inventory, SkillLevel, SkillNextLevelXp, SkillPoints, SkillPower, SkillArmour, SkillShieldCap, SkillShieldRegen, " +
    				"SkillRam, SkillSpeed, SkillLuck, SkillSpecial, SkillExpBoost) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
    	}

    	// Drops the values bound by the previous call before the new ones are bound.
    	insertNewUserStmt.clearBindings();
    	insertNewUserStmt.bindString(1, user);
    	insertNewUserStmt.bindLong(2, 0);
    	insertNewUserStmt.bindString(3, pilotname);
    	insertNewUserStmt.bindLong(4, 0);

    	// masteries starts as two zero bytes.
    	byte[] masteries = new byte[2];
    	insertNewUserStmt.bindBlob(5, masteries);
    	// The user starts with two ship slots and selected slot 0, the slot where the default ship
    	// is stored below.
    	insertNewUserStmt.bindLong(6, 2);
    	insertNewUserStmt.bindLong(7, 0);
    	
    	// Level 1, the next-level experience that PilotSkills gives for level 1, and zero skill
    	// points and skill values.
    	insertNewUserStmt.bindLong(9, 1);
    	insertNewUserStmt.bindLong(10, PilotSkills.getExpNextLevel(1L));
    	insertNewUserStmt.bindLong(11, 0);
    	insertNewUserStmt.bindLong(12, 0);
    	insertNewUserStmt.bindLong(13, 0);
    	insertNewUserStmt.bindLong(14, 0);
    	insertNewUserStmt.bindLong(15, 0);
    	insertNewUserStmt.bindLong(16, 0);
    	insertNewUserStmt.bindLong(17, 0);
    	insertNewUserStmt.bindLong(18, 0);
    	insertNewUserStmt.bindLong(19, 0);

    	Inventory blank = new Inventory();
    	
    	// Bound last, which is fine because the binding order does not matter as long as all
    	// values are bound before executeInsert.
    	insertNewUserStmt.bindBlob(8, Misc.SeraliseInventory(blank));
    	
        insertNewUserStmt.executeInsert();
        
        // Runs after the user row is inserted. The XML design is converted to an editor design,
        // serialised, and upserted to slot 0.
        byte[] shipDesign = Misc.SeraliseShipEditorDesign(
                xmlParse.loadShipDesignFromXml("ship_player_default").toShipEditorDesign());
        
        upsertShipDesign(user, 0, shipDesign);
        
    }

    public Inventory selectInventory(String user)
    {
    	// When the user has no row, data stays null and null is what is passed to
    	// Misc.DeseraliseInventory.
    	Cursor cur = db.rawQuery(SELECT_INVENTORY + "?", new String[] { String.valueOf(user) });
    	
    	byte[] data = null;
    	if (cur.moveToFirst())
    	{
    		data = cur.getBlob(0);
    	}
    	cur.close();
    	
    	return Misc.DeseraliseInventory(data);
    }
    
    /**
     * Serialises the whole inventory and overwrites the stored blob. If no row matches the user,
     * the update changes zero rows.
     */
    public void updateInventory(String user, Inventory inventory)
    {
    	ContentValues args = new ContentValues();
    	
    	byte[] data = Misc.SeraliseInventory(inventory);

        String userargs = " user = ?";


    	args.clear();
    	
    	args.put("inventory", data);
    	
    	db.update(USER_TABLE_NAME, args, userargs, new String[] { user });
    	
    }
    
    /**
     * Overwrites the stored credits with the given value rather than adding to it, and applies
     * none of the cap used in insertCachedLevel.
     */
    public void updateCredits(String user, long credits)
    {
    	ContentValues args = new ContentValues();
    	
    	args.put("credits", credits);
    	
        String userargs = " user = ?";

    	db.update(USER_TABLE_NAME, args, userargs, new String[] { user });
    	
    }

    private SQLiteStatement insertLevelStmt;

    /**
     * Records a played level, then adds its credits to the user's credits and experience. Returns
     * the user's new credit total. When the user row is missing, it creates one instead and
     * returns the level's credits.
     */
    public long insertCachedLevel(String user, long seed, byte[] playership, long score, long credits, boolean upgraded)
    {

    	if (insertLevelStmt == null)
    	{
    		insertLevelStmt = db.compileStatement(INSERTLEVEL);
    	}
    	
    	insertLevelStmt.clearBindings();
    	insertLevelStmt.bindString(1, user);
    	insertLevelStmt.bindLong(2, seed);
    	insertLevelStmt.bindBlob(3, playership);
    	insertLevelStmt.bindLong(4, score);
    	insertLevelStmt.bindLong(5, credits);
    	// The level row is written before the user's totals, so it is stored even when the user
    	// row turns out to be missing.
    	insertLevelStmt.executeInsert();
    	
    	long cred;

    	try {
    		// getCredits throws SQLiteDoneException when the user has no row, which moves control
    		// to the catch that creates one.
    		cred = getCredits(user);
    		cred += credits;
    		// Unless upgraded, the total is capped. For example, 99000 stored plus 5000 earned is
    		// 104000, which is stored as 100000.
    		if ((!upgraded) && (cred > 100000))
    		{
    			cred = 100000;
    		}
    		ContentValues args = new ContentValues();
    		args.put("credits", cred);

    		String userargs = " user = ?";

    		db.update(USER_TABLE_NAME, args, userargs, new String[] { user });


            // update experience
            long exp = getExperience(user);
            // Experience gains the level's full credits, not the capped amount. In the example
            // above it still rises by 5000.
            exp += credits;

            args.clear();
            args.put("experience", exp);
            db.update(USER_TABLE_NAME, args, userargs, new String[] { user });

    	} catch (SQLiteDoneException e) {
    		//user doesn't exist, insert
    		cred = credits;
    		// The new row sets only user, credits and shipslots; the other columns have no
    		// defaults, so they are NULL. No ship design is stored here, unlike in insertNewUser.
    		ContentValues args = new ContentValues();
    		args.put("credits", cred);
    		args.put("user", user);
    		args.put("shipslots", 2);

    		db.insert(USER_TABLE_NAME, null, args);
    	}


        return cred;
    }
    
    private SQLiteStatement upsertAiStmt = null;
    
    /**
     * The user and slot form the key, so writing an occupied slot replaces its design.
     */
    public void upsertAIDesign(String user, byte[] aiDesign, int aiSlotNum)
    {
    	if (upsertAiStmt == null)
    	{
    		upsertAiStmt = db.compileStatement(UPSERTAI);
    	}
    	
    	upsertAiStmt.clearBindings();
    	upsertAiStmt.bindString(1, user);
    	upsertAiStmt.bindLong(2, aiSlotNum);
    	upsertAiStmt.bindBlob(3, aiDesign);
    	
    	upsertAiStmt.executeInsert();
    }

    
    private SQLiteStatement selectCreditsStmt = null;
    
    /**
     * Throws SQLiteDoneException when the user has no row; insertCachedLevel uses this to detect a
     * missing user.
     */
    public long getCredits(String user) throws SQLiteDoneException
    {
    	if (selectCreditsStmt == null)
    	{
    		selectCreditsStmt = db.compileStatement(SELECT_CREDITS);
    	}
    	
    	selectCreditsStmt.clearBindings();

    	selectCreditsStmt.bindString(1, user);
    	
    	long rv = selectCreditsStmt.simpleQueryForLong();
		
		return rv;
    }
    
    private SQLiteStatement selectLevelStmt = null;
    
    /**
     * Reads SkillLevel; onUpgrade's step for version 70 runs the same query to work out the
     * refund.
     */
    public long getCurrentLevel(String user) throws SQLiteDoneException
    {
    	if (selectLevelStmt == null)
    	{
    		selectLevelStmt = db.compileStatement(SELECT_CURRENT_LEVEL);
    	}
    	
    	selectLevelStmt.clearBindings();

    	selectLevelStmt.bindString(1, user);
    	
    	long rv = selectLevelStmt.simpleQueryForLong();
		
		return rv;
    }


    private SQLiteStatement selectNextLevelXpStmt = null;
    
    /**
     * Reads the experience needed for the next level, as stored by insertNewUser, updateLevel or
     * updateSkillsAndLevel.
     */
    public long getNextLevelXp(String user) throws SQLiteDoneException
    {
    	if (selectNextLevelXpStmt == null)
    	{
    		selectNextLevelXpStmt = db.compileStatement(SELECT_NEXT_LEVEL_XP);
    	}
    	
    	selectNextLevelXpStmt.clearBindings();

    	selectNextLevelXpStmt.bindString(1, user);
    	
    	long rv = selectNextLevelXpStmt.simpleQueryForLong();
		
		return rv;
    }

    private SQLiteStatement selectNumSlotsStmt = null;
    
    public int getNumShipSlots(String user) throws SQLiteDoneException
    {
    	if (selectNumSlotsStmt == null)
    	{
    		selectNumSlotsStmt = db.compileStatement(SELECT_NUM_SLOTS);
    	}
    	
    	selectNumSlotsStmt.clearBindings();
    	selectNumSlotsStmt.bindString(1, user);

		// The stored value is read as a long and narrowed to int.
		int rv = (int) selectNumSlotsStmt.simpleQueryForLong();
		
		return rv;
		
    }
    
    /**
     * Returns every user name in the user table in query order; an empty table gives an empty
     * list.
     */
    public ArrayList<String> getUsers() throws SQLiteDoneException
    {
        Cursor cur = db.rawQuery(SELECT_ALL_USERS, null);
        ArrayList<String> data = new ArrayList<String>();
        while (cur.moveToNext())
        {
            data.add(cur.getString(0));
        }
        cur.close();
        return data;
    }

    private SQLiteStatement selectPilotStmt = null;
    
    /**
     * simpleQueryForString throws SQLiteDoneException when the user has no row.
     */
    public String getPilot(String user) throws SQLiteDoneException
    {
    	if (selectPilotStmt == null)
    	{
    		selectPilotStmt = db.compileStatement(SELECT_PILOT);
    	}
    	
    	selectPilotStmt.clearBindings();
    	selectPilotStmt.bindString(1, user);

		String rv = selectPilotStmt.simpleQueryForString();

		return rv;
    }
    
    /**
     * If no row matches the user, the update changes zero rows and the method returns normally.
     */
    public void updatePilot(String user, String pilot) throws SQLiteDoneException
    {
    	ContentValues args = new ContentValues();

        String userargs = " user = ?";


    	args.clear();

    	args.put("pilotname", pilot);

    	db.update(USER_TABLE_NAME, args, userargs, new String[] { user });


    }

    private SQLiteStatement selectSelectedSlotStmt = null;

    public int getSelectedSlot(String user) throws SQLiteDoneException
    {
    	if (selectSelectedSlotStmt == null)
    	{
    		selectSelectedSlotStmt = db.compileStatement(SELECT_SLOT);
    	}
    	
    	selectSelectedSlotStmt.clearBindings();
    	selectSelectedSlotStmt.bindString(1, user);

        // The stored value is read as a long and narrowed to int.
        return (int)selectSelectedSlotStmt.simpleQueryForLong();
    }

    /**
     * Writes the shipwallpaperslot column, the one getSelectedSlot reads; a missing user changes
     * zero rows.
     */
    public void updateSelectedSlot(String user, int slot) throws SQLiteDoneException
    {
        ContentValues args = new ContentValues();

        String userargs = " user = ?";


        args.clear();

        args.put("shipwallpaperslot", slot);

        db.update(USER_TABLE_NAME, args, userargs, new String[] { user });

    }

    private SQLiteStatement selectExperienceStmt = null;
    
    /**
     * insertCachedLevel calls this after updating credits to add the level's credits to
     * experience.
     */
    public long getExperience(String user) throws SQLiteDoneException
    {
    	if (selectExperienceStmt == null)
    	{
    		selectExperienceStmt = db.compileStatement(SELECT_EXPERIENCE);
    	}
    	
    	selectExperienceStmt.clearBindings();

    	selectExperienceStmt.bindString(1, user);
    	
    	long rv = selectExperienceStmt.simpleQueryForLong();
    	
    	return rv;
    	
    }


    /**
     * Clears only the cached levels; users, designs and scores stay.
     */
    public void deleteAll()
    {
        db.delete(LEVEL_TABLE_NAME, null, null);
    }

    /**
     * Returns every cached seed, highest first, read as strings. An empty table gives an empty
     * list.
     */
    public List<String> selectAllLevelData()
    {
        List<String> list = new ArrayList<String>();
        Cursor cursor = db.query(LEVEL_TABLE_NAME, new String[] { "seed" }, null, null, null, null,
            "seed desc");
        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns null when the user has nothing stored in that slot.
     */
    public byte[] getAIDesign(String user, int slotid)
    {
    	Cursor cur = db.rawQuery(SELECT_AI + "and aiSlotNum = ?",
    			new String[] { String.valueOf(user), String.valueOf(slotid) });
    	
    	byte[] data = null;
    	if (cur.moveToFirst())
    	{
    		data = cur.getBlob(0);
    	}
    	cur.close();
    	
    	return data;
    }
    
    
    private SQLiteStatement upsertShipStmt = null;
    
    /**
     * INSERT OR REPLACE on (user, shipSlotNum): insertNewUser uses it for slot 0, and any later
     * write to a slot overwrites that slot.
     */
    public void upsertShipDesign(String user, int slotId, byte[] shipDesign)
    {
       	if (upsertShipStmt == null)
    	{
    		upsertShipStmt = db.compileStatement(UPSERT_SHIP);
    	}
    	
    	upsertShipStmt.clearBindings();
    	upsertShipStmt.bindString(1, user);
    	upsertShipStmt.bindLong(2, slotId);
    	upsertShipStmt.bindBlob(3, shipDesign);
    	
    	upsertShipStmt.executeInsert();
	
    }
    
    public byte[] getShipDesign(String user, int slotid)
    {
    	// The slot is bound as text, yet it still matches the numeric slot column, because SQLite
    	// applies the column's numeric affinity to the value it is compared with.
    	Cursor cur = db.rawQuery(SELECT_SHIP + "? and shipSlotNum = ?",
    			new String[] { String.valueOf(user), String.valueOf(slotid) });
    	
    	byte[] data = null;
    	if (cur.moveToFirst())
    	{
    		data = cur.getBlob(0);
    	}
    	cur.close();
    	
    	return data;
    }


    private SQLiteStatement upsertLastScoreStmt = null;

    public void upsertLastScore(String user, byte[] score)
    {
        if (upsertLastScoreStmt == null)
        {
            upsertLastScoreStmt = db.compileStatement(UPSERT_LAST_SCORE);
        }

        upsertLastScoreStmt.clearBindings();
        upsertLastScoreStmt.bindString(1, user);
        upsertLastScoreStmt.bindBlob(2, score);

        // The table has no key on user, so the user's earlier row is removed first and the user
        // keeps one row.
        db.delete(LAST_SCORE_TABLE_NAME, "user = ?", new String[] { user });
        upsertLastScoreStmt.executeInsert();

    }

    /**
     * Returns null when no score is stored. upsertLastScore keeps one row for each user; the
     * last, newest one is read.
     */
    public byte[] getLastScore(String user)
    {
        Cursor cur = db.rawQuery(SELECT_LAST_SCORE + "?", new String[] { String.valueOf(user) });

        byte[] data = null;
        if (cur.moveToLast())
        {
            data = cur.getBlob(0);
        }
        cur.close();

        return data;
    }

    /**
     * A fresh statement is compiled on each call and closed after its query, so no bindings carry
     * over. Throws
     * SQLiteDoneException when the user has no row. The other skill getters below follow the same
     * rule.
     */
    public long getSkillPoints(String user) throws SQLiteDoneException
    {
    	SQLiteStatement selectStmt = db.compileStatement(SELECT_SKILLPOINTS);
    	
    	selectStmt.bindString(1, user);
    	
    	long rv;
    	try {
    		rv = selectStmt.simpleQueryForLong();
    	} finally {
    		selectStmt.close();
    	}
    	
    	return rv;
    	
    }

    
    public long getSkillPower(String user) throws SQLiteDoneException
    {
    	SQLiteStatement selectStmt = db.compileStatement(SELECT_SKILLPOWER);
    	
    	selectStmt.bindString(1, user);
    	
    	long rv;
    	try {
    		rv = selectStmt.simpleQueryForLong();
    	} finally {
    		selectStmt.close();
    	}
    	
    	return rv;
    	
    }
    
    public long getSkillArmour(String user) throws SQLiteDoneException
    {
    	SQLiteStatement selectStmt = db.compileStatement(SELECT_SKILLARMOUR);
    	
    	selectStmt.bindString(1, user);
    	
    	long rv;
    	try {
    		rv = selectStmt.simpleQueryForLong();
    	} finally {
    		selectStmt.close();
    	}
    	
    	return rv;
    	
    }
    
    public long getSkillShieldCap(String user) throws SQLiteDoneException
    {
    	SQLiteStatement selectStmt = db.compileStatement(SELECT_SKILLSHIELDCAP);
    	
    	selectStmt.bindString(1, user);
    	
    	long rv;
    	try {
    		rv = selectStmt.simpleQueryForLong();
    	} finally {
    		selectStmt.close();
    	}
    	
    	return rv;
    	
    }
    
    public long getSkillShieldRegen(String user) throws SQLiteDoneException
    {
    	SQLiteStatement selectStmt = db.compileStatement(SELECT_SKILLSHIELDREGEN);
    	
    	selectStmt.bindString(1, user);
    	
    	long rv;
    	try {
    		rv = selectStmt.simpleQueryForLong();
    	} finally {
    		selectStmt.close();
    	}
    	
    	return rv;
    }
    
    public long getSkillRam(String user) throws SQLiteDoneException
    {
    	SQLiteStatement selectStmt = db.compileStatement(SELECT_SKILLRAM);
    	
    	selectStmt.bindString(1, user);
    	
    	long rv;
    	try {
    		rv = selectStmt.simpleQueryForLong();
    	} finally {
    		selectStmt.close();
    	}
    	
    	return rv;
    }
    
    public long getSkillSpeed(String user)throws SQLiteDoneException
    {
    	SQLiteStatement selectStmt = db.compileStatement(SELECT_SKILLSPEED);
    	
    	selectStmt.bindString(1, user);
    	
    	long rv;
    	try {
    		rv = selectStmt.simpleQueryForLong();
    	} finally {
    		selectStmt.close();
    	}
    	
    	return rv;
    }
    
    public long getSkillLuck(String user) throws SQLiteDoneException
    {
    	SQLiteStatement selectStmt = db.compileStatement(SELECT_SKILLLUCK);
    	
    	selectStmt.bindString(1, user);
    	
    	long rv;
    	try {
    		rv = selectStmt.simpleQueryForLong();
    	} finally {
    		selectStmt.close();
    	}
    	
    	return rv;
    }
    
    public long getSkillSpecial(String user) throws SQLiteDoneException
    {
    	SQLiteStatement selectStmt = db.compileStatement(SELECT_SKILLSPECIAL);
    	
    	selectStmt.bindString(1, user);
    	
    	long rv;
    	try {
    		rv = selectStmt.simpleQueryForLong();
    	} finally {
    		selectStmt.close();
    	}
    	
    	return rv;
    	
    }
    
    public long getSkillExpBoost(String user) throws SQLiteDoneException
    {
    	SQLiteStatement selectStmt = db.compileStatement(SELECT_SKILLEXPBOOST);
    	
    	selectStmt.bindString(1, user);
    	
    	long rv;
    	try {
    		rv = selectStmt.simpleQueryForLong();
    	} finally {
    		selectStmt.close();
    	}
    	
    	return rv;
    }
    
    /**
     * Writes level, experience and all skill values in one update, so the caller passes the final
     * values; nothing is added to what is stored. A missing user changes zero rows.
     */
    public void updateSkillsAndLevel(String user, long newLevel, long newExp, long nextLevelExp, long skillPoints, long skillPower, long skillArmour, long skillShieldCap,
    		long skillShieldRegen, long skillRam, long skillSpeed, long skillLuck, long skillSpecial, long skillExpBoost) throws SQLiteDoneException
    {
    	ContentValues args = new ContentValues();

		args.put("SkillLevel", newLevel);
		args.put("SkillNextLevelXp", nextLevelExp);
		args.put("experience", newExp);
		args.put("SkillPoints", skillPoints);
		args.put("SkillPower", skillPower);
		args.put("SkillArmour", skillArmour);
		args.put("SkillShieldCap", skillShieldCap);
		args.put("SkillShieldRegen", skillShieldRegen);
		args.put("SkillRam", skillRam);
		args.put("SkillSpeed", skillSpeed);
		args.put("SkillLuck", skillLuck);
		args.put("SkillSpecial", skillSpecial);
		args.put("SkillExpBoost", skillExpBoost);
		
        String userargs = " user = ?";
		
		db.update(USER_TABLE_NAME, args, userargs, new String[] { user });
		
    
    }
    
    /**
     * Writes only level, next-level experience and experience; the skill columns keep their
     * values.
     */
    public void updateLevel(String user, long newLevel, long newExp, long nextLevelExp) throws SQLiteDoneException
    {
    	ContentValues args = new ContentValues();

		args.put("SkillLevel", newLevel);
		args.put("SkillNextLevelXp", nextLevelExp);
		args.put("experience", newExp);
		
        String userargs = " user = ?";
		
		db.update(USER_TABLE_NAME, args, userargs, new String[] { user });
		
    
    }
}
