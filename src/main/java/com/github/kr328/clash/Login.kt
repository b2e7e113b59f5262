/*
 * Passes user and secret, either possibly null, to accountOperation as credentials.
 */
package com.github.kr328.clash

internal suspend fun MainActivity.login(user: String?, secret: String?) {
    accountOperation(true, AccountCredentialsOperation(this, user, secret))
}
