/*
 * Bundles many small functions behind one Function1 and picks the behaviour by the classId given
 * at construction. The branches cover string formatting, package and permission checks, and input
 * validators for names, URLs, numbers and keys. Others handle line parsing, file filters, and
 * setting up a filter for package events. One branch binds or releases the remote service and
 * broadcast receiver as app visibility changes. Every branch casts obj to the type it expects, so
 * an argument of the wrong type throws ClassCastException.
 */
package com.github.kr328.clash.core

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Process
import com.github.kr328.clash.common.compat.registerReceiverCompat
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.common.util.PatternFileName
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.design.model.File
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.remote.FilesClient
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.model.Profile

class ClashExternalSyntheticLambda0(private val classId: Int) : Function1<Any?, Any?> {
    override fun invoke(obj: Any?): Any? {
        return when (classId) {
            0 -> {
                // Joins a pair as first:second, e.g. (a, 1) gives a:1.
                val pair = obj as Pair<*, *>
                "${pair.first}:${pair.second}"
            }

            // True whenever applicationInfo is present, whatever its uid.
            1 -> (obj as PackageInfo).applicationInfo?.uid?.let { true } ?: false
            2 -> {
                // Keeps packages that request INTERNET, and also system packages whose uid is
                // below the first application uid.
                val pkg = obj as PackageInfo
                (pkg.requestedPermissions?.indexOf(Manifest.permission.INTERNET) ?: -1) >= 0 ||
                    pkg.applicationInfo!!.uid < Process.FIRST_APPLICATION_UID
            }

                    // Each of these formats a byte or number as at least two lowercase hex digits,
                    // e.g. 10 gives 0a.
                    3 -> String.format("%02x", obj)
                    4 -> String.format("%02x", obj)
                    5 -> String.format("%02x", obj)
                    // These ids ignore their argument and return Unit.
                    6 -> Unit
                    7 -> Unit
                    8 -> Unit
                    9 -> (obj as Profile).uuid
                    10 -> Unit
                    11 -> Unit
                    12 -> Unit
                    13 -> Unit
                    14 -> Unit
                    15 -> Unit
                    // Returns the argument unchanged; 17 accepts everything.
                    16 -> obj
                    17 -> true
                    18 -> {
                        val input = obj as String
                        PatternFileName.matches(input) && input.isNotBlank()
                    }
                    19 -> (obj as String).isNotBlank()
                    20 -> (obj as String).let {
                        it.startsWith("https://", ignoreCase = true) ||
                        it.startsWith("http://", ignoreCase = true)
                    }
                    // Empty passes; otherwise the text must parse as a number of at least 15, so
                    // 20 passes while abc and 10 fail.
                    21 -> (obj as CharSequence).let { it.isEmpty() || (it.toString().toLongOrNull() ?: 0L) >= 15L }
                    // Empty passes; otherwise the native key check decides.
                    22 -> (obj as CharSequence).let { it.isEmpty() || Bridge.nativeVeritySecretKeys(it.toString()) }
                    23 -> (obj as String).trim()
                    // Drops lines that start with #.
                    24 -> !(obj as String).startsWith("#")
                    // Splits into at most three parts, so a:b:c:d gives a, b and c:d.
                    25 -> (obj as String).split(":", limit = 3)
                    26 -> !(obj as File).isDirectory
                    27 -> (obj as File).name
                    // obj is the new visibility: becoming visible binds the service and registers
                    // the receiver, and becoming invisible undoes both.
                    28 -> (obj as Boolean).let { visible ->
                        val globalClient = Remote.broadcasts
                        val service = Remote.service

                        if (visible) {
                            Log.d("App becomes visible")
                            try {
                                // If binding throws, the connection is released, the cached remote
                                // is cleared and the service is marked crashed.
                                service.context.bindService(RemoteService::class.intent, service.connection, Context.BIND_AUTO_CREATE)
                            } catch (e: Exception) {
                                try {
                                    service.context.unbindService(service.connection)
                                } catch (e: Exception) {
                                    // Ignore
                                }
                                service.remote.set(null)
                                service.crashed()
                            }
                            // This cast fails unless the broadcast client's context is an
                            // Application.
                            val context = globalClient.context as Application
                            try {
                                context.registerReceiverCompat(globalClient.broadcastReceiver, IntentFilter().apply {
                                    addAction(Intents.ACTION_SERVICE_RECREATED)
                                    addAction(Intents.ACTION_CLASH_STARTED)
                                    addAction(Intents.ACTION_CLASH_STOPPED)
                                    addAction(Intents.ACTION_PROFILE_CHANGED)
                                    addAction(Intents.ACTION_PROFILE_UPDATE_COMPLETED)
                                    addAction(Intents.ACTION_PROFILE_UPDATE_FAILED)
                                    addAction(Intents.ACTION_PROFILE_LOADED)
                                }, null)
                                // Runs only if registration succeeded; Clash counts as running
                                // when a current profile exists.
                                globalClient.clashRunning = FilesClient(context)
                                    .currentProfile() != null
                            } catch (e: Exception) {
                                android.util.Log.w("ClashMetaForAndroid", "Register global receiver: $e", e)
                            }
                        } else {
                            Log.d("App becomes invisible")
                            try {
                                service.context.unbindService(service.connection)
                            } catch (e: Exception) {
                                // Ignore
                            }
                            // Cleared whether or not unbinding succeeded.
                            service.remote.set(null)
                            // Registered again when the app becomes visible; fails only if that
                            // registration failed.
                            try {
                                globalClient.context.unregisterReceiver(globalClient.broadcastReceiver)
                            } catch (e: Exception) {
                                // Ignore
                            }
                        }
                        Unit
                    }
                    else -> {
                        // Any other id mutates the given filter so it matches package install and
                        // removal broadcasts.
                        val filter = obj as IntentFilter
                        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
                        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
                        filter.addDataScheme("package")
                        Unit
                    }
        }
    }
}
