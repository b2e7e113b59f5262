package com.github.kr328.clash.design.model

/** A way to create a new profile, as a provider picker lists it. */
data class ProfileProvider(val name: String, val summary: String)
