package com.stone.wechatfilemanager.data;

final class CompletionAction implements a.a.d.a_2 {
    final boolean force;

    @Override
    public final void a() {
        // Passes the force flag through so finishLoad can decide whether to refresh.
        FileCacheManager.loader.finishLoad(force);
    }

    CompletionAction(boolean force) {
        this.force = force;
    }
}
