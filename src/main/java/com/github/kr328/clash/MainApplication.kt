package com.github.kr328.clash

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.core.ClashExternalSyntheticLambda0
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.data.Database

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // A crash writes its stack trace where AppCrashedActivity reads it, then opens that page.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            runCatching {
                AppCrashedActivity.crashLog(this).writeText(Log.getStackTraceString(error))
                startActivity(AppCrashedActivity::class.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            previous?.uncaughtException(thread, error)
        }
        Database.init(this)
        Remote.init(this)
        // The app is visible while one of its activities is started.
        val visibility = ClashExternalSyntheticLambda0(28)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            private var started = 0
            override fun onActivityStarted(activity: Activity) {
                if (started++ == 0) visibility(true)
            }

            override fun onActivityStopped(activity: Activity) {
                if (--started == 0) visibility(false)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }
}
