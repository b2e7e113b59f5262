/*
 * Checks the preconditions before applying network preferences. It requests VPN permission only
 * when tun is being enabled and, if the mode is changing, re-selects the current airport node. It
 * returns false only when the user declines the VPN dialog; a failed node re-selection throws
 * instead.
 */
package com.github.kr328.clash

import android.app.Activity
import android.net.VpnService
import androidx.activity.result.contract.ActivityResultContracts
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.util.withClash
import org.json.JSONObject

class VpnPermissionCheck(
    private val enableTun: Boolean?,
    private val activity: MainActivity,
    private val design: MainDesign,
    private val changingMode: Boolean,
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        // VpnService.prepare returns null once permission is granted, so the system dialog appears
        // only when still needed.
        val intent = if (enableTun == true) VpnService.prepare(activity) else null
        if (intent != null) {
            val result = activity.startActivityForResult(ActivityResultContracts.StartActivityForResult(), intent)
            // Any result other than RESULT_OK counts as cancelled, so the method stops before node
            // re-selection.
            if (result.resultCode != Activity.RESULT_OK) {
                design.showToast("VPN 授权已取消，保留原连接和设置", ToastDuration.Long)
                return false
            }
        }

        if (changingMode) {
            val nodes = withClash { queryAirportNodes() }
            val selected = JSONObject(nodes).optString("selected")
            // A blank selection skips re-selection, and only a false result fails.
            if (selected.isNotBlank() && withClash { selectAirportNode(selected) } == false) {
                throw IllegalStateException("当前节点或账号状态已变化，请刷新后重试")
            }
            return true
        }

        return true
    }
}
