/*
 * A caller-facing view of a profile. imported is true once it has been committed, while the other
 * fields may come from the pending draft.
 */
package com.github.kr328.clash.service.model

import java.util.UUID

data class Profile(
    val uuid: UUID,
    val name: String,
    val type: Type,
    val source: String,
    val interval: Long,
    val ageSecretKey: String?,
    val imported: Boolean,
    val upload: Long,
    val download: Long,
    val total: Long,
    val expire: Long,
) {
    enum class Type { Url, File }
}
