package com.stone.wechatfilemanager.module.home;

public interface DescCallbacks {

    interface Listener {

        /**
         * Receives the index of the section header whose state changed.
         */
        void onSectionChanged(int position);

        void onSelectionComplete();
    }
    
}
