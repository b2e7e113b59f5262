package com.github.kr328.clash.common.compat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/** Registers a receiver for the app's own broadcasts (not exported where the platform asks). */
fun Context.registerReceiverCompat(
    receiver: BroadcastReceiver,
    filter: IntentFilter,
    permission: String? = null,
): Intent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    registerReceiver(receiver, filter, permission, null, Context.RECEIVER_NOT_EXPORTED)
} else {
    registerReceiver(receiver, filter, permission, null)
}
