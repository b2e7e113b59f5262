package com.github.kr328.clash.design.model

/** An entry of a files list. */
data class File(val name: String, val isDirectory: Boolean)
