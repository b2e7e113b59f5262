/*
 * Fetches the profile manager's active profile; the result is nullable.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

internal suspend fun IProfileManager.fetchSummaryActive(): Profile? {
    return queryActive()
}
