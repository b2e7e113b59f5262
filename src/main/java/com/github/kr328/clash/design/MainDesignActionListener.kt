/*
 * Handles clicks for several screens through one listener: the integer type selects the action,
 * holder is cast to the object that owns it and value to the clicked item. Type 1 opens properties
 * for a profile UUID, and type 3 sends an edit request. Types 4 and 5 remove an entry from an
 * adapter's backing list, types 6 and 7 forward to an adapter, and any other type passes a proxy
 * name to ProxyAdapter.
 */
package com.github.kr328.clash.design

import android.view.View

import com.github.kr328.clash.ProfilesActivity
import com.github.kr328.clash.PropertiesActivity
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.design.adapter.EditableTextMapAdapter
import com.github.kr328.clash.design.adapter.LogFileAdapter
import com.github.kr328.clash.design.adapter.LogMessageAdapter
import com.github.kr328.clash.design.adapter.ProfileProviderAdapter
import com.github.kr328.clash.design.adapter.ProxyAdapter
import com.github.kr328.clash.design.component.ProxyViewState
import com.github.kr328.clash.design.model.LogFile
import com.github.kr328.clash.design.model.ProfileProvider
import com.github.kr328.clash.service.model.Profile

import java.util.UUID

class MainDesignActionListener(
    private val holder: Any,
    private val type: Int,
    private val value: Any
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            1 -> {
                val intent = PropertiesActivity::class.intent
                intent.setUUID(value as UUID)
                (holder as ProfilesActivity).startActivity(intent)
            }
            3 -> (holder as ProfilesDesign).requests.trySend(ProfilesDesign.Request.Edit(value as Profile))
            4 -> (holder as LogMessageAdapter).let {
                @Suppress("UNCHECKED_CAST")
                val messages = it.messages as ArrayList<Any?>
                // Removes the first equal entry and notifies only that position. When no entry
                // matches, indexOf gives -1 and the list is left unchanged.
                val position = messages.indexOf(value)
                if (position >= 0) {
                    messages.removeAt(position)
                    it.notifyItemRemoved(position)
                }
            }
            5 -> {
                @Suppress("UNCHECKED_CAST")
                val adapter = holder as EditableTextMapAdapter<Any?, Any?>
                @Suppress("UNCHECKED_CAST")
                val position = adapter.values.indexOf(value as Pair<Any?, Any?>)
                if (position >= 0) {
                    adapter.values.removeAt(position)
                    adapter.notifyItemRemoved(position)
                }
            }
            6 -> (holder as LogFileAdapter).open(value as LogFile)
            7 -> (holder as ProfileProviderAdapter).select(value as ProfileProvider)
            else -> (holder as ProxyAdapter).clicked((value as ProxyViewState).proxy.name)
        }
    }
}
