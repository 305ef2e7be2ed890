/*
 * Pull-only adapter. The push step is empty, and pulling hands this adapter to a ConditionSync
 * helper created with the same context, so a full run comes down to that helper's syncConditions
 * call.
 */
package de.mirorix.sync;

import android.content.Context;

import java.io.SyncFailedException;

public class CommentSyncAdapter extends BaseSyncAdapter {
    private final ConditionSync helper;

    public CommentSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        helper = new ConditionSync(context);
    }
    
    @Override
    protected void pushLocalChanges() {
        // nothing to push
    }

    @Override
    protected void pullWebChanges() throws SyncFailedException {
        helper.syncConditions(this);
    }
    
}
