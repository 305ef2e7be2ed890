package de.mirorix.sync;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import de.mirorix.util.DebugLog;

/**
 * Watches one sync content provider (registered for its authority and all uris below it) and
 * requests an upload of the local changes whenever its data changes. Changes made while that
 * authority is syncing come from the sync itself and start nothing.
 */
public class AuthorityObserver extends ContentObserver {
    private final String authority;

    public AuthorityObserver(String authority) {
        super(new Handler(Looper.getMainLooper()));
        this.authority = authority;
    }

    public String getAuthority() {
        return authority;
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (!SyncManager.isSyncing(authority)) {
            DebugLog.debug(getClass(), "local change in " + authority + ": request upload");
            SyncManager.requestSync(SyncMode.LOCAL_TO_WEB, authority);
        }
    }
}
