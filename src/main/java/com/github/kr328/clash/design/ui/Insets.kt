/*
 * Four side values with value equality, which lets Surface skip unchanged updates.
 */
package com.github.kr328.clash.design.ui

data class Insets(
    @JvmField val start: Int,
    @JvmField val top: Int,
    @JvmField val end: Int,
    @JvmField val bottom: Int,
) {
    companion object {
        @JvmField
        val EMPTY = Insets(0, 0, 0, 0)
    }
}
