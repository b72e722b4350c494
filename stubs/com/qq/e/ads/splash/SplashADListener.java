// Stand-in for the GDT ad SDK's SplashADListener: the callbacks a splash ad reports to its host.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onNoAD(AdError error);

    void onADPresent();

    void onADTick(long millisUntilFinished);

    void onADDismissed();

    void onADClicked();
}
