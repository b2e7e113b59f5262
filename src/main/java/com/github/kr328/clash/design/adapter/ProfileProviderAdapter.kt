package com.github.kr328.clash.design.adapter

import com.github.kr328.clash.design.model.ProfileProvider

/** The provider picker's click target: a clicked row selects its provider. */
class ProfileProviderAdapter(private val onSelected: (ProfileProvider) -> Unit) {
    fun select(provider: ProfileProvider) = onSelected(provider)
}
