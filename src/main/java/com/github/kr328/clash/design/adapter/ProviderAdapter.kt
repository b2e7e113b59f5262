/*
 * Fills one row per entry of providers with the provider's name and a summary built from the
 * providers_summary string. Assigning providers does not notify the RecyclerView, so the caller
 * has to trigger the redraw.
 */
package com.github.kr328.clash.design.adapter

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.design.databinding.AdapterProviderBinding
import com.pangzi.clashmeta.R

/** The providers of the running profile: name, then type, vehicle and last update. */
class ProviderAdapter : RecyclerView.Adapter<ProviderAdapter.Holder>() {
    class Holder(val binding: AdapterProviderBinding) : RecyclerView.ViewHolder(binding.root)

    var providers = emptyList<Provider>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        ViewDataBinding.inflateInternal(LayoutInflater.from(parent.context), R.layout.adapter_provider, parent, false, null),
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val provider = providers[position]
        val context = holder.binding.root.context
        /**
         * An updatedAt of 0 or below counts as never updated and shows providers_never_updated. A
         * positive time becomes a span relative to the current clock, such as five minutes ago.
         */
        val updated = if (provider.updatedAt > 0) {
            DateUtils.getRelativeTimeSpanString(provider.updatedAt)
        } else {
            context.getText(R.string.providers_never_updated)
        }
        holder.binding.nameView.text = provider.name
        /**
         * The arguments fill the format in this order: type name, vehicle type, then the update
         * text.
         */
        holder.binding.summaryView.text =
            context.getString(R.string.providers_summary, provider.type.name, provider.vehicleType, updated)
    }

    override fun getItemCount() = providers.size
}
