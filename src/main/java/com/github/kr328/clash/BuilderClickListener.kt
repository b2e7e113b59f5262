/*
 * Routes a dialog button press either to the file chooser's finish step or to a key/value editor's
 * continuation, using one listener type for both. The refresh and continuation are stored untyped
 * and cast back in onClick according to kind. The kind given at construction must therefore match
 * what refresh really holds, or the cast fails with a ClassCastException.
 */
package com.github.kr328.clash

import android.content.DialogInterface

import com.github.kr328.clash.design.databinding.DialogEditableMapTextFieldBinding

import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job

// kind 0: folder, 1: browse, 2: no choice, otherwise a key/value pair read from the binding
internal class BuilderClickListener(
    val refresh: Any,
    val continuation: CancellableContinuation<Any>,
    val kind: Int,
) : DialogInterface.OnClickListener {
    /**
     * Constructor for the file chooser buttons, which widens the typed continuation to Any with an
     * unchecked cast.
     */
    constructor(refresh: Ref.ObjectRef<Job?>, continuation: CancellableContinuation<FileChoice?>, kind: Int):
            this(refresh, continuation as CancellableContinuation<Any>, kind)

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                ChooseFileDialog.finish(refresh as Ref.ObjectRef<Job?>, continuation as CancellableContinuation<FileChoice?>, FileChoice.Folder)
            }
            1 -> {
                ChooseFileDialog.finish(refresh as Ref.ObjectRef<Job?>, continuation as CancellableContinuation<FileChoice?>, FileChoice.Browse)
            }
            2 -> {
                ChooseFileDialog.finish(refresh as Ref.ObjectRef<Job?>, continuation as CancellableContinuation<FileChoice?>, null)
            }
            else -> {
                // For any kind outside 0 to 2, refresh must be the key/value field binding.
                val binding = refresh as DialogEditableMapTextFieldBinding
                val key = binding.keyView.text?.toString()?.trim().orEmpty()
                val value = binding.valueView.text?.toString()?.trim().orEmpty()

                // If either trimmed field is empty, the continuation is not resumed: a key of " a
                // " with an empty value leaves the caller suspended.
                if (key.isNotEmpty() && value.isNotEmpty()) {
                    continuation.resume(Pair(key, value))
                }
            }
        }
    }
}
