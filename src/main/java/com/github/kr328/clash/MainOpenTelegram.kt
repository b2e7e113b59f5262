/*
 * Suspending wrapper that simply calls the activity's openTelegramProxy.
 */
package com.github.kr328.clash

internal suspend fun MainActivity.mainOpenTelegram() {
    openTelegramProxy()
}
