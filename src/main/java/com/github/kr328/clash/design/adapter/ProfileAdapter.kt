/*
 * Shows the profiles with a radio mark on the active one and turns row taps into requests for
 * ProfilesDesign. patch is the only way new data gets in: it swaps both the list and the active
 * id, then rebinds every row so the marks move together.
 */
package com.github.kr328.clash.design.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.design.MainDesignActionListener
import com.github.kr328.clash.design.ProfilesDesign
import com.github.kr328.clash.design.databinding.AdapterProfileBinding
import com.github.kr328.clash.service.model.Profile
import com.pangzi.clashmeta.R
import java.util.UUID

/** The profiles list: a click on a row activates its profile, "edit" opens its properties. */
class ProfileAdapter(private val design: ProfilesDesign) : RecyclerView.Adapter<ProfileAdapter.Holder>() {
    class Holder(val binding: AdapterProfileBinding) : RecyclerView.ViewHolder(binding.root)

    private var profiles = emptyList<Profile>()
    private var active: UUID? = null

    fun patch(profiles: List<Profile>, active: UUID?) {
        this.profiles = profiles
        this.active = active
        // A full refresh is needed because a change of active moves the mark on two rows even when
        // the list itself is unchanged.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        ViewDataBinding.inflateInternal(LayoutInflater.from(parent.context), R.layout.adapter_profile, parent, false, null),
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val profile = profiles[position]
        holder.binding.nameView.text = profile.name
        holder.binding.summaryView.setText(
            if (profile.type == Profile.Type.Url) R.string.profiles_type_url else R.string.profiles_type_file,
        )
        // This uses Kotlin equality, so when active is null only a profile whose uuid is also null
        // would be marked.
        holder.binding.activeView.isChecked = profile.uuid == active
        holder.binding.root.setOnClickListener {
            // trySend does not suspend, so if the channel cannot take the request, it is dropped
            // without notice.
            design.requests.trySend(ProfilesDesign.Request.Active(profile))
        }
        holder.binding.editView.setOnClickListener(MainDesignActionListener(design, 3, profile))
    }

    override fun getItemCount() = profiles.size
}
