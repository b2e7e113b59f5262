/*
 * Handles events for the main screen. Start, stop, profile and service-recreated events bump
 * connectionRevision. Those events and account-state changes then call fetch(design), and other
 * events are ignored.
 */
package com.github.kr328.clash

import com.github.kr328.clash.BaseActivity.Event
import com.github.kr328.clash.design.MainDesign

internal suspend fun MainActivity.mainEvent(
    event: Event,
    design: MainDesign,
) {
    val shouldRefresh =
        event == Event.ClashStart ||
            event == Event.ClashStop ||
            event == Event.ProfileLoaded ||
            event == Event.ProfileChanged ||
            event == Event.ServiceRecreated
    if (shouldRefresh) {
        connectionRevision++
    }
    // Runs after the bump, so AccountStateChanged fetches without changing connectionRevision.
    when (event) {
        Event.ClashStart -> fetch(design)
        Event.ClashStop -> fetch(design)
        Event.ProfileLoaded -> fetch(design)
        Event.ProfileChanged -> fetch(design)
        Event.AccountStateChanged -> fetch(design)
        Event.ServiceRecreated -> fetch(design)
        else -> Unit
    }
}
