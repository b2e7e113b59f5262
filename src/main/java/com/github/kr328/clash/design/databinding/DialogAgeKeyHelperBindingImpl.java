/*
 * Holds the age-key helper dialog's views exactly as its constructor receives them and binds
 * nothing, so each pass only clears the dirty flag.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pangzi.clashmeta.R;

/**
 * Binds no variables; it only holds the views the mapper passes in (slots 1, 2, 3, 5 and 6 by id).
 */
public final class DialogAgeKeyHelperBindingImpl extends DialogAgeKeyHelperBinding {

    /**
     * The slot numbers here match the order of the base constructor's arguments, so renumbering an
     * id means moving the matching argument too.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.secret_key_layout, 1);
        sViewsWithIds.put(R.id.secret_key_view, 2);
        sViewsWithIds.put(R.id.derive_button, 3);
        sViewsWithIds.put(R.id.public_key_layout, 5);
        sViewsWithIds.put(R.id.public_key_view, 6);
    }

    /**
     * Starts at 0, and the constructor does not call invalidateAll, so hasPendingBindings stays
     * false until invalidateAll runs.
     */
    public long mDirtyFlags;

    public DialogAgeKeyHelperBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root,
            Button closeButton, Button applyButton, Button deriveButton, TextInputLayout publicKeyLayout,
            TextInputEditText publicKeyView, TextInputLayout secretKeyLayout, TextInputEditText secretKeyView,
            Button copyButton) {
        // closeButton, applyButton and copyButton are passed through, but the base class stores no
        // field for them, so only five views can be reached from the binding.
        super(bindingComponent, root, closeButton, applyButton, deriveButton, publicKeyLayout, publicKeyView,
                secretKeyLayout, secretKeyView, copyButton);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // There is nothing to bind, so the pass just clears the flag.
            mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object) {
        // No observable is registered, so every notification is ignored.
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // The single bit means one full pass is pending, and the next executeBindings clears
            // it.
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
