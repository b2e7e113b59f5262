/*
 * Data-binding implementation for a label layout with an icon, a text and a subtext view. It binds
 * no expressions, so executeBindings only clears the dirty flags and onFieldChange never asks for
 * a rebind. invalidateAll sets a flag and requests a rebind, and hasPendingBindings stays true
 * until the next executeBindings.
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

@SuppressWarnings("unchecked")
public final class ComponentLargeActionLabelBindingImpl extends ComponentLargeActionLabelBinding {

    /**
     * Maps each view ID in the layout to its index in the bindings array: icon 1, text 2, subtext
     * 3.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.icon_view, 1);
        sViewsWithIds.put(R.id.text_view, 2);
        sViewsWithIds.put(R.id.subtext_view, 3);
    }

    /**
     * Starts at 0, so a new instance reports no pending bindings until invalidateAll sets a bit.
     */
    public long mDirtyFlags;

    public ComponentLargeActionLabelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root, View iconView, TextView subtextView,
                                                TextView textView) {
        super(bindingComponent, root, iconView, subtextView, textView);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // There are no expressions to evaluate, so executing only clears the pending state.
            mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object) {
        // No observed field exists, so no change ever causes a rebind.
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Any nonzero value works here, because hasPendingBindings only compares the flags
            // with zero.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
