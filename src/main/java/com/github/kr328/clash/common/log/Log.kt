/*
 * Writes debug lines to Android's log under one fixed tag.
 */
package com.github.kr328.clash.common.log

object Log {
    private const val TAG = "ClashMetaForAndroid"

    fun d(message: String) {
        android.util.Log.d(TAG, message)
    }
}
