/*
 * Keeps the service's active profile UUID and subscription user agent in the private "service"
 * preferences, writing each change synchronously with commit() so a read right after a set already
 * sees it.
 */
package com.github.kr328.clash.service.store

import android.content.Context
import com.github.kr328.clash.service.model.SubscriptionUserAgent
import java.util.UUID

class ServiceStore(context: Context) {
    private val preferences = context.getSharedPreferences("service", Context.MODE_PRIVATE)

    /**
     * Null when unset; assigning null stores a null string, which removes the key.
     */
    var activeProfile: UUID?
        get() = preferences.getString("active_profile", null)?.let(UUID::fromString)
        set(value) {
            preferences.edit().putString("active_profile", value?.toString()).commit()
        }

    var subscriptionUserAgent: SubscriptionUserAgent
        get() = SubscriptionUserAgent.valueOf(preferences.getString("subscription_user_agent", null) ?: SubscriptionUserAgent.PangZi.name)
        set(value) {
            preferences.edit().putString("subscription_user_agent", value.name).commit()
        }
}
