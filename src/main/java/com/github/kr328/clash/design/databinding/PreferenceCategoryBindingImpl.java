/*
 * Holds the category title binding without an id table, and its rebinding touches no views:
 * invalidateAll sets mDirtyFlags to 1 and requests a pass, executeBindings resets it to 0, and
 * hasPendingBindings reports the difference.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

public final class PreferenceCategoryBindingImpl extends PreferenceCategoryBinding {
    /**
     * Defaults to 0, and the constructor does not call invalidateAll, so nothing is pending after
     * construction.
     */
    public long mDirtyFlags;

    public PreferenceCategoryBindingImpl(DataBindingComponent bindingComponent, View root, TextView textView) {
        super(bindingComponent, root, textView);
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
