/*
 * Proxy ordering choices; only the default order is defined here.
 */
package com.github.kr328.clash.core.model

enum class ProxySort { Default }
