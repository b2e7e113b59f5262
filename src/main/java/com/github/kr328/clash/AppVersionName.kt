/*
 * Builds a two-line version string: the app's version resource, then the native core version with
 * underscores turned into hyphens.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.bridge.Bridge
import com.pangzi.clashmeta.R

import kotlinx.coroutines.CoroutineScope

internal class AppVersionName(
    private val activity: MainActivity,
) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String =
        activity.getString(R.string.airport_version) + "\n" + Bridge.nativeCoreVersion().replace("_", "-")
}
