/*
 * Maps tips_view to slot 1 and tracks one dirty bit for a layout without bound expressions, so
 * rebinding never changes the tip text. A new instance is clean; invalidateAll sets the bit and
 * requests a pass, and executeBindings clears it.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import com.pangzi.clashmeta.R;

public final class PreferenceTipsBindingImpl extends PreferenceTipsBinding {
    /**
     * Slots of the views found by id; DataBinderMapperImpl maps them and passes them in.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tips_view, 1);
    }

    public long mDirtyFlags;

    public PreferenceTipsBindingImpl(DataBindingComponent bindingComponent, View root, TextView tipsView) {
        super(bindingComponent, root, tipsView);
    }

    @Override
    public final void executeBindings() {
        // Taking the lock keeps the reset ordered with a concurrent invalidateAll; whichever runs
        // last decides whether hasPendingBindings is true.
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
