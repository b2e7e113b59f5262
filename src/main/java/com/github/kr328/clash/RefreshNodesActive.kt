/*
 * Exposes the manager's active-profile query under a refresh-specific name.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

internal suspend fun IProfileManager.refreshNodesActive() = queryActive()
