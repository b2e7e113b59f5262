/*
 * Volatile flags that ClashRuntime sets and FilesClient reads, possibly from different threads.
 */
package com.github.kr328.clash.service

import java.util.UUID

object StatusProvider {
    @Volatile
    var serviceRunning: Boolean = false

    @Volatile
    var loadedProfile: UUID? = null
}
