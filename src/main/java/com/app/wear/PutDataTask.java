/*
 * Wraps a blocking put of one PutDataRequest as a Computation. runPut returns whether the data
 * layer reported success, and AsyncRunner hands that result to a callback.
 */
package com.app.wear;

import com.drasator.common.AsyncJob;
import com.drasator.common.Computation;
import com.google.android.gms.wearable.PutDataRequest;

class PutDataTask implements Computation {
    final PutDataRequest request;
    final WearDataClient owner;

    PutDataTask(WearDataClient own, PutDataRequest req) {
        owner = own;
        request = req;
    }

    @Override
    public Object compute(AsyncJob job) {
        return runPut(job);
    }

    public Boolean runPut(AsyncJob<Void,Void,Boolean> job) {
        return owner.putDataItem(request);
    }
}
