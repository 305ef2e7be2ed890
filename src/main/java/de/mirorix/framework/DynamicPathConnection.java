/*
 * A ManagedDatabase for one fixed directory that takes its database name, journal name, version,
 * upgrade step and write-ahead-logging choice from the owning DynamicPathDatabase. Only the
 * directory belongs to the connection, so connections for different directories open same-named
 * files and run the same upgrade.
 */
package de.mirorix.framework;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Used to bridge access to a dynamic file path.
 *
 */
class DynamicPathConnection extends ManagedDatabase {
    private File file;
    final DynamicPathDatabase owner;

    DynamicPathConnection(DynamicPathDatabase dynamicPathDatabase, File file) {
        this.owner = dynamicPathDatabase;
        this.file = file;
    }

    @Override
    protected String getDatabaseName() {
        return owner.getDatabaseName();
    }

    @Override
    protected String getJournalName() {
        return owner.getJournalName();
    }

    @Override
    protected File getDatabaseFile() {
        return file;
    }

    @Override
    protected int getVersion() {
        return owner.getVersion();
    }

    @Override
    protected void onUpgrade(SQLiteDatabase database) {
        owner.onUpgrade(database);
    }

    @Override
    protected boolean useWriteAheadLogging() {
        return owner.useWriteAheadLogging();
    }
}
