package com.github.kr328.clash

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.stopClashService

/**
 * Runs the launcher shortcuts: toggle, start or stop the service, then closes. A start that still
 * needs VPN consent opens MainActivity instead.
 */
class ExternalControlActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        when (intent.action) {
            Intents.ACTION_TOGGLE_CLASH -> if (Remote.broadcasts.clashRunning) stopClashService() else startClash()
            Intents.ACTION_START_CLASH -> if (!Remote.broadcasts.clashRunning) startClash()
            Intents.ACTION_STOP_CLASH -> if (Remote.broadcasts.clashRunning) stopClashService()
        }

        finish()
    }

    private fun startClash() {
        if (startClashService() != null)
            startActivity(MainActivity::class.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
