/*
 * Callbacks from profile editing to its host: data ready, editable and saving state, saved, route
 * clearing.
 */
package de.mirorix.community;

import android.os.Bundle;

import de.mirorix.framework.ProgressListener;

public interface ProfileEditListener extends ProgressListener {
    void onProfileDataReady(Bundle bundle);

    void setEditable(boolean editable);

    void clearRoute();

    void setSaving(boolean saving);

    void onProfileSaved();
}
