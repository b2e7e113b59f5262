/*
 * Applies a network preferences change as a suspendable action. When the mode is changing, it
 * re-selects the current airport node, writes the new mode into the persisted override and reads
 * it back to confirm. Either failure throws IllegalStateException before the tun preference is
 * stored.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.util.withClash
import org.json.JSONObject

class NetworkPreferencesApply(
    private val changingMode: Boolean,
    private val enableTun: Boolean?,
    private val activity: MainActivity,
    private val mode: TunnelState.Mode?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        if (changingMode) {
            val nodes = withClash { queryAirportNodes() }
            val selected = JSONObject(nodes).optString("selected")
            // optString yields an empty string when "selected" is absent, so there is nothing to
            // re-select; only an explicit false result aborts.
            if (selected.isNotBlank() && withClash { selectAirportNode(selected) } == false) {
                throw IllegalStateException("当前节点或账号状态已变化，请刷新后重试")
            }
            withClash {
                val override = queryOverride(Clash.OverrideSlot.Persist)
                override.mode = mode
                patchOverride(Clash.OverrideSlot.Persist, override)
                // The readback confirms that the patch persisted; a mismatch throws, leaving
                // enableVpn unchanged.
                if (queryOverride(Clash.OverrideSlot.Persist).mode != mode) {
                    throw IllegalStateException("模式保存失败，请重试")
                }
            }
        }
        // A null enableTun keeps the stored VPN preference as it was.
        enableTun?.let { activity.uiStore.enableVpn = it }
    }
}
