/*
 * Runs the manager's airport node test and returns its result directly.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun IClashManager.runAirportNodeTest() = testAirportNodes()
