/*
 * Pairs four view ids with slots 1 to 4 for the switch row and keeps the usual one-bit dirty
 * state. The layout binds nothing, so a rebind leaves the switch's checked state and the texts as
 * they are; executeBindings only clears mDirtyFlags under the instance lock.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.pangzi.clashmeta.R;

public final class PreferenceSwitchBindingImpl extends PreferenceSwitchBinding {
    /**
     * Slots of the views found by id; DataBinderMapperImpl maps them and passes them in.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Table order (icon, title, summary, switch) differs from the constructor's (icon,
        // summary, switch, title), so slot numbers cannot be read off the argument list.
        sViewsWithIds.put(R.id.icon_view, 1);
        sViewsWithIds.put(R.id.title_view, 2);
        sViewsWithIds.put(R.id.summary_view, 3);
        sViewsWithIds.put(R.id.switch_view, 4);
    }

    public long mDirtyFlags;

    public PreferenceSwitchBindingImpl(DataBindingComponent bindingComponent, View root, View iconView, TextView summaryView, SwitchMaterial switchView, TextView titleView) {
        super(bindingComponent, root, iconView, summaryView, switchView, titleView);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object) {
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }
}
