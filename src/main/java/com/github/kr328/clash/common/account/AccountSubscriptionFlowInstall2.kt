/*
 * Records the profile unconditionally, then activates it only for an unrestricted, authenticated,
 * verified session, otherwise throwing IllegalStateException with the reason.
 */
package com.github.kr328.clash.common.account

internal suspend fun install2(
    recordProfile: suspend (Any?) -> Unit,
    profile: Any?,
    session: AccountSession,
    activateProfile: suspend (Any?) -> Unit,
) {
    recordProfile(profile)

    if (session.restriction.isNotBlank()) {
        throw IllegalStateException(session.restriction)
    }

    if (!session.authenticated || !session.verified) {
        throw IllegalStateException("账号资料尚未完整验证，请在我的账号中刷新订阅重试")
    }

    activateProfile(profile)
}
