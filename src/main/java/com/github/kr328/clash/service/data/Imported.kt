/*
 * One row of the imported or pending table. When download fills expire, it holds milliseconds.
 */
package com.github.kr328.clash.service.data

import com.github.kr328.clash.service.model.Profile
import java.util.UUID

data class Imported(
    val uuid: UUID,
    val name: String,
    val type: Profile.Type,
    val source: String,
    val interval: Long,
    val ageSecretKey: String?,
    val upload: Long,
    val download: Long,
    val total: Long,
    val expire: Long,
)
