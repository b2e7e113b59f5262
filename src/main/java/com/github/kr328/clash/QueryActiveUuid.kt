/*
 * Yields the active profile's uuid, or null if queryActive returns null.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

private suspend fun IProfileManager.queryActiveUuid() = queryActive()?.uuid
