/*
 * Runs on the new thread started by CommunityFragment.openNavigation. It builds the profile intent
 * from the fragment's activity and hands it to the listener if one is still attached.
 */
package de.mirorix.community;

import android.content.Intent;
import de.mirorix.navigation.CommunityMenuLink;

class NavigateRunnable implements Runnable {

    final CommunityFragment fragment;

    NavigateRunnable(CommunityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Intent intent = CommunityMenuLink.createProfileIntent(fragment.activity);
        if (fragment.listener != null) fragment.listener.openExternalIntent(intent);
    }

}
