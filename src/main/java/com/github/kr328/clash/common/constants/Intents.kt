/*
 * Names the app's broadcast actions and its external control actions. Each is prefixed with the
 * app's package name, so all of them are scoped to this package.
 */
package com.github.kr328.clash.common.constants

import com.github.kr328.clash.common.util.packageName

/** Actions of the app's own broadcasts and of its external control (shortcuts). */
object Intents {
    val ACTION_SERVICE_RECREATED = "$packageName.intent.action.SERVICE_RECREATED"
    val ACTION_CLASH_STARTED = "$packageName.intent.action.CLASH_STARTED"
    val ACTION_CLASH_STOPPED = "$packageName.intent.action.CLASH_STOPPED"
    val ACTION_PROFILE_CHANGED = "$packageName.intent.action.PROFILE_CHANGED"
    val ACTION_PROFILE_UPDATE_COMPLETED = "$packageName.intent.action.PROFILE_UPDATE_COMPLETED"
    val ACTION_PROFILE_UPDATE_FAILED = "$packageName.intent.action.PROFILE_UPDATE_FAILED"
    val ACTION_PROFILE_LOADED = "$packageName.intent.action.PROFILE_LOADED"

    /**
     * Control actions use the "action" segment without "intent", unlike the broadcasts above.
     */
    val ACTION_TOGGLE_CLASH = "$packageName.action.TOGGLE_CLASH"
    val ACTION_START_CLASH = "$packageName.action.START_CLASH"
    val ACTION_STOP_CLASH = "$packageName.action.STOP_CLASH"
}
