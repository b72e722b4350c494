// Stand-in for the GDT ad SDK's SplashAD. This is a plain stand-in for an ad service, not a rebuild:
// it never loads or shows an ad; once fetchDelay ms have passed it reports onNoAD on the main thread.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    public SplashAD(Activity activity, ViewGroup adContainer, View skipContainer, String appId,
                    String posId, SplashADListener listener, int fetchDelay) {
        // The containers and both ids go unused here; the SDK uses them to show its ad.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> listener.onNoAD(new AdError()), fetchDelay);
    }
}
