/*
 * Lists the running profile's providers through ProviderAdapter and sends no requests.
 * patchProviders replaces the adapter's list on the main thread, redraws it in full and shows the
 * empty text only when no providers are given.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.design.adapter.ProviderAdapter
import com.github.kr328.clash.design.databinding.DesignProvidersBinding
import com.github.kr328.clash.design.util.applyFrom
import com.github.kr328.clash.design.util.root
import com.pangzi.clashmeta.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProvidersDesign(context: Context) : Design<Unit>(context) {
    private val binding: DesignProvidersBinding = ViewDataBinding.inflateInternal(
        LayoutInflater.from(context), R.layout.design_providers, context.root, false, null,
    )
    private val adapter = ProviderAdapter()

    override val root: View
        get() = binding.root

    init {
        binding.self = this
        binding.activityBarLayout.applyFrom(context)
        binding.emptyView.setText(R.string.providers_empty)
        binding.listView.layoutManager = LinearLayoutManager(context)
        binding.listView.adapter = adapter
    }

    suspend fun patchProviders(providers: List<Provider>) = withContext(Dispatchers.Main) {
        // Assigned without a copy, so the adapter shares the caller's list.
        adapter.providers = providers
        adapter.notifyDataSetChanged()
        // Visible only for an empty list, for example a profile without providers.
        binding.emptyView.isVisible = providers.isEmpty()
    }
}
