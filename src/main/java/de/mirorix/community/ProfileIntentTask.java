/*
 * Background computation for an AsyncJob that builds the community profile intent through
 * CommunityMenuLink. compute forwards to the typed buildIntent, whose result becomes the job's
 * result.
 */
package de.mirorix.community;

import android.content.Intent;

import de.mirorix.navigation.CommunityMenuLink;

class ProfileIntentTask implements com.drasator.common.Computation {
    final CommunityProfileActivity activity;

    ProfileIntentTask(CommunityProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object compute(com.drasator.common.AsyncJob job) {
        return this.buildIntent(job);
    }

    public Intent buildIntent(com.drasator.common.AsyncJob<Void, Void, Intent> job) {
        Intent intent = CommunityMenuLink.createProfileIntent(activity);
        return intent;
    }
}
