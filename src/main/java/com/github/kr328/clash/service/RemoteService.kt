/*
 * A bound service whose binder hands IRemoteService calls to the service itself. Every bind
 * therefore reaches the same ClashManager and ProfileManager, each created lazily on first use.
 * Creating the service broadcasts ACTION_SERVICE_RECREATED.
 */
package com.github.kr328.clash.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.service.remote.IRemoteService
import com.github.kr328.clash.service.util.sendBroadcastSelf

/** Runs in the app's process: its binder hands out the managers as they are. */
class RemoteService : Service(), IRemoteService {
    override val clash: IClashManager by lazy { ClashManager(this) }
    override val profile: IProfileManager by lazy { ProfileManager(this) }

    override fun onCreate() {
        super.onCreate()
        sendBroadcastSelf(Intents.ACTION_SERVICE_RECREATED)
    }

    override fun onBind(intent: Intent?): IBinder = object : Binder(), IRemoteService by this {}
}
