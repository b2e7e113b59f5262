/*
 * Returns whatever queryActive yields for the active profile, null included.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

private suspend fun IProfileManager.queryActiveProfile() = queryActive()
