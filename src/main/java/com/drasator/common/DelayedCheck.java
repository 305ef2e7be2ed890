/*
 * Polls a condition on a handler and runs the action once it holds; otherwise it reposts itself
 * every 500 ms.
 */
package com.drasator.common;

import android.os.Handler;

final class DelayedCheck implements Runnable {
    final Condition condition;
    final Runnable action;
    final Handler handler;

    DelayedCheck(Condition condition, Runnable action, Handler handler) {
        this.condition = condition;
        this.action = action;
        this.handler = handler;
    }

    @Override
    public void run() {
        // if ready run enclosing runnable
        if (condition.isReady()) {
            action.run();
            // stop further checks
            handler.removeCallbacksAndMessages(null);
            // otherwise wait some more...
        } else {
            handler.postDelayed(this, 500);
        }
    }
}
