/*
 * Handles a tap on a local YAML entry by finishing the pending file choice with that entry's URI,
 * then closing the chooser dialog.
 */
package com.github.kr328.clash

import androidx.appcompat.app.AlertDialog

import com.github.kr328.clash.util.LocalYamlFiles

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job

internal class AdapterPickListener(
    val chooser: Ref.ObjectRef<AlertDialog?>,
    val refresh: Ref.ObjectRef<Job?>,
    val continuation: CancellableContinuation<FileChoice?>,
) : (LocalYamlFiles.Entry) -> Unit {
    override fun invoke(entry: LocalYamlFiles.Entry) {
        ChooseFileDialog.finish(refresh, continuation, FileChoice.Pick(entry.uri))
        // The chooser reference may still be null, in which case nothing is dismissed.
        chooser.element?.dismiss()
    }
}
