/*
 * Callback receiving an activity result's request code and returned intent, without a result code.
 */
package de.mirorix.share;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int requestCode, Intent data);
}
