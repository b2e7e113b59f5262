package com.github.kr328.clash.design

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import com.github.kr328.clash.design.ui.Surface
import com.github.kr328.clash.design.ui.ToastDuration
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.withContext

/**
 * One screen: its root view, the insets surface its binding pads by, and the channel its
 * controls send requests into.
 */
abstract class Design<R>(@JvmField val context: Context) {
    abstract val root: View

    @JvmField
    val surface = Surface()

    @JvmField
    val requests = RequestChannel<R>()

    suspend fun showToast(
        message: CharSequence,
        duration: ToastDuration,
        configure: Snackbar.() -> Unit = {},
    ) = withContext(Dispatchers.Main) {
        val length = when (duration) {
            ToastDuration.Short -> Snackbar.LENGTH_SHORT
            ToastDuration.Long -> Snackbar.LENGTH_LONG
        }
        Snackbar.make(root, message, length).apply(configure).show()
    }

    suspend fun showToast(
        @StringRes resId: Int,
        duration: ToastDuration,
        configure: Snackbar.() -> Unit = {},
    ) = showToast(context.getText(resId), duration, configure)
}

/**
 * An unlimited request channel; Java senders use trySendFromJava, whose result is the raw
 * ChannelResult holder (a ChannelResult.Failed when the request was not queued).
 */
class RequestChannel<E>(private val channel: Channel<E> = Channel(Channel.UNLIMITED)) : Channel<E> by channel {
    // A ChannelResult return would otherwise give the method a mangled JVM name.
    @JvmName("trySendFromJava")
    fun trySendFromJava(element: E): ChannelResult<Unit> = channel.trySend(element)
}
