/*
 * Pull-only adapter. The push step is empty, and pulling hands this adapter to a CommentSync
 * helper created with the same context, so a full run comes down to that helper's syncComments
 * call.
 */
package de.mirorix.sync;

import android.content.Context;

import java.io.SyncFailedException;

public class BasketSyncAdapter extends BaseSyncAdapter {
    private final CommentSync helper;

    public BasketSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        helper = new CommentSync(context);
    }
    
    @Override
    protected void pushLocalChanges() {
        // nothing to push
    }

    @Override
    protected void pullWebChanges() throws SyncFailedException {
        helper.syncComments(this);
    }
    
}
