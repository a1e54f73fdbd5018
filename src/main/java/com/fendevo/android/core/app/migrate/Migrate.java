/*
 * Runs one-time data migrations according to the "migration.version" number kept in
 * SecurePreferences. execute reads the stored number and runs each step whose number is higher, in
 * ascending order. Every step wipes all preferences and deletes each database whose name starts
 * with "DB_"; step 1 also cleans attachments. Each step writes its own number only after clearing
 * the preferences, so the clear does not erase it. For example, a stored 0 runs steps 1 and 2 and
 * ends at 2, a stored 1 runs only step 2, and a stored 2 runs nothing.
 */
package com.fendevo.android.core.app.migrate;

import android.content.Context;

import com.welvodex.android.cdac.secure.SecurePreferences;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.attachment.AttachmentController;

public class Migrate {
    private static final String TAG = "Migrate";

    private static final String DB_PREFIX = "DB_";

    /**
     * Highest migration step; execute does nothing once the stored version reaches this number.
     */
    private static final int VERSION = 2;

    public Migrate() {
    }

    public void execute(Context c) {
        final SecurePreferences prefs = new SecurePreferences(LibraryApp.getCurrent());
        // A missing value reads as 0, so a fresh install runs every step.
        final int migrateVersion = prefs.getInt("migration.version", 0);
        if(migrateVersion < VERSION) {
            DLog.d(TAG, "Migrate.execute() Migrate from " + migrateVersion);

            // Separate ifs rather than else-if, so one call can run several steps in a row.
            if(migrateVersion<1) {
                executeMigrate1(c);
            }

            if(migrateVersion<2) {
                executeMigrate2(c);
            }

            DLog.d(TAG, "Migrate.execute() Migration complete");
        }
    }

    public void executeMigrate1(Context c) {
        //cleanup all preferences
        SecurePreferences prefs = new SecurePreferences(LibraryApp.getCurrent());
        clearPreferences(prefs);

        //cleanup all databases
        clearDatabases(c);

        DLog.d(TAG, "Migrate.execute() Cleaning attachments ");
        AttachmentController.getInstance().clean();

        // Written after clearPreferences; writing it before the clear would lose it, and the steps
        // would run again on the next launch.
        prefs.edit().putInt("migration.version", 1).apply();
        DLog.d(TAG, "Migrate.execute() Migration#1 complete");

    }

    public void executeMigrate2(Context c) {
        //cleanup all preferences
        SecurePreferences prefs = new SecurePreferences(LibraryApp.getCurrent());
        clearPreferences(prefs);

        //cleanup all databases
        clearDatabases(c);

        prefs.edit().putInt("migration.version", 2).apply();
        DLog.d(TAG, "Migrate.execute() Migration#2 complete");
    }

    private static void clearPreferences(SecurePreferences prefs) {
        DLog.d(TAG, "Migrate.clearPreferences() Deleting preferences");
        prefs.edit().clear().apply();
    }

    private static void clearDatabases(Context c) {
        DLog.d(TAG, "Migrate.clearDatabases() Deleting databases");
        // The names come from the LibraryApp context, but deletion goes through the Context passed
        // in.
        String[] dbList = LibraryApp.getCurrent().databaseList();
        for (String db : dbList) {
            // Only databases named with the "DB_" prefix are removed; any other database is kept.
            if(db.startsWith(DB_PREFIX)) {
                c.deleteDatabase(db);
            }
        }
    }

}
