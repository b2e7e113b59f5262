package com.github.kr328.clash

import com.github.kr328.clash.common.account.AccountSession
import com.github.kr328.clash.common.account.AirportAccount
import com.github.kr328.clash.util.withProfile

/**
 * Signs in with the given credentials, then installs the account's subscription. A refused login
 * throws its message.
 */
class AccountCredentialsOperation(
    private val activity: MainActivity,
    private val user: String?,
    private val secret: String?,
) : suspend () -> AccountSession {
    override suspend fun invoke(): AccountSession {
        AirportAccount.login(activity, user.orEmpty(), secret.orEmpty())?.let { throw IllegalStateException(it) }
        return activity.syncAccountProfile()
    }
}

/**
 * Refreshes the session and (re)imports its subscription as the account's profile. A restricted
 * session is returned as it is, for accountOperation to apply.
 */
internal suspend fun MainActivity.syncAccountProfile(): AccountSession {
    val before = withProfile(ActiveBeforeQuery())
    val session = AirportAccount.refresh(this)
    if (session.restriction.isNotBlank()) return session
    withProfile(AccountOperation(session.profile, this, session, before == null, before))
    return AirportAccount.load(this) ?: session
}
