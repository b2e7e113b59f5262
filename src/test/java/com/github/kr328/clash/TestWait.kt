package com.github.kr328.clash

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs what is queued on the main looper. */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Idles the main looper until [done] holds; fails after 30 s of wall clock. */
internal fun until(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!done()) {
        require(System.currentTimeMillis() < end)
        Thread.sleep(10)
        idle()
    }
}
