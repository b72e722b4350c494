/*
 * Sets up process-wide state when the application starts. onCreate calls initServices, which
 * stores the application instance in a not-null delegate and records the main thread's id. It then
 * starts crash reporting, analytics, main-thread block detection and leak detection. Other helpers
 * read the instance and thread id back through AppCompanion, so none of them may be used before
 * onCreate has run. A static Handler made when the class loads is shared for posting work to the
 * main thread.
 */
package com.stone.wechatfilemanager.base;

import android.app.Application;
import android.os.Handler;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

public final class App extends Application {
    /**
     * Kernel thread id from Process.myTid(), set once in initServices; ThreadUtil compares the
     * caller's id with it to decide whether to run inline.
     */
    private static int mainThreadId;

    public static final int getMainThreadId() {
        return mainThreadId;
    }

    public static final void setMainThreadId(int threadId) {
        mainThreadId = threadId;
    }

    /**
     * Kotlin notNull delegate: reading it before setAppContext throws IllegalStateException, so
     * getAppContext fails until onCreate has run.
     */
    private static final ReadWriteProperty contextDelegate = kotlin.properties.Delegates.INSTANCE.notNull();
    public static final App.AppCompanion Companion = new App.AppCompanion((kotlin.jvm.internal.DefaultConstructorMarker) null);
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that initializes
     * App, which is the thread creating the Application.
     */
    private static Handler mainHandler = new Handler();

    public static final ReadWriteProperty getAppContextDelegate() {
        return contextDelegate;
    }

    public static final Handler getMainHandler() {
        return mainHandler;
    }

    private final void initServices() {
        // Must come first, because initCrashReport reads the context back through getAppContext,
        // which would throw if it were unset.
        App.Companion.setAppContext(this);
        App.Companion.applyMainThreadId(android.os.Process.myTid());
        this.initCrashReport();
        this.initAnalytics();
        com.github.moduth.blockcanary.BlockCanary.install(this, new AppInit()).start();
        // Leak detection is installed only outside the library's own heap analysis process.
        if (!com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess(this)) {
            com.squareup.leakcanary.LeakCanary.install(this);
        }
    }

    private final void initCrashReport() {
        CrashReport.initCrashReport(App.Companion.getAppContext(), "YOUR_BUGLY_APP_ID", false);
    }

    // Picks the analytics key for the build channel
    private final void initAnalytics() {
        String key = "YOUR_UMENG_APP_KEY";
        switch ("huawei") {
            case "vivo":
                key = "YOUR_UMENG_VIVO_APP_KEY";
        }

        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, key, "huawei", MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.startWithConfigure(config);
        MobclickAgent.enableEncrypt(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.initServices();
    }

    public static final class AppCompanion {
        /**
         * A single property reference for appContext, passed to the delegate's getValue and
         * setValue as the property argument both calls require.
         */
        static final KProperty[] properties = new KProperty[]{Reflection
                .mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppCompanion.class), "appContext",
                        "getAppContext()Lcom/stone/wechatfilemanager/base/App;"))};


        private AppCompanion() {
        }

        private final void applyMainThreadId(int threadId) {
            App.setMainThreadId(threadId);
        }

        public final int getThreadId() {
            return App
                    .getMainThreadId();
        }

        public final void setAppContext(App app) {
            App.getAppContextDelegate().setValue(this, properties[0], app);
        }

        public final App getAppContext() {
            return (App) App.getAppContextDelegate().getValue(this, properties[0]);
        }

        public final Handler getMainHandler() {
            return App.getMainHandler();
        }

        public AppCompanion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
