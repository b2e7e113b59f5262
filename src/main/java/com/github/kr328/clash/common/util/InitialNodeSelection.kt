/*
 * Works out, from an override JSON object and the current selections, the ordered group-to-node
 * choices needed to restore a queued node path, and returns an empty list whenever any check
 * fails. plan reads only its arguments and builds a new list.
 */
package com.github.kr328.clash.common.util

import org.json.JSONArray
import org.json.JSONObject

object InitialNodeSelection {
    data class Choice(val group: String, val name: String)

    fun plan(overrides: JSONObject, currentSelected: LinkedHashMap<String, String>): List<Choice> {
        if (currentSelected.isNotEmpty() || overrides.optString("error").isNotBlank()) return emptyList()
        val currentGroup = overrides.optString("group")
        val queuedGroup = overrides.optJSONArray("nodes")?.optJSONObject(0) ?: return emptyList()
        val queuedNode = queuedGroup.optString("name")
        val selections = queuedGroup.optJSONArray("selections") ?: return emptyList()
        if (currentGroup.isBlank() || queuedNode.isBlank() || selections.length() == 0) return emptyList()

        val choices = (0 until selections.length()).map {
            // A non-object entry returns from plan itself, not just from the lambda, because map
            // is inline.
            val selection = selections.optJSONObject(it) ?: return emptyList()
            Choice(selection.optString("group"), selection.optString("name"))
        }
        if (choices.any { it.group.isBlank() || it.name.isBlank() }) return emptyList()
        /**
         * The chain must start at the current group and end at the queued node, e.g. A→B then
         * B→node1 with group A and node node1.
         */
        if (choices.first().group != currentGroup || choices.last().name != queuedNode) return emptyList()

        /**
         * Reversed so the innermost group is set first: that example gives (B, node1) then (A, B).
         */
        val restore = choices.asReversed().toMutableList()
        if (currentGroup != "GLOBAL") {
            val groups = overrides.optJSONArray("groups") ?: JSONArray()
            val global = (0 until groups.length()).mapNotNull { groups.optJSONObject(it) }
                .firstOrNull { it.optString("name") == "GLOBAL" }
            val globalProxies = global?.optJSONArray("proxies") ?: JSONArray()
            val proxies = (0 until globalProxies.length()).map { globalProxies.optString(it) }
            // With no GLOBAL group in the list the current group is used; a GLOBAL group whose
            // type is not select adds nothing.
            val globalSelected = when {
                global == null -> currentGroup
                global.optString("type") != "select" -> null
                currentGroup in proxies -> currentGroup
                queuedNode in proxies -> queuedNode
                else -> null
            }
            if (globalSelected != null) restore += Choice("GLOBAL", globalSelected)
        }
        return restore
    }
}
