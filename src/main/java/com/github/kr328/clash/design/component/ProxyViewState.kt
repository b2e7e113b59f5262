package com.github.kr328.clash.design.component

import com.github.kr328.clash.core.model.Proxy

/** What a proxy row shows. */
class ProxyViewState(val proxy: Proxy)
