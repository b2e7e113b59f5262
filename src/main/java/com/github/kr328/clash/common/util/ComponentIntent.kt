package com.github.kr328.clash.common.util

import android.content.Intent
import kotlin.reflect.KClass

/** The same intent as [intent], for callers that use the getter's name. */
fun KClass<*>.getIntent(): Intent = intent
