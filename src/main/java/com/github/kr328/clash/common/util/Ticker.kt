package com.github.kr328.clash.common.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.delay

/** Sends the current time once every [periodMillis], starting now, until it is cancelled. */
@OptIn(ExperimentalCoroutinesApi::class)
fun CoroutineScope.ticker(periodMillis: Long): ReceiveChannel<Long> = produce {
    while (true) {
        send(System.currentTimeMillis())
        delay(periodMillis)
    }
}
