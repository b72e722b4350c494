/*
 * Base class for the app's screens. Every instance adds itself to a shared static list in onCreate
 * and leaves it in onDestroy, which lets a double back press finish all open screens at once. It
 * also forces portrait orientation, reports resume and pause to analytics, and offers a lazily
 * built cache from view id to view. Subclasses return false from shouldConfirmBack to get the
 * normal back behavior.
 */
package com.stone.wechatfilemanager.base;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.umeng.analytics.MobclickAgent;
import com.stone.wechatfilemanager.R;
import com.stone.wechatfilemanager.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseActivity extends AppCompatActivity implements LifecycleOwner {
    private HashMap<Integer, View> viewCache;
    private long lastBackPressTime;
    public static final BaseActivity.Companion Companion = new BaseActivity.Companion((DefaultConstructorMarker) null);
    /**
     * Holds every activity between its onCreate and onDestroy; finishAll iterates over it.
     */
    private static final ArrayList<Activity> activities = new ArrayList<>();

    public static final ArrayList<Activity> getActivities() {
        return activities;
    }
    public static final class Companion {
        public final ArrayList<Activity> getActivities() {
            return BaseActivity.getActivities();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
    private final void finishAll() {
        for (Activity activity : Companion.getActivities()) {
            activity.finish();
        }

    }

    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        // A lookup that returns null is stored as null and so is tried again on the next call.
        View view = this.viewCache.get(viewId);
        if (view == null) {

            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;

    }

    protected boolean shouldConfirmBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.Companion.getActivities().add(this);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseActivity.Companion.getActivities().remove(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.shouldConfirmBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms exit the app. The first press at t=0 shows the tip
            // and records the time. A press at t=1500 finishes every screen, but one at t=2500
            // shows the tip again and restarts the window.
            if (System.currentTimeMillis() - this.lastBackPressTime > 2000L) {
                this.lastBackPressTime = System.currentTimeMillis();
                String tips = this.getString(R.string.back_press_tips);
                ToastUtil.showToast(this, tips, Toast.LENGTH_SHORT);
            } else {
                this.finishAll();
            }
            // The back key is consumed in both branches, so the default finish of this screen
            // never runs here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


}
