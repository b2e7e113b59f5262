/*
 * Checks InitialNodeSelection.plan, which turns a node catalog and the saved selections into the
 * ordered group choices that lead to the catalog's node, with an optional GLOBAL choice; it
 * returns nothing when selections exist, the chain does not start at the catalog group, or the
 * catalog has an error.
 */
package com.github.kr328.clash.common.util

import com.github.kr328.clash.common.util.InitialNodeSelection.Choice
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InitialNodeSelectionTest {
    /**
     * HK is reached by picking Auto in the first group, then HK in Auto; global is an optional
     * GLOBAL group object.
     */
    private fun catalog(global: String?, first: String = "Proxy") = JSONObject(
        """{"group":"Proxy","nodes":[{"name":"HK","selections":[{"group":"$first","name":"Auto"},{"group":"Auto","name":"HK"}]}],
           "groups":[${global ?: ""}]}"""
    )

    @Test
    fun planRestoresTheChainAndGlobal() {
        // The chain is applied innermost first: Auto to HK, then Proxy to Auto.
        val chain = listOf(Choice("Auto", "HK"), Choice("Proxy", "Auto"))
        assertEquals(chain + Choice("GLOBAL", "Proxy"), InitialNodeSelection.plan(catalog(null), linkedMapOf()))
        // GLOBAL picks Proxy when absent or listing Proxy, picks HK when that is all it lists, and
        // is left out when it is url-test.
        assertEquals(chain + Choice("GLOBAL", "Proxy"),
            InitialNodeSelection.plan(catalog("""{"name":"GLOBAL","type":"select","proxies":["DIRECT","Proxy"]}"""), linkedMapOf()))
        assertEquals(chain + Choice("GLOBAL", "HK"),
            InitialNodeSelection.plan(catalog("""{"name":"GLOBAL","type":"select","proxies":["HK"]}"""), linkedMapOf()))
        assertEquals(chain, InitialNodeSelection.plan(catalog("""{"name":"GLOBAL","type":"url-test","proxies":["Proxy"]}"""), linkedMapOf()))
    }

    @Test
    fun planIsEmptyWhenNothingIsToRestore() {
        assertEquals(emptyList<Choice>(), InitialNodeSelection.plan(catalog(null), linkedMapOf("Proxy" to "Auto")))
        assertEquals(emptyList<Choice>(), InitialNodeSelection.plan(catalog(null, first = "Other"), linkedMapOf()))
        assertEquals(emptyList<Choice>(), InitialNodeSelection.plan(catalog(null).put("error", "bad"), linkedMapOf()))
    }
}
