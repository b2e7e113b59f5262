package com.github.kr328.clash

import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun IClashManager.fetchPersistedMode(): TunnelState.Mode {
    // Reads override slot 1 and keeps only its mode.
    return queryOverride(1).mode
}
