/*
 * Runs the launch screen: it makes sure the storage and phone-state permissions are held, then
 * plays the title text animation, may start a file cache load, and shows a splash ad before
 * opening HomeActivity. A denied request leads to a settings dialog and another request, and
 * returnFromSettings lets onResume start the flow once the permissions are present. When the first
 * ad placement returns no ad, a second placement is tried, and if that also has none the app goes
 * straight home. The resumed flag holds back the move to HomeActivity until the activity is in the
 * foreground, so a dismissal that arrives while paused is finished in onResume.
 */
package com.stone.wechatfilemanager.module.launcher

import io.reactivex.disposables.CompositeDisposable
import android.Manifest
import android.arch.lifecycle.LifecycleOwner
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.stone.wechatfilemanager.R
import com.stone.wechatfilemanager.util.Permission
import com.stone.wechatfilemanager.util.Prefs
import com.stone.wechatfilemanager.base.BaseActivity
import com.stone.wechatfilemanager.data.FileCacheManager
import com.stone.wechatfilemanager.module.home.HomeActivity
import com.stone.wechatfilemanager.widget.SecretTextView

class LauncherActivity : BaseActivity(), LifecycleOwner {
    /**
     * Request code handed to Permission along with the storage permission set.
     */
    private val permissionRequestCode = 100
    /**
     * Preference key read in startSplashFlow; the cache load runs only while this flag reads
     * false.
     */
    private val startFlagKey = "normal_start_flag"
    private val disposables = CompositeDisposable()
    /**
     * All three are requested and checked as one set, so lacking any one of them counts as not
     * granted.
     */
    private val storagePermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE
    )

    /**
     * Serves as both a foreground flag and a pending-navigation marker: onPause clears it,
     * onResume sets it, and navigateToHome sets it when called while paused so that the next
     * onResume completes the move to HomeActivity.
     */
    private var resumed = false
    /**
     * Set when the user turns down the settings dialog; the next onResume checks the permissions
     * again and then clears it.
     */
    private var returnFromSettings = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)
        checkPermissionsAndStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        Permission.reset()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        // Handles the return from settings: if the permissions are now held, the dialog closes and
        // the splash flow starts; if not, nothing starts, but the flag is still cleared.
        if (returnFromSettings) {
            if (Permission.hasPermissions(this, *storagePermissions)) {
                Permission.dismissDialog()
                startSplashFlow()
            }
            returnFromSettings = false
        }
        // This is true here only if navigateToHome ran while paused, because the first onResume
        // after onCreate sees false, so the postponed navigation happens now.
        if (resumed) {
            navigateToHome()
        }
        resumed = true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Forwards the result to Permission before the base handling, so the callback given in
        // requestStoragePermissions can be answered.
        Permission.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun checkPermissionsAndStart() {
        // Below the runtime-permission level, or when every permission is already held, the splash
        // flow starts at once.
        if (Permission.needsRuntimePermission()) {
            if (!Permission.hasPermissions(this, *storagePermissions)) {
                requestStoragePermissions()
                return
            }
        }
        startSplashFlow()
    }

    private fun requestStoragePermissions() {
        Permission.requestPermissions(this, permissionRequestCode, storagePermissions, object : Permission.PermissionCallback {
            override fun onGranted() {
                // The flow starts here, so onResume does not start it again.
                returnFromSettings = false
                startSplashFlow()
            }

            override fun onDenied() {
                // A denial does not end the launch; it opens the settings dialog, and both of its
                // buttons ask again.
                requestSettingsPermission()
            }
        })
    }

    private fun requestSettingsPermission() {
        Permission.showPermissionDialog(this, object : Permission.SettingsCallback {
            override fun onPositive() {
                requestStoragePermissions()
            }

            override fun onNegative() {
                // Lets the next onResume re-check the permissions, in addition to the new request
                // made below.
                returnFromSettings = true
                requestStoragePermissions()
            }
        })
    }

    private fun startSplashFlow() {
        val secretText = findViewById<View>(R.id.secret_text_view) as SecretTextView
        secretText.setDuration(2000)
        secretText.startAnimation()
        // The cache load is skipped once the stored start flag is true.
        if (!Prefs.getPreference(startFlagKey)) {
            FileCacheManager.loader.load(false)
        }
        loadSplashAd()
    }

    private fun loadSplashAd() {
        val iad = object : SplashADListener {
            // The first placement has no ad, so the second one is tried before going home.
            override fun onNoAD(error: AdError) {
                loadFallbackAd()
            }

            override fun onADPresent() {
                (findViewCached(R.id.skip_view) as TextView).visibility = TextView.VISIBLE
            }

            // ticks is in milliseconds and is rounded to whole seconds, e.g. 2600 ms gives 2.6,
            // which is shown as 3.
            override fun onADTick(ticks: Long) {
                (findViewCached(R.id.skip_view) as TextView).text = String.format("点击跳过 %d", Math.round(ticks / 1000f))
            }

            // Goes through navigateToHome, so a dismissal that arrives while paused waits for
            // onResume.
            override fun onADDismissed() {
                navigateToHome()
            }

            override fun onADClicked() {
                // no-op
            }
        }
        // The ad is shown in splash_container with skip_view as its skip control, and its events
        // come back through iad.
        SplashAD(this, findViewCached(R.id.splash_container) as FrameLayout, (findViewCached(R.id.skip_view) as TextView?)!!,
            "YOUR_GDT_APP_ID", if ("huawei" == "huawei") "YOUR_SPLASH_POS_ID_1" else "YOUR_SPLASH_POS_ID_2", iad, 3000)
    }

    private fun loadFallbackAd() {
        val iad = object : SplashADListener {
            // With no ad from either placement, HomeActivity opens directly, without the resumed
            // check.
            override fun onNoAD(error: AdError) {
                startActivity(Intent(this@LauncherActivity, HomeActivity::class.java))
                finish()
            }

            override fun onADPresent() {
                (findViewCached(R.id.skip_view) as TextView).visibility = TextView.VISIBLE
            }

            override fun onADTick(ticks: Long) {
                (findViewCached(R.id.skip_view) as TextView).text = String.format("点击跳过 %d", Math.round(ticks / 1000f))
            }

            override fun onADDismissed() {
                navigateToHome()
            }

            override fun onADClicked() {
                // no-op
            }
        }
        SplashAD(this, findViewCached(R.id.splash_container) as FrameLayout, (findViewCached(R.id.skip_view) as TextView?)!!,
            "YOUR_GDT_APP_ID", if ("huawei" == "huawei") "YOUR_SPLASH_POS_ID_3" else "YOUR_SPLASH_POS_ID_4", iad, 3000)
    }

    /**
     * Either leaves for HomeActivity now, while in the foreground, or records the request by
     * setting resumed, which onResume reads as a pending navigation.
     */
    private fun navigateToHome() {
        if (resumed) {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        } else {
            resumed = true
        }
    }

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Looks each id up once and keeps the view in a map that is created on first use; an id with
     * no view stores null, so that id is looked up again on every call.
     */
    override fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }
}
