package com.github.kr328.clash

/** An action a BaseActivity hands to a clickable view (MainActivityOnClickListener6). */
fun interface BaseActivityOnClickListener0 {
    fun invoke()
}
