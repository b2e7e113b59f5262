/*
 * Restarts the connection and returns whether startClash succeeded, then verifies that the
 * requested tunnel mode really took effect.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.util.withClash
import kotlin.jvm.internal.Ref

class RestartClash(
    private val restarting: Ref.BooleanRef,
    private val activity: MainActivity,
    private val design: MainDesign,
    private val mode: TunnelState.Mode?,
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        // The shared flag is set before starting and is not cleared here.
        restarting.element = true
        val started = with(activity) { this@RestartClash.design.startClash() }
        // With a failed start or a null mode, started is returned without checking.
        if (started && mode != null) {
            val currentMode = withClash { queryTunnelState().mode }
            // A mismatched mode throws rather than reporting success.
            if (currentMode != mode) {
                throw IllegalStateException("模式未能生效，连接已停止，请重试")
            }
        }
        return started
    }
}
