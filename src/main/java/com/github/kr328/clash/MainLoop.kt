package com.github.kr328.clash

import com.github.kr328.clash.common.account.AccountSummaryRefresh
import com.github.kr328.clash.design.MainDesign

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Refreshes the account summary once a second while the activity is started
internal suspend fun MainActivity.mainLoop(design: MainDesign) {
    while (currentCoroutineContext().isActive) {
        // Ticks continue while stopped, but refresh is skipped until started again.
        if (activityStarted) {
            if (AccountSummaryRefresh.refresh(this)) {
                fetchSummary(design)
            }
        }
        // Runs every pass, so a false refresh is rechecked one second later.
        delay(1000L)
    }
}
