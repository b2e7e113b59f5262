package com.github.kr328.clash.design.adapter

/** The proxy list's click target: a clicked row selects its proxy by name. */
class ProxyAdapter(private val onClicked: (String) -> Unit) {
    fun clicked(name: String) = onClicked(name)
}
