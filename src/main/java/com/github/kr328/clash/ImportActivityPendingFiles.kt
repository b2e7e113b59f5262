/*
 * Writes a pending profile's files into a per-UUID folder under pendingDir: the user-agent line
 * always, and config.yaml only when normalized YAML is given.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.account.AirportAccount
import com.github.kr328.clash.service.util.pendingDir
import java.util.UUID

suspend fun ImportActivity.writePendingFiles(uuid: UUID, normalized: String?) {
    val dir = pendingDir.resolve(uuid.toString())

    dir.resolve("subscription-user-agent")
        .writeText(AirportAccount.ua + "-meta" + "\n")

    normalized?.let { yaml -> dir.resolve("config.yaml").writeText(yaml) }
}
