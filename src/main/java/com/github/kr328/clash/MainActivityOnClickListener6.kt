/*
 * Single click listener that dispatches on kind and casts target to the type that case expects, so
 * a target of the wrong type fails the cast. Its cases open the profiles screen, close screens and
 * dialogs, derive a public key, start a node test, show a proxy menu, run callbacks, go back or
 * show an error dialog.
 */
package com.github.kr328.clash

import android.app.Activity
import android.view.View
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.design.NodesDesign
import com.github.kr328.clash.design.ProxyDesign
import com.github.kr328.clash.design.databinding.DialogAgeKeyHelperBinding
import com.github.kr328.clash.design.dialog.FullScreenDialog
import com.github.kr328.clash.design.util.ToastKtOnClickListener2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.pangzi.clashmeta.R
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class MainActivityOnClickListener6(
    private val kind: Int,
    private val target: Any,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val intent = ProfilesActivity::class.intent
                val activity = target as MainActivity
                activity.startActivity(intent)
            }

            1 -> {
                val activity = target as StoreActivity
                activity.finish()
            }

            2 -> {
                val dialog = target as FullScreenDialog
                dialog.dismiss()
            }

            3 -> {
                val binding = target as DialogAgeKeyHelperBinding
                // A null text yields an empty string, which is still passed to the bridge.
                val secretInput = binding.secretKeyView.text?.toString().orEmpty()
                // A non-null bridge result is parsed as a JSON string array and its first entry is
                // shown; a null result or an empty array leaves the field blank.
                val publicKey = Bridge.nativeToPublicKeys(secretInput)
                    ?.let { Json.decodeFromString(ListSerializer(String.serializer()), it) }
                    ?.firstOrNull()
                    .orEmpty()
                binding.publicKeyView.setText(publicKey)
            }

            4 -> {
                val nodes = target as NodesDesign
                // A test starts only when the nodes view is running and idle; testing is set and
                // the controls are refreshed before the request is sent, so a second tap is
                // ignored.
                if (!nodes.busy && !nodes.testing && nodes.running) {
                    nodes.testing = true
                    nodes.updateControls()
                    nodes.requests.trySend(NodesDesign.Request.Test)
                }
            }

            5 -> {
                // Shows the popup unless it is already showing; throws if it has no anchor view
                val popup = (target as ProxyDesign).menu.menu
                popup.show()
            }

            6 -> {
                val callback = target as () -> Unit
                callback.invoke()
            }

            7 -> {
                val activity = target as Activity
                activity.onBackPressed()
            }

            8 -> {
                // Built from the clicked view's context; target is the message text.
                val builder = MaterialAlertDialogBuilder(v.context)
                builder.setTitle(R.string.error)
                builder.setMessage(target as String)
                builder.setCancelable(true)
                builder.setPositiveButton(R.string.ok, ToastKtOnClickListener2(0))
                builder.show()
            }

            9 -> {
                val callback = target as (Boolean) -> Unit
                // The view's selection is not changed here; only the inverted value goes to the
                // callback.
                val nextValue = !v.isSelected
                callback.invoke(nextValue)
            }

            else -> {
                // Every kind not matched above lands here, so target must be a
                // BaseActivityOnClickListener0.
                val callback = target as BaseActivityOnClickListener0
                callback.invoke()
            }
        }
    }
}
