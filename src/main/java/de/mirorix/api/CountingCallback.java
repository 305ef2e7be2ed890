/*
 * Combines several community callbacks into one ResultCallback. Each onSuccess or onError raises a
 * counter, and once successes plus errors reach the expected count, the wrapped callback gets
 * onSuccess if there were no errors, or a single generic failure otherwise.
 */
package de.mirorix.api;

import de.mirorix.alpregio.Emsland.R;
import de.mirorix.community.CommunityCallback;

final class CountingCallback implements CommunityCallback {

    final int initialCount;
    final ResultCallback callback;
    final ResultCallback listener;
    int expectedCount;
    int successCount;
    int errorCount;

    CountingCallback(int startCount, ResultCallback cb) {
        initialCount = startCount;
        callback = cb;
        expectedCount = initialCount;
        successCount = 0;
        errorCount = 0;
        listener = callback;
    }

    private void checkComplete() {
        // Because the test is >=, every call after the threshold fires the result again. Example
        // with an expected count of 2: one success, then one error, reports a failure on the
        // second call.
        if ((successCount + errorCount) >= expectedCount && callback != null) {
            if (errorCount == 0) {
                listener.onSuccess();
            } else {
                listener.onFailure(R.string.Der_Vorgang_konnte_nicht_durchgefuehrt_werden_);
            }
        }
    }

    @Override
    public void onSuccess() {
        successCount++;
        checkComplete();
    }

    @Override
    public void onError(int errorId) {
        errorCount++;
        checkComplete();
    }
}
