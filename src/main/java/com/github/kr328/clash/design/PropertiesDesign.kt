/*
 * Edits one profile's properties. setProfile fills the fields on the main thread, and the getters
 * read them back as plain strings. The save button only queues Request.Save, so the host reads
 * name, source, interval and ageSecretKey itself when it handles the request. The helper dialog
 * starts from the key field's current text.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.ViewDataBinding
import com.github.kr328.clash.MainActivityOnClickListener6
import com.github.kr328.clash.design.databinding.DesignPropertiesBinding
import com.github.kr328.clash.design.databinding.DialogAgeKeyHelperBinding
import com.github.kr328.clash.design.util.applyFrom
import com.github.kr328.clash.design.util.root
import com.github.kr328.clash.service.model.Profile
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.pangzi.clashmeta.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A profile's name, source, update interval (minutes) and age secret key; "save" sends [Request.Save]. */
class PropertiesDesign(context: Context) : Design<PropertiesDesign.Request>(context) {
    enum class Request { Save }

    private val binding: DesignPropertiesBinding = ViewDataBinding.inflateInternal(
        LayoutInflater.from(context), R.layout.design_properties, context.root, false, null,
    )

    override val root: View
        get() = binding.root

    /**
     * Each getter returns an empty string, never null, when a field has no text.
     */
    val name get() = binding.nameView.text?.toString().orEmpty()
    val source get() = binding.sourceView.text?.toString().orEmpty()
    /**
     * Holds text in minutes, matching what setProfile writes; it is not parsed here.
     */
    val interval get() = binding.intervalView.text?.toString().orEmpty()
    val ageSecretKey get() = binding.ageKeyView.text?.toString().orEmpty()

    init {
        binding.self = this
        binding.activityBarLayout.applyFrom(context)
        binding.ageKeyHelper.setOnClickListener { showAgeKeyHelper() }
        binding.saveView.setOnClickListener { requests.trySend(Request.Save) }
    }

    suspend fun setProfile(profile: Profile) = withContext(Dispatchers.Main) {
        binding.nameView.setText(profile.name)
        binding.sourceView.setText(profile.source)
        // Only URL profiles allow the source to be edited; other types show it disabled.
        binding.sourceView.isEnabled = profile.type == Profile.Type.Url
        // The interval is stored in milliseconds and shown in whole minutes: 3600000 becomes "60",
        // 90000 becomes "1" by integer division, and 0 or below leaves the field empty.
        binding.intervalView.setText(if (profile.interval > 0) (profile.interval / 60000).toString() else "")
        // A null key shows as an empty field.
        binding.ageKeyView.setText(profile.ageSecretKey.orEmpty())
    }

    /** The age-key helper: derives the public key of a secret key. */
    private fun showAgeKeyHelper() {
        val helper = DialogAgeKeyHelperBinding.inflate(LayoutInflater.from(context), context.root, false)
        // Prefilled with whatever is in the key field now, whether saved or not.
        helper.secretKeyView.setText(binding.ageKeyView.text)
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.properties_age_key_helper)
            .setView(helper.root)
            .show()
        // The listener is set after show(), on the helper binding whose views the dialog displays.
        helper.deriveButton.setOnClickListener(MainActivityOnClickListener6(3, helper))
    }
}
