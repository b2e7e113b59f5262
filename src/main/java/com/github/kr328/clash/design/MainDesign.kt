/*
 * Drives the main screen: suspend setters switch to the main thread and push connection, account,
 * traffic and node state into the data binding, the node pop-up and the overflow menu. Clicks from
 * the layout, pop-up buttons, menu items and node rows all go through request. For
 * connection-changing actions, request marks the screen busy and then sends the action on the
 * requests channel; setConnectionBusy(false) later clears that state. The pop-up views and the
 * open PopupMenu live in nullable fields that are set only while they are shown. Updates reach
 * them through safe calls and do nothing once they are dismissed.
 */
package com.github.kr328.clash.design

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.kr328.clash.MainActivity
import com.github.kr328.clash.core.model.TunnelState.Mode
import com.github.kr328.clash.core.util.scaleTraffic
import com.github.kr328.clash.core.util.trafficString
import com.github.kr328.clash.design.databinding.DesignAboutBinding
import com.github.kr328.clash.design.databinding.DesignMainBinding
import com.github.kr328.clash.design.util.root
import com.github.kr328.clash.design.util.resolveThemedColor
import com.google.android.material.button.MaterialButton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainDesign(activity: MainActivity) : Design<MainDesign.Request>(activity) {
    /**
     * onBindViewHolder reads delay as follows: -2 means unsupported, 65535 or more means timeout,
     * a positive value is milliseconds, 0 means unavailable and any other negative value means
     * untested.
     */
    data class Node(val name: String, val type: String, val delay: Int)

    /**
     * request treats eight of these as connection requests: ToggleStatus, RefreshNodes, TestNodes,
     * SelectNode, the three mode requests and ToggleTun.
     */
    enum class Request {
        ToggleStatus, OpenAccount, OpenStore, OpenForgotPassword, OpenInvite, OpenProxy,
        OpenProfiles, OpenProviders, OpenLogs, OpenSettings, OpenHelp, OpenAbout, OpenImport,
        OpenAdvancedProxy, TestNodes, RefreshNodes, SelectNode, Support1, Support2, Support3,
        SmartMode, GlobalMode, FollowProfileMode, ToggleTun, CopyHttp, CopySocks, CopyPort, TelegramProxy
    }

    override val root: View
        get() = binding.root
    val binding = DesignMainBinding.inflate(
        LayoutInflater.from(activity), activity.root, false,
    )
    val adapter = NodeAdapter()
    /**
     * updateNodes replaces this list wholesale, and NodeAdapter reads it directly for counts and
     * rows.
     */
    var nodes = listOf<Node>()
    var selected = ""
    var running = false
    var testing = false
    /**
     * request sets this flag before sending a connection request. It is cleared by
     * setConnectionBusy(false), or by request itself when the send fails.
     */
    var connectionBusy = false
    var telegramBusy = false
    var profileKey = ""
    /**
     * Survives later updateNodes calls for the same profile, and is cleared only when the profile
     * key changes.
     */
    var nodeNotice = ""
    var moreMenu: PopupMenu? = null
    var popup: PopupWindow? = null
    var menuStatus: TextView? = null
    var progress: ProgressBar? = null
    var testButton: MaterialButton? = null
    var refreshButton: MaterialButton? = null
    /**
     * mode is the one in effect and supplies labels; persistedMode is the saved choice and drives
     * the menu check marks, where null means following the profile.
     */
    var mode: Mode? = null
    var persistedMode: Mode? = null
    var modeIsActive = false
    var tunEnabled = true
    var tunActive = false
    /**
     * A row click sets this just before sending SelectNode, so the handler can read which node was
     * chosen.
     */
    var requestedNode = ""
    var hasProviders = false

    init {
        // Lets the layout's binding expressions reach this object.
        binding.self = this
        // Each tap builds a new PopupMenu, so its item states come from the fields at that moment.
        binding.more.setOnClickListener { anchor -> PopupMenu(activity, anchor).build() }
    }

    suspend fun setClashRunning(running: Boolean) = withContext(Dispatchers.Main) { binding.clashRunning = running }
    suspend fun setAccountSummary(summary: String) = withContext(Dispatchers.Main) { binding.accountSummary = summary }
    suspend fun setProfileName(name: String?) = withContext(Dispatchers.Main) { binding.profileName = name }
    /**
     * For example, a value with 5 in the high word and 7 in the low word passes 5 and 7 through
     * scaleTraffic separately before adding them.
     */
    suspend fun setForwarded(value: Long) = withContext(Dispatchers.Main) {
        // The value packs two 32-bit traffic counters; both are shown as one total.
        val upper = scaleTraffic(value ushr 32)
        binding.forwarded = trafficString(scaleTraffic(value and 0xFFFFFFFFL) + upper)
    }

    /**
     * The fields must be assigned before modeLabel() runs and before updateMoreMenu, because both
     * read them.
     */
    suspend fun setNetworkState(currentMode: Mode?, savedMode: Mode?, connected: Boolean, enableTun: Boolean, activeTun: Boolean, localProxy: String) = withContext(Dispatchers.Main) {
        mode = currentMode
        persistedMode = savedMode
        modeIsActive = connected
        tunEnabled = enableTun
        tunActive = activeTun
        binding.connectionDetail = "本地代理：$localProxy · 模式：${modeLabel()}"
        updateMoreMenu()
    }

    suspend fun setSelectedNode(name: String, detail: String) = withContext(Dispatchers.Main) {
        binding.selectedNodeName = name
        binding.nodeDetail = detail
    }

    /**
     * Clearing busy also clears connectionToggling; setting busy leaves the toggling flag as
     * request set it.
     */
    suspend fun setConnectionBusy(busy: Boolean) = withContext(Dispatchers.Main) {
        connectionBusy = busy
        binding.connectionBusy = busy
        if (!busy) binding.connectionToggling = false
        updateMenuControls()
    }

    suspend fun setHasProviders(has: Boolean) = withContext(Dispatchers.Main) {
        hasProviders = has
        updateMoreMenu()
    }

    /**
     * Opens the node pop-up under the node selector: status line, progress, test and refresh buttons
     * and the node list. Dismissing it clears the references through MainDesignDismissListener.
     */
    suspend fun showNodeMenu() = withContext(Dispatchers.Main) {
        // The status line starts with the last operation notice, so an open pop-up shows what was
        // last reported.
        menuStatus = TextView(context).apply { setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(4)); text = nodeNotice }
        progress = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { isIndeterminate = true }
        testButton = MaterialButton(context).apply { text = "测试延迟"; setOnClickListener(MainDesignClickListener(this@MainDesign, Request.TestNodes)) }
        refreshButton = MaterialButton(context).apply { text = "刷新节点"; setOnClickListener(MainDesignClickListener(this@MainDesign, Request.RefreshNodes)) }
        val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context); adapter = this@MainDesign.adapter }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(context.resolveThemedColor(android.R.attr.colorBackground))
            addView(menuStatus)
            addView(progress)
            addView(LinearLayout(context).apply { gravity = Gravity.END; addView(refreshButton); addView(testButton) })
            addView(list)
        }
        popup = PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            setOnDismissListener(MainDesignDismissListener(this@MainDesign))
            showAsDropDown(binding.nodeSelector)
        }
        // Applies the current busy and testing state to the buttons and progress bar just created.
        updateMenuControls()
    }

    suspend fun setConnectionStatus(status: String) = withContext(Dispatchers.Main) {
        binding.connectionStatusText = status
    }

    /**
     * The progress bar follows connectionBusy rather than isTesting. The adapter refresh lets rows
     * show or drop the testing label.
     */
    suspend fun setNodeOperation(message: String, isTesting: Boolean = false) = withContext(Dispatchers.Main) {
        testing = isTesting
        nodeNotice = message
        menuStatus?.text = message
        progress?.visibility = if (connectionBusy) View.VISIBLE else View.GONE
        updateMenuControls()
        adapter.notifyDataSetChanged()
    }

    /**
     * When no error is passed, the status text falls back to nodeNotice and then to a count line.
     * For example, a blank error, a blank notice, three items and connected=true give a line
     * starting with "3 个节点". While testing or busy, the status line is left alone so operation
     * messages stay visible.
     */
    suspend fun updateNodes(profile: String, items: List<Node>, choice: String, connected: Boolean, error: String) = withContext(Dispatchers.Main) {
        if (profile != profileKey) { profileKey = profile; nodeNotice = "" }
        nodes = items
        selected = choice
        running = connected
        if (!testing && !connectionBusy) menuStatus?.text = error.ifBlank {
            nodeNotice.ifBlank {
                if (items.isEmpty()) "暂无节点，请导入订阅或更新当前配置"
                else if (connected) "${items.size} 个节点 · 点击切换，✓ 为当前节点"
                else "${items.size} 个节点 · 可直接选择和测试延迟"
            }
        }
        updateMenuControls()
        adapter.notifyDataSetChanged()
    }

    /**
     * Runs on the main thread from click listeners and changes the binding directly.
     */
    fun request(request: Request) {
        // Requests that touch the connection lock the controls until they are handled.
        val connectionRequest = request in setOf(
            Request.ToggleStatus, Request.RefreshNodes, Request.TestNodes, Request.SelectNode,
            Request.SmartMode, Request.GlobalMode, Request.FollowProfileMode, Request.ToggleTun,
        )
        // While busy, connection requests, OpenAccount and OpenImport are dropped silently; other
        // page requests such as OpenLogs still go through.
        if (connectionBusy && (connectionRequest || request == Request.OpenAccount || request == Request.OpenImport)) return
        if (connectionRequest) {
            connectionBusy = true
            binding.connectionBusy = true
            binding.connectionToggling = request == Request.ToggleStatus
            // Forces the binding to apply the busy state now rather than on the next frame, so
            // controls look disabled before the request is sent.
            binding.executePendingBindings()
            updateMenuControls()
        }
        // If the channel refuses the request, nothing will ever clear the busy state, so it is
        // undone here.
        if (requests.trySend(request).isFailure && connectionRequest) {
            connectionBusy = false
            binding.connectionBusy = false
            binding.connectionToggling = false
            updateMenuControls()
        }
    }

    fun updateMenuControls() {
        // Testing needs at least one node, while refreshing is allowed with an empty list.
        testButton?.isEnabled = !connectionBusy && !testing && nodes.isNotEmpty()
        refreshButton?.isEnabled = !connectionBusy && !testing
        progress?.visibility = if (connectionBusy) View.VISIBLE else View.GONE
        adapter.notifyDataSetChanged()
        updateMoreMenu()
    }

    /**
     * Fixed items use ids 100–108. The trailing items use ids 0–9, equal to their index in pageItems,
     * which the else branch relies on. New fixed ids must stay outside 0 to pageItems.size - 1.
     */
    private fun PopupMenu.build() {
        // Stored before updateMoreMenu runs, because updateMoreMenu finds items through this
        // field.
        moreMenu = this
        menu.add(0, 100, 0, "当前模式").isEnabled = false
        menu.add(1, 101, 1, "智能模式").isCheckable = true
        menu.add(1, 102, 2, "全局模式").isCheckable = true
        menu.add(1, 105, 3, "跟随配置").isCheckable = true
        // The group is not exclusive, so the three mode items behave as plain check boxes whose
        // marks updateMoreMenu sets from persistedMode.
        menu.setGroupCheckable(1, true, false)
        menu.add(2, 103, 4, "虚拟网卡 TUN").isCheckable = true
        menu.add(0, 104, 5, "HTTP：127.0.0.1:54321（复制）")
        menu.add(0, 106, 6, "SOCKS5：127.0.0.1:54321（复制）")
        menu.add(0, 107, 7, "复制端口：54321")
        menu.add(0, 108, 8, "电报设置代理")
        val pageItems = listOf("忘记密码" to Request.OpenForgotPassword, "邀请赚钱" to Request.OpenInvite, "导入订阅配置和节点" to Request.OpenImport, "订阅管理" to Request.OpenProfiles, "高级代理" to Request.OpenAdvancedProxy, "配置提供者" to Request.OpenProviders, "日志" to Request.OpenLogs, "设置" to Request.OpenSettings, "帮助" to Request.OpenHelp, "关于" to Request.OpenAbout)
        // Orders from 9 upward place these after the fixed items, whose orders run from 0 to 8.
        pageItems.forEachIndexed { index, item -> menu.add(0, index, index + 9, item.first) }
        setOnMenuItemClickListener { item ->
            when (item.itemId) {
                100 -> request(Request.OpenStore)
                101 -> request(Request.SmartMode)
                102 -> request(Request.GlobalMode)
                103 -> request(Request.ToggleTun)
                104 -> request(Request.CopyHttp)
                105 -> request(Request.FollowProfileMode)
                106 -> request(Request.CopySocks)
                107 -> request(Request.CopyPort)
                108 -> request(Request.TelegramProxy)
                else -> request(pageItems[item.itemId].second)
            }
            // Returning true marks the click as handled.
            true
        }
        // After dismissal, updateMoreMenu returns early until a new menu is built.
        setOnDismissListener { moreMenu = null }
        updateMoreMenu()
        show()
    }

    fun updateMoreMenu() {
        // Does nothing when no overflow menu is open.
        val menu = moreMenu?.menu ?: return
        // The title uses the mode in effect, while the checks use the saved mode. So with
        // persistedMode null and mode Rule, the follow-profile item is checked and the title names
        // smart mode.
        menu.findItem(100)?.title = "当前模式：${modeLabel()}${if (modeIsActive) "（已生效）" else "（待连接）"}"
        menu.findItem(101)?.isChecked = persistedMode == Mode.Rule
        menu.findItem(102)?.isChecked = persistedMode == Mode.Global
        menu.findItem(105)?.isChecked = persistedMode == null
        menu.findItem(103)?.apply {
            isChecked = tunEnabled
            // Active TUN is reported first. For example, tunEnabled=true with no connection gives
            // "开（待连接）", and tunEnabled=false while connected gives "关（仅本机代理）".
            title = "虚拟网卡 TUN：${when {
                tunActive -> "开（已生效）"
                tunEnabled && modeIsActive -> "开（尚未生效）"
                tunEnabled -> "开（待连接）"
                modeIsActive -> "关（仅本机代理）"
                else -> "关"
            }}"
        }
        menu.findItem(108)?.apply {
            // The Telegram item needs a live connection and no connection or Telegram work in
            // progress.
            isEnabled = modeIsActive && !connectionBusy && !telegramBusy
            title = if (modeIsActive) "电报设置代理" else "电报设置代理（请先开启连接）"
        }
        // Mode and TUN switches are locked while a connection request is pending.
        listOf(101, 102, 103, 105).forEach { id -> menu.findItem(id)?.isEnabled = !connectionBusy }
        // Item 5 opens the providers of the running profile.
        menu.findItem(5)?.isEnabled = hasProviders
    }

    /**
     * A null mode maps to the follow-profile label, matching the meaning of a null saved mode.
     */
    fun modeLabel(): String = when (mode) {
        Mode.Rule -> "智能模式"
        Mode.Global -> "全局模式"
        Mode.Direct -> "直连模式"
        Mode.Script -> "脚本模式"
        null -> "跟随配置"
    }

    /**
     * Returns the shown dialog so the caller can keep or dismiss it.
     */
    suspend fun showAbout(versionName: String): AlertDialog = withContext(Dispatchers.Main) {
        val view = DesignAboutBinding.inflate(LayoutInflater.from(context), null, false).also {
            it.versionName = versionName
        }.root
        AlertDialog.Builder(context).setView(view).show()
    }

    fun copyAddress(address: String) {
        // Any exception from the clipboard service is caught and reported with a long toast
        // instead of propagating.
        try {
            (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("本机代理", address))
            Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(context, "复制失败，请重试", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The result is truncated. For example, 16 dp at density 2.625 gives 42.0, which becomes 42
     * px, and 1 dp at density 0.75 gives 0.
     */
    fun dpToPx(value: Int): Int = (value * context.resources.displayMetrics.density).toInt()

    /**
     * Inner class that reads nodes, selected, testing and connectionBusy from the design on each
     * bind. Every change goes through notifyDataSetChanged.
     */
    inner class NodeAdapter : RecyclerView.Adapter<NodeHolder>() {
        override fun getItemCount(): Int = nodes.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NodeHolder {
            val root = LinearLayout(context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dpToPx(8), dpToPx(15), dpToPx(8), dpToPx(15))
                isClickable = true
                isFocusable = true
            }
            val selection = TextView(context).apply {
                textSize = 14f
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            val name = TextView(context).apply {
                textSize = 14f
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            }
            val delay = TextView(context).apply { textSize = 12f; gravity = Gravity.END }
            // The 72 dp side widths are placeholders that onBindViewHolder overwrites for each
            // row.
            root.addView(selection, LinearLayout.LayoutParams(dpToPx(72), ViewGroup.LayoutParams.WRAP_CONTENT))
            root.addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            root.addView(delay, LinearLayout.LayoutParams(dpToPx(72), ViewGroup.LayoutParams.WRAP_CONTENT))
            return NodeHolder(root, selection, name, delay)
        }
        override fun onBindViewHolder(holder: NodeHolder, position: Int) {
            val node = nodes[position]
            // Selection is matched by name, so nodes sharing the selected name are all marked.
            holder.selection.text = if (node.name == selected) "✓" else ""
            holder.name.text = node.name
            holder.name.setTypeface(null, if (node.name == selected) Typeface.BOLD else Typeface.NORMAL)
            // Testing overrides every delay. Otherwise, for example, 70000 shows as timeout, 120
            // as "120 ms" and -1 as untested.
            val label = when {
                testing -> "测试中"
                node.delay == -2 -> "暂不支持测速"
                node.delay >= 65535 -> "超时"
                node.delay > 0 -> "${node.delay} ms"
                node.delay == 0 -> "不可用"
                else -> "未测试"
            }
            holder.delay.text = label
            // Both side columns get the same width so the name stays centered. For example, with a
            // label measuring 60 px and 8 dp equal to 21 px, the width is 81 px, which beats the
            // 63 px minimum of 24 dp.
            val sideWidth = maxOf(dpToPx(24), dpToPx(8) + holder.delay.paint.measureText(holder.delay.text.toString()).toInt())
            holder.selection.layoutParams = holder.selection.layoutParams.also { it.width = sideWidth }
            holder.delay.layoutParams = holder.delay.layoutParams.also { it.width = sideWidth }
            val enabled = !connectionBusy && !testing
            holder.itemView.isEnabled = enabled
            // Only connectionBusy dims the row; during testing rows are disabled but keep full
            // opacity.
            holder.itemView.alpha = if (connectionBusy) 0.6f else 1f
            holder.itemView.contentDescription = "${node.name}，${holder.delay.text}${if (node.name == selected) "，已选中" else "，点击选择"}"
            holder.itemView.setOnClickListener {
                // The state is rechecked at click time because it may have changed since the row
                // was bound.
                if (!connectionBusy && !testing) { requestedNode = node.name; request(Request.SelectNode) }
            }
        }
    }

    class NodeHolder(root: LinearLayout, val selection: TextView, val name: TextView, val delay: TextView) : RecyclerView.ViewHolder(root)
}
