/*
 * Two duration choices, Short and Long, with ordinals 0 and 1 in that order.
 */
package com.github.kr328.clash.design.ui

enum class ToastDuration {
    Short, Long
}
