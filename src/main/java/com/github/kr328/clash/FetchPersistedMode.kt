package com.github.kr328.clash

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun IClashManager.fetchPersistedMode(): TunnelState.Mode? {
    // Reads the Persist override slot and keeps only its mode.
    return queryOverride(Clash.OverrideSlot.Persist).mode
}
