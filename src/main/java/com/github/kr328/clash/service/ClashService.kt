/*
 * Runs a ClashRuntime without a TUN device. Each start command starts it, a repeat start is
 * ignored, destroy stops it, and binding is refused.
 */
package com.github.kr328.clash.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.github.kr328.clash.service.clash.ClashRuntime

class ClashService : Service() {
    private val runtime = ClashRuntime(this)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        runtime.start()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        runtime.destroy()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
