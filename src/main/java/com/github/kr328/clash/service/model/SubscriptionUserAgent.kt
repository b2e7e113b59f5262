/*
 * The single option ProfileProcessor maps to a subscription User-Agent.
 */
package com.github.kr328.clash.service.model

enum class SubscriptionUserAgent { PangZi }
