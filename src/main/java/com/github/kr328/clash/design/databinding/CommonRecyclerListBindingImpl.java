/*
 * Holds the list view of common_recycler_list with no bound variables, so executeBindings only
 * clears the dirty flags. The constructor does nothing but forward its arguments: it sets no root
 * tag and requests no first rebind.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import com.github.kr328.clash.design.view.AppRecyclerView;

public final class CommonRecyclerListBindingImpl extends CommonRecyclerListBinding {
    /**
     * Starts at 0; invalidateAll raises it to 1 and requests a rebind, and executeBindings ends
     * that rebind by writing 0.
     */
    public long mDirtyFlags;

    public CommonRecyclerListBindingImpl(DataBindingComponent bindingComponent, View root, AppRecyclerView recyclerList) {
        super(bindingComponent, root, recyclerList);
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
