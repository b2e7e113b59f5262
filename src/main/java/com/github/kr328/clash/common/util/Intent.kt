package com.github.kr328.clash.common.util

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import java.util.UUID
import kotlin.reflect.KClass

/** An explicit intent for this component of the app. */
val KClass<*>.intent: Intent
    get() = Intent().setComponent(ComponentName(packageName, java.name))

/** Carries a profile's UUID as the intent's data (read back with [uuid]). */
fun Intent.setUUID(uuid: UUID): Intent = setData(Uri.fromParts("uuid", uuid.toString(), null))

val Intent.uuid: UUID?
    get() = data?.takeIf { it.scheme == "uuid" }?.schemeSpecificPart?.let(UUID::fromString)
