/*
 * Holds the map-entry dialog's key and value fields as the constructor passes them in. With no
 * variables or observed fields, a binding pass only clears the dirty flag.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.textfield.TextInputEditText;
import com.pangzi.clashmeta.R;

/**
 * Binds no variables; it only holds the two fields the mapper passes in.
 */
public final class DialogEditableMapTextFieldBindingImpl extends DialogEditableMapTextFieldBinding {

    /**
     * The key field maps to slot 1 and the value field to slot 2, matching the order of the
     * constructor's two view arguments.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.key_view, 1);
        sViewsWithIds.put(R.id.value_view, 2);
    }

    /**
     * Starts at 0, and the constructor does not call invalidateAll, so hasPendingBindings is false
     * until invalidateAll sets the bit.
     */
    public long mDirtyFlags;

    public DialogEditableMapTextFieldBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root,
            TextInputEditText keyView, TextInputEditText valueView) {
        // Both fields are stored by the base class; the binding itself keeps no other view.
        super(bindingComponent, root, keyView, valueView);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Nothing is bound, so clearing the flag is the whole pass.
            mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object) {
        // With no registered observable, no change can need a rebind.
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // The single bit marks a pending pass, and the next executeBindings clears it.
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
