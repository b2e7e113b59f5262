/*
 * Writes the uuid into the airport-managed-profile marker in the pending directory for uuid and
 * removes the independent-profile marker.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.util.pendingDir
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

class MainActivityAccountOperationPending(
    private val activity: MainActivity,
    private val uuid: UUID,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val dir = activity.pendingDir.resolve(uuid.toString())
        val name = uuid.toString()
        // Fails if the name does not round-trip through UUID parsing.
        require(UUID.fromString(name).toString() == name)
        dir.resolve("airport-managed-profile").writeText("$name\n")
        dir.resolve("independent-profile").delete()
    }
}
