/*
 * Holds the app-side link to the service as one process-wide object, and init must run before
 * anything else because both halves keep a lateinit context. Broadcasts maps the service's intents
 * to BaseActivity events and tracks a running flag along the way. Service passes each binder it
 * receives to a Resource, so callers can suspend in remote.get() until a binder arrives.
 */
package com.github.kr328.clash.remote

import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.github.kr328.clash.BaseActivity
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.service.remote.IRemoteService
import kotlinx.coroutines.CompletableDeferred

/**
 * The app's side of the service: the connection to RemoteService (bound while the app is visible)
 * and the receiver that turns the service's broadcasts into activity events.
 */
object Remote {
    val broadcasts = Broadcasts()
    val service = Service()

    fun init(application: Application) {
        broadcasts.context = application
        service.context = application
    }

    class Broadcasts {
        lateinit var context: Context

        /**
         * Volatile so that a value written in onReceive is seen by other threads. It only changes
         * on the started and stopped actions, so it stays false until the first start broadcast.
         */
        @Volatile
        var clashRunning: Boolean = false

        val broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A null intent or an unknown action maps to null, so nothing is dispatched.
                val event = when (intent?.action) {
                    Intents.ACTION_SERVICE_RECREATED -> BaseActivity.Event.ServiceRecreated
                    Intents.ACTION_CLASH_STARTED -> BaseActivity.Event.ClashStart.also { clashRunning = true }
                    Intents.ACTION_CLASH_STOPPED -> BaseActivity.Event.ClashStop.also { clashRunning = false }
                    Intents.ACTION_PROFILE_CHANGED -> BaseActivity.Event.ProfileChanged
                    Intents.ACTION_PROFILE_LOADED -> BaseActivity.Event.ProfileLoaded
                    else -> null
                }
                event?.let { BaseActivity.dispatch(it) }
            }
        }
    }

    class Service {
        lateinit var context: Context

        val remote = Resource<IRemoteService>()

        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // If the binder is not an IRemoteService, the safe cast gives null, and that is
                // handled like a disconnect.
                remote.set(service as? IRemoteService)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                remote.set(null)
            }
        }

        fun crashed() {
            Log.d("Remote service crashed")
        }
    }

    /** A value that can be awaited: get() suspends while it is unset. */
    class Resource<T : Any> {
        private var value = CompletableDeferred<T>()

        @Synchronized
        fun set(v: T?) {
            // Trace: after set(a), a call to set(null) swaps in a fresh deferred, so the next
            // get() suspends again. A null on a resource that was never set keeps the same
            // deferred, so waiters stay parked until a real value comes.
            if (value.isCompleted) value = CompletableDeferred()
            if (v != null) value.complete(v)
        }

        /**
         * The current deferred is read under the lock but awaited outside it, so set can still run
         * while callers are suspended here.
         */
        suspend fun get(): T = synchronized(this) { value }.await()
    }
}
