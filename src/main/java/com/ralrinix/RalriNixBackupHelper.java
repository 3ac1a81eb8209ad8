/*
 * Registers the app database file and the "spacesettings" preferences, the same name the wallpaper
 * uses, with Android backup. FileBackupHelper resolves file names against getFilesDir, so the
 * override points that at the database directory.
 */
package com.ralrinix;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import java.io.File;

public class RalriNixBackupHelper extends BackupAgentHelper {
    private static final String DB_NAME = "RalriNixCache.db";


    static final String PREFS_BACKUP_KEY = "prefs";

    @Override
    public void onCreate() {

        FileBackupHelper dbs = new FileBackupHelper(this, DB_NAME);
        addHelper(DB_NAME, dbs);

        // for shared prefs
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, "spacesettings");
        addHelper(PREFS_BACKUP_KEY, helper);
    }

    @Override
    public File getFilesDir() {
        File path = getDatabasePath(DB_NAME);
        return path.getParentFile();
    }

}
