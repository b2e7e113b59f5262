/*
 * Yields the active profile's uuid, or null when queryActive returns null.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

private suspend fun IProfileManager.activeProfileUuid() = queryActive()?.uuid
