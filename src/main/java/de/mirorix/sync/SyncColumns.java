/*
 * Base for column name holders, which inherit _ID and _COUNT through BaseColumns.
 */
package de.mirorix.sync;

import android.provider.BaseColumns;

public abstract class SyncColumns implements BaseColumns {
}
