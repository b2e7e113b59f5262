/*
 * Triggers an account refresh for the given activity and returns whatever that refresh yields.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.account.AirportAccount

private class AirportRefresh(
    private val activity: MainActivity,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = AirportAccount.refresh(activity)
}
