package com.github.kr328.clash

/**
 * Holds no state, so one instance can serve every event.
 */
class ImportEventHandler {
    suspend operator fun invoke(it: BaseActivity.Event) {
        // Events are ignored.
    }
}
