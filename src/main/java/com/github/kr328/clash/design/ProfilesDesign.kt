/*
 * Lists profiles and takes the active profile's UUID along with them. ProfileAdapter receives the
 * design itself, which exposes the public requests channel that carries Active and Edit requests.
 * patchProfiles forwards the list and the active UUID to the adapter on the main thread and
 * toggles the empty text.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.kr328.clash.design.adapter.ProfileAdapter
import com.github.kr328.clash.design.databinding.DesignProfilesBinding
import com.github.kr328.clash.design.util.applyFrom
import com.github.kr328.clash.design.util.root
import com.github.kr328.clash.service.model.Profile
import com.pangzi.clashmeta.R
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProfilesDesign(context: Context) : Design<ProfilesDesign.Request>(context) {
    sealed class Request {
        data class Active(val profile: Profile) : Request()
        data class Edit(val profile: Profile) : Request()
    }

    private val binding: DesignProfilesBinding = ViewDataBinding.inflateInternal(
        LayoutInflater.from(context), R.layout.design_profiles, context.root, false, null,
    )
    /**
     * Passing this gives the adapter access to requests and context.
     */
    private val adapter = ProfileAdapter(this)

    override val root: View
        get() = binding.root

    init {
        binding.self = this
        binding.activityBarLayout.applyFrom(context)
        binding.emptyView.setText(R.string.profiles_empty)
        binding.listView.layoutManager = LinearLayoutManager(context)
        binding.listView.adapter = adapter
    }

    suspend fun patchProfiles(profiles: List<Profile>, active: UUID?) = withContext(Dispatchers.Main) {
        adapter.patch(profiles, active)
        // Visible only when the list is empty, whatever the active UUID is.
        binding.emptyView.isVisible = profiles.isEmpty()
    }
}
