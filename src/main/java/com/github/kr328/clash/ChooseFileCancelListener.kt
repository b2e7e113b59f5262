/*
 * Treats cancelling the file chooser dialog, for example with the back button or a tap outside it,
 * as finishing the pending choice with no selection.
 */
package com.github.kr328.clash

import android.content.DialogInterface

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job

internal class ChooseFileCancelListener(
    val refresh: Ref.ObjectRef<Job?>,
    val continuation: CancellableContinuation<FileChoice?>,
) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface?) {
        ChooseFileDialog.finish(refresh, continuation, null)
    }
}
