/*
 * Shows a searchable list of nodes as cards and turns taps into Select and Test requests on the
 * inherited requests channel. The caller pushes state through update, then ends the selecting or
 * testing phase with clearBusy or finishTesting. Each of these and both click handlers re-run
 * updateControls and rebind all rows with notifyDataSetChanged. The flags running, busy, testing
 * and tested are shared by the button logic and the adapter, so a row's text and enabled state are
 * decided when it is bound.
 */
package com.github.kr328.clash.design

import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.addTextChangedListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.NodesActivity
import com.github.kr328.clash.design.databinding.DesignNodesBinding
import com.github.kr328.clash.design.util.applyFrom
import com.github.kr328.clash.design.util.resolveThemedColor
import com.github.kr328.clash.design.util.root
import com.google.android.material.card.MaterialCardView
import com.pangzi.clashmeta.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NodesDesign(
    activity: NodesActivity,
) : Design<NodesDesign.Request>(activity) {
    /**
     * Select carries the tapped node's name; Test carries no data.
     */
    sealed class Request {
        data class Select(val name: String) : Request()
        object Test : Request()
    }

    /**
     * The adapter reads delay this way: 0 or at least 65535 means timeout, a positive value is
     * milliseconds, and anything else falls through to the pending or no-result text.
     */
    data class Node(
        val name: String,
        val type: String,
        val delay: Int,
    )

    private val binding = DesignNodesBinding.inflate(LayoutInflater.from(activity), activity.root, false)

    override val root: View
        get() = binding.root

    private val adapter = NodeAdapter()
    private var nodes = emptyList<Node>()
    private var selected = ""
    internal var running = false
    internal var busy = false
    internal var testing = false
    /**
     * Set only by a completed finishTesting and cleared when a new test starts. For a node without
     * a usable delay, it decides between the no-result text and the pending text.
     */
    private var tested = false

    init {
        binding.self = this
        binding.activityBarLayout.applyFrom(activity)
        binding.nodesList.layoutManager = LinearLayoutManager(activity)
        binding.nodesList.adapter = adapter
        binding.searchNodes.addTextChangedListener {
            filterNodes()
        }
        binding.testNodes.setOnClickListener {
            // Setting the flags before sending makes every row show the testing text and disables
            // the cards and the button. A second tap therefore cannot send another Test until
            // finishTesting runs.
            tested = false
            testing = true
            updateControls()
            adapter.notifyDataSetChanged()
            requests.trySend(Request.Test)
        }
    }

    // Ends the busy state entered when a node was clicked.
    suspend fun clearBusy() = withContext(Dispatchers.Main) {
        busy = false
        updateControls()
        adapter.notifyDataSetChanged()
    }

    /**
     * When completed is false, tested stays false because the click reset it. Rows without a delay
     * then fall back to the pending text.
     */
    suspend fun finishTesting(completed: Boolean) = withContext(Dispatchers.Main) {
        testing = false
        if (completed) {
            tested = true
        }
        updateControls()
        adapter.notifyDataSetChanged()
    }

    /**
     * Runs on Main because it touches views. It stores the state first, since updateControls and
     * filterNodes read it. A non-blank error replaces the status text, and filtering keeps the
     * current search text.
     */
    suspend fun update(nodes: List<Node>, selected: String, running: Boolean, error: String) = withContext(Dispatchers.Main) {
        this@NodesDesign.nodes = nodes
        this@NodesDesign.selected = selected
        this@NodesDesign.running = running

        binding.currentNode.text = if (selected.isBlank()) "请选择节点" else "当前节点：$selected"
        binding.nodeStatus.text = when {
            error.isNotBlank() -> error
            running -> "${nodes.size} 个节点 · 点击节点立即切换，✓ 表示当前选择"
            else -> "${nodes.size} 个节点 · 可先选择节点，连接后可测试延迟"
        }
        updateControls()
        filterNodes()
    }

    fun updateControls() {
        // The button is enabled only when running, with at least one node, and with no select or
        // test in flight.
        binding.testNodes.isEnabled = running && nodes.isNotEmpty() && !busy && !testing
        binding.testNodes.text = when {
            testing -> "正在测试延迟…"
            !running -> "连接后可测试延迟"
            else -> "测试延迟"
        }
    }

    private fun filterNodes() {
        // A blank keyword becomes "" after trim, and contains("") is true, so every node matches.
        val keyword = binding.searchNodes.text.toString().trim()
        val visible = nodes.filter { node ->
            node.name.contains(keyword, ignoreCase = true)
        }
        adapter.visible = visible
        binding.emptyNodes.isVisible = visible.isEmpty()
        // Separates having no nodes at all from having nodes that the keyword filtered out.
        binding.emptyNodes.text = if (nodes.isEmpty()) {
            "暂无节点，请登录并刷新订阅"
        } else {
            "没有匹配的节点"
        }
        adapter.notifyDataSetChanged()
    }

    private fun dp(value: Int): Int {
        // The result is truncated. For example, 8 dp at density 2.75 gives 22 px.
        return (value * context.resources.displayMetrics.density).toInt()
    }

    private class NodeHolder(
        val card: MaterialCardView,
        val selection: TextView,
        val title: TextView,
        val delay: TextView,
    ) : RecyclerView.ViewHolder(card)

    private inner class NodeAdapter : RecyclerView.Adapter<NodeHolder>() {
        var visible: List<Node> = emptyList()

        override fun getItemCount(): Int {
            return visible.size
        }

        override fun onBindViewHolder(holder: NodeHolder, position: Int) {
            val node = visible[position]
            // Selection compares names only, so nodes with the same name as selected all show the
            // check.
            val isSelected = node.name == selected
            holder.selection.text = if (isSelected) "✓" else ""
            holder.title.text = node.name
            // The order of the branches matters. Not running overrides everything, and testing
            // hides old delays. A delay of 120 shows "120 ms", while 0 or 65535 shows timeout.
            holder.delay.text = when {
                !running -> "待测速"
                testing -> "测试中…"
                node.delay >= 65535 || node.delay == 0 -> "超时 / 不可达"
                node.delay > 0 -> "${node.delay} ms"
                tested -> "未返回结果"
                else -> "待测速"
            }
            // Both side columns get the same width so the weighted title stays centred. The width
            // is the larger of 24 dp and the delay text plus 8 dp. For example, at density 2 with
            // 60 px of text, max(48, 76) gives 76 px.
            val sideWidth = maxOf(dp(24), holder.delay.paint.measureText(holder.delay.text.toString()).toInt() + dp(8))
            holder.selection.layoutParams = holder.selection.layoutParams.apply { width = sideWidth }
            holder.delay.layoutParams = holder.delay.layoutParams.apply { width = sideWidth }
            holder.card.strokeWidth = if (isSelected) dp(2) else 0
            holder.card.strokeColor = context.resolveThemedColor(R.attr.colorPrimary)
            // Cards are disabled while a select or test is in flight, and the click listener
            // checks the same flags again.
            holder.card.isEnabled = !busy && !testing
            holder.card.isSelected = isSelected
            holder.card.contentDescription = "${node.name}，${holder.delay.text}${if (isSelected) "，已选中" else "，点击选择"}"
            holder.card.setOnClickListener {
                // Tapping the node that is already selected sends nothing.
                if (busy || testing || isSelected) return@setOnClickListener
                // Set before sending, so that a second tap cannot queue another Select. clearBusy
                // clears it.
                busy = true
                updateControls()
                notifyDataSetChanged()
                requests.trySend(Request.Select(node.name))
            }
        }

        /**
         * Builds each row in code: a card holding a horizontal layout of selection, title and
         * delay. The 88 dp side widths set here are replaced on every bind.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NodeHolder {
            val card = MaterialCardView(context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply {
                    bottomMargin = dp(8)
                }
                radius = dp(12).toFloat()
                isClickable = true
                isFocusable = true
            }
            val content = LinearLayout(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(16), dp(16), dp(16), dp(16))
            }
            val selection = TextView(context).apply {
                textSize = 17f
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                // Hidden from accessibility because the card's contentDescription already states
                // whether the node is selected.
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            val title = TextView(context).apply {
                textSize = 17f
                setTypeface(typeface, Typeface.BOLD)
                gravity = Gravity.CENTER
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
            }
            val delay = TextView(context).apply {
                textSize = 14f
                gravity = Gravity.END
            }
            content.addView(selection, LinearLayout.LayoutParams(dp(88), LinearLayout.LayoutParams.WRAP_CONTENT))
            // Zero width with weight 1 gives the title all the space left between the two side
            // columns.
            content.addView(title, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            content.addView(delay, LinearLayout.LayoutParams(dp(88), LinearLayout.LayoutParams.WRAP_CONTENT))
            card.addView(content)
            return NodeHolder(card, selection, title, delay)
        }
    }
}
