package com.stone.wechatfilemanager.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import b.c.b.m;
import b.c.b.p;
import b.d.c;
import b.f.g;

import com.tencent.bugly.crashreport.CrashReport;

public final class App extends Application {
    private static int mainThreadId;

    public static final int getMainThreadId() {
        return mainThreadId;
    }

    public static final void setMainThreadId(int threadId) {
        mainThreadId = threadId;
    }

    private static final c contextDelegate = b.d.a_2.a.a();
    public static final App.Companion2 Companion = new App.Companion2((b.c.b.g) null);
    private static Handler mainHandler = new Handler();

    public static final c getAppContextDelegate() {
        return contextDelegate;
    }

    public static final Handler getMainHandler() {
        return mainHandler;
    }

    private final void initServices() {
        App.Companion.setAppContext(this);
        App.Companion.applyMainThreadId(android.os.Process.myTid());
        this.initCrashReport();
        this.initAnalytics();
        com.b.a.a.a_2.a((Context) this, new AppInit()).b();
        if (!com.d.a.a_2.a((Context) this)) {
            com.d.a.a_2.a((Application) this);
        }
    }

    private final void initCrashReport() {
        CrashReport.initCrashReport((Context) App.Companion.getAppContext2(), "YOUR_BUGLY_APP_ID", false);
    }

    // Picks the analytics key for the build channel
    private final void initAnalytics() {
        String key = "YOUR_UMENG_APP_KEY";
        switch ("huawei".hashCode()) {
            case 3620012:
                if ("huawei".equals("vivo")) {
                    key = "YOUR_UMENG_VIVO_APP_KEY";
                }
        }

        com.e.a.b_2.b_3 config = new com.e.a.b_2.b_3((Context) this, key, "huawei", com.e.a.b_2.a_2.E_UM_NORMAL);
        com.e.a.b_2.a(config);
        com.e.a.b_2.a(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.initServices();
    }

    public static final class Companion2 {
        static final g[] properties = new g[]{(g) p
                .a(new m(p.a(Companion2.class), "appContext",
                        "getAppContext()Lcom/stone/wechatfilemanager/base/App;"))};


        private Companion2() {
        }

        private final void applyMainThreadId(int threadId) {
            App.setMainThreadId(threadId);
        }

        public final int getThreadId() {
            return App
                    .getMainThreadId();
        }

        public final void setAppContext(App app) {
            App.getAppContextDelegate().a(this, properties[0], app);
        }

        public final App getAppContext2() {
            c delegate = App.getAppContextDelegate();
            Object value = delegate.a(this, properties[0]);
            return (App) value;
        }

        public final Handler getMainHandler() {
            return App.getMainHandler();
        }

        public Companion2(b.c.b.g constructorMarker) {
            this();
        }
    }
}
