/*
 * Supplies the id-to-slot table for the text field dialog and dirty-flag bookkeeping for a layout
 * with no bound expressions. The constructor requests no rebind, so a fresh instance has nothing
 * pending; invalidateAll marks bit 0x1 and asks ViewDataBinding for a pass, which ends in
 * executeBindings clearing the bit.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pangzi.clashmeta.R;

public final class DialogTextFieldBindingImpl extends DialogTextFieldBinding {
    /**
     * Slots of the views found by id; DataBinderMapperImpl maps them and passes them in.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slot numbers follow this table, not the constructor's argument order: the layout gets 1
        // and the field 2, while the constructor takes the field first.
        sViewsWithIds.put(R.id.text_layout, 1);
        sViewsWithIds.put(R.id.text_field, 2);
    }

    public long mDirtyFlags;

    public DialogTextFieldBindingImpl(DataBindingComponent bindingComponent, View root, TextInputEditText textField, TextInputLayout textLayout) {
        super(bindingComponent, root, textField, textLayout);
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
