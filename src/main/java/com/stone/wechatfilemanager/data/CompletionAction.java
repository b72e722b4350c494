/*
 * Runs once the scan stream completes normally and finishes the load with the same force flag that
 * started it.
 */
package com.stone.wechatfilemanager.data;

import io.reactivex.functions.Action;

final class CompletionAction implements Action {
    final boolean force;

    @Override
    public final void run() {
        FileCacheManager.loader.finishLoad(force);
    }

    CompletionAction(boolean force) {
        this.force = force;
    }
}
