/*
 * Chooses the imported profile to make active and explains why a profile may be refused. active
 * keeps the stored active profile if it exists, then optionally tries the account's profile UUID,
 * dropping it when ExportName.blockReason is non-blank, then falls back to a scan of imports. Any
 * newly chosen profile is handed to ProfileProcessor.active.
 */
package com.github.kr328.clash.service

import android.content.Context

import com.github.kr328.clash.common.account.AirportAccount
import com.github.kr328.clash.common.account.ExportName
import com.github.kr328.clash.service.data.ImportedDao
import com.github.kr328.clash.service.data.Imported
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.importedDir

import java.util.UUID

object ProfileAccess {
    suspend fun active(context: Context, selectImported: Boolean): Imported? {
        // A stored active profile returns at once, skipping the block check and activation.
        ServiceStore(context).activeProfile?.let { uuid ->
            ImportedDao().queryByUUID(uuid)?.let { return it }
        }
        if (!selectImported) return null

        // Each step yields null on failure: blank string, cachedAccess false, unparseable UUID or
        // unknown record.
        var selected = AirportAccount.load(context)
            ?.profile
            ?.takeIf { it.isNotBlank() }
            ?.takeIf { AirportAccount.cachedAccess(context) }
            ?.let { raw -> runCatching { UUID.fromString(raw) }.getOrNull() }
            ?.let { uuid -> ImportedDao().queryByUUID(uuid) }

        if (selected != null && ExportName.blockReason(
                context,
                selected.uuid.toString(),
                selected.source,
                selected.expire,
                selected.upload,
                selected.download,
                selected.total,
            ).isNotBlank()
        ) {
            selected = null
        }

        // Fall back to the newest imported profile with a non-empty config that is not managed
        if (selected == null) {
            // Scans from the list's last entry backwards, stopping at the first match.
            selected = ImportedDao().queryAllUUIDs().asReversed().firstNotNullOfOrNull { uuid ->
                val imported = ImportedDao().queryByUUID(uuid) ?: return@firstNotNullOfOrNull null
                val config = context.importedDir.resolve(uuid.toString()).resolve("config.yaml")
                val normal = config.isFile && config.length() > 0L &&
                    !ExportName.managed(context, uuid.toString(), imported.source)
                imported.takeIf { normal }
            }
        }

        // Returns null when no candidate survived.
        return selected?.also { imported ->
            ProfileProcessor.active(context, imported.uuid)
        }
    }

    suspend fun blockReason(context: Context, uuid: UUID?): String {
        // A null UUID and an unknown UUID get the same fixed message.
        if (uuid == null) return "请先导入并选择有效配置"
        val imported = ImportedDao().queryByUUID(uuid) ?: return "请先导入并选择有效配置"
        return ExportName.blockReason(
            context,
            imported.uuid.toString(),
            imported.source,
            imported.expire,
            imported.upload,
            imported.download,
            imported.total,
        )
    }
}
