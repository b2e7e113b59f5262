/*
 * Runs a node latency test from the main screen and reports the outcome through the design. Two
 * busy flags stop overlapping work, the test waits up to sixty seconds for a JSON result, and the
 * result becomes a status message. The flag is always cleared and nodes are always refetched
 * afterwards.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

// This file is part of MainActivity and holds its node latency test flow. The rest of the class
// is declared in other files. Members used here that are declared elsewhere:
//   suspend fun fetchNode(design: MainDesign)
class MainActivity : BaseActivity<MainDesign>() {
    private var connectionBusy = false

    private var accountBusy = false

    private suspend fun testNodes() {
        val design = design ?: return
        // Another connection or account operation is running, so only the indicator is refreshed
        // and no second test starts.
        if (connectionBusy || accountBusy) {
            design.setConnectionBusy(accountBusy || connectionBusy)
            return
        }
        connectionBusy = true
        design.setConnectionBusy(true)
        design.setNodeOperation(true, "正在测试节点延迟…")
        // Shown in the node operation line once the test ends, whichever way it ends
        var message = "测试未完成，请稍后重试"
        try {
            // Bounded at 60,000 ms; expiry throws TimeoutCancellationException, which is handled
            // below.
            val result = withTimeout(60_000) {
                TelemtryUseCase.measureNodes()
            }
            val root = JSONObject(result)
            if (root.optString("error").isNotBlank())
                throw IllegalStateException(root.optString("error").toString())
            if (root.optInt("tested") <= 0)
                throw IllegalStateException("暂无可测试的节点，请在节点列表中更新节点")
            val tested = root.optInt("tested")
            val failed = root.optInt("failed")
            // For tested 5 and failed 2, this reports 3 usable and 2 failed.
            message = "测试完成 · ${tested - failed} 个可用，$failed 个未通过"
            design.setNodeOperation(message)
            design.showToast(message, 1)
        } catch (e: TimeoutCancellationException) {
            message = "节点延迟测试超时，请稍后重试"
        } catch (error: CancellationException) {
            // Other cancellations are rethrown so the coroutine stops. Timeouts are caught first
            // because they subclass CancellationException.
            throw error
        } catch (error: Exception) {
            // Messages containing a URL are replaced by a generic one
            message = error.message?.takeIf { !it.contains("://") } ?: "节点延迟测试失败"
        } finally {
            connectionBusy = false
            design.setNodeOperation(message)
            // Keeps the indicator on if an account operation is still running.
            design.setConnectionBusy(accountBusy)
            fetchNode(design)
        }
    }
}
