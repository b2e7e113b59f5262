/*
 * One stored choice, saying which node the group proxy selects in profile uuid.
 */
package com.github.kr328.clash.service.data

import java.util.UUID

data class Selection(val uuid: UUID, val proxy: String, val selected: String)
