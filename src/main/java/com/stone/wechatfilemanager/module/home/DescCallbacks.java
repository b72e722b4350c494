package com.stone.wechatfilemanager.module.home;

public interface DescCallbacks {

    interface Listener {

        /**
         * Receives the index of the section header whose state changed, not a count.
         */
        void onSelectionCountChanged(int position);

        void onSelectionComplete();
    }
    
}
