/*
 * Backs the clickable row with a three-entry id table and a dirty flag that no view work depends
 * on. Instances start clean; a call to invalidateAll sets the flag to 1 and requests a rebind, and
 * executeBindings only resets it, so the texts that selectableList sets are never overwritten by a
 * rebind.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import com.pangzi.clashmeta.R;

/**
 * Binds no variables; it only holds the views the mapper passes in.
 */
public final class PreferenceClickableBindingImpl extends PreferenceClickableBinding {

    /**
     * Slots 1 to 3 of the mapped views hold the icon, title and summary views.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        // Filled once when the class loads and shared by all instances; keys are view ids and
        // values are slot numbers.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.icon_view, 1);
        sViewsWithIds.put(R.id.text_view, 2);
        sViewsWithIds.put(R.id.subtext_view, 3);
    }

    public long mDirtyFlags;

    public PreferenceClickableBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root, View iconView,
                                          TextView summaryView, TextView titleView) {
        super(bindingComponent, root, iconView, summaryView, titleView);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object) {
        // Returning false declines every field change, since the base class was told to observe
        // none.
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
}
