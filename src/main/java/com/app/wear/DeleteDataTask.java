/*
 * Wraps a blocking delete of the data items at one URI as a Computation. It runs through
 * AsyncRunner, and its Boolean result reaches a callback.
 */
package com.app.wear;

import android.net.Uri;

import com.drasator.common.AsyncJob;
import com.drasator.common.Computation;

class DeleteDataTask implements Computation {
    final Uri uri;
    final WearDataClient owner;

    DeleteDataTask(WearDataClient own, Uri uri) {
        owner = own;
        this.uri = uri;
    }

    @Override
    public Object compute(AsyncJob job) {
        return runDelete(job);
    }

    public Boolean runDelete(AsyncJob<Void,Void,Boolean> job) {
        return owner.deleteDataItem(uri);
    }
}
