/*
 * Triggers an account refresh for the given activity and returns whatever that refresh yields.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.account.AccountSession
import com.github.kr328.clash.common.account.AirportAccount

internal class AirportRefresh(
    private val activity: MainActivity,
) : suspend () -> AccountSession {
    override suspend fun invoke(): AccountSession = AirportAccount.refresh(activity)
}
