/*
 * Reacts to a dialog being dismissed in one of two ways: closing the file chooser with no choice,
 * or resuming a string prompt with a fixed value. The private primary constructor keeps kind and
 * payload paired, because onDismiss casts refresh according to kind.
 */
package com.github.kr328.clash

import android.content.DialogInterface

import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job

// kind 0 finishes the file chooser with no choice, kind 1 resumes with the held string
internal class ChooseFileDismissListener private constructor(
    val kind: Int,
    val refresh: Any,
    val continuation: CancellableContinuation<Any>
) : DialogInterface.OnDismissListener {
    constructor(refresh: Ref.ObjectRef<Job?>, continuation: CancellableContinuation<FileChoice?>):
            this(0, refresh, continuation as CancellableContinuation<Any>)

    constructor(continuation: CancellableContinuation<String>, value: String):
            this(1, value, continuation as CancellableContinuation<Any>)

    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            0 -> {
                ChooseFileDialog.finish(refresh as Ref.ObjectRef<Job?>, continuation as CancellableContinuation<FileChoice?>, null)
            }
            else -> {
                // Checking isActive avoids resuming a continuation that was already resumed or
                // cancelled before the dismiss, which would throw.
                if (continuation.isActive) {
                    continuation.resume(refresh as String)
                }
            }
        }
    }
}
