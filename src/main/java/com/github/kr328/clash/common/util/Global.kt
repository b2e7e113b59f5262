package com.github.kr328.clash.common.util

import com.pangzi.clashmeta.R

/** The application's package: the one its resources (R) are generated for. */
@JvmField
val packageName: String = R::class.java.name.substringBeforeLast('.')
