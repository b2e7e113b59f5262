package com.github.kr328.clash.service.util

import android.content.Context
import android.content.Intent

/** Sends one of the Intents.ACTION_* broadcasts to this app only. */
fun Context.sendBroadcastSelf(action: String) {
    sendBroadcast(Intent(action).setPackage(packageName))
}
