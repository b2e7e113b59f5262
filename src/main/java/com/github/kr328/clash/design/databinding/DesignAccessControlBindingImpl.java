/*
 * Binding for the access control screen, which has no views or variables to bind. The constructor
 * clears the root tag, tags the root with this binding and calls invalidateAll. Each pass then
 * only resets the dirty flag.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.BaseObservable;

public final class DesignAccessControlBindingImpl extends DesignAccessControlBinding {
    /**
     * Starts at -1, but the constructor's invalidateAll overwrites it with 0x1, so
     * hasPendingBindings is true until the first pass.
     */
    public long mDirtyFlags = -1L;

    public DesignAccessControlBindingImpl(View root) {
        super(null, root);
        // Only the root is mapped; its layout tag is cleared once the binding holds it.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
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
