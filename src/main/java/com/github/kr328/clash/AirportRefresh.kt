/*
 * Refreshes the account of the given activity and installs or re-downloads its subscription into the
 * account's profile, returning the refreshed session.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.account.AccountSession

internal class AirportRefresh(
    private val activity: MainActivity,
) : suspend () -> AccountSession {
    override suspend fun invoke(): AccountSession = activity.syncAccountProfile()
}
