/*
 * Runs the airport node test as the block given to withClash.
 */
package com.github.kr328.clash

import com.github.kr328.clash.util.withClash

internal suspend fun testNodesResult() = withClash { runAirportNodeTest() }
