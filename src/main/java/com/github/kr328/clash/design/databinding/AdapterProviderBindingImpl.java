/*
 * Maps the name and summary views of a provider row with mapBindings and passes them to the base
 * in that order. It clears the root's plain tag, records itself on the root and requests a first
 * rebind. The layout has no variables, so the rebind just zeroes the dirty flags.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;

import com.pangzi.clashmeta.R;

/**
 * Binds no variables; it only maps the views of adapter_provider, so a rebind just clears the flags.
 */
public final class AdapterProviderBindingImpl extends AdapterProviderBinding {

    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 1 is the name and slot 2 the summary. With slot 0 for the root, this gives the
        // three slots mapBindings is asked for.
        sViewsWithIds.put(R.id.name_view, 1);
        sViewsWithIds.put(R.id.summary_view, 2);
    }

    public long mDirtyFlags = -1L;

    public AdapterProviderBindingImpl(View root) {
        // 3 slots: 0 is the root layout, the rest come from the ids above.
        this(root, ViewDataBinding.mapBindings(root, 3, null, sViewsWithIds));
    }

    private AdapterProviderBindingImpl(View root, Object[] bindings) {
        // The root in slot 0 must be a LinearLayout, or the cast after this call throws.
        super(null, root
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            );

        ((LinearLayout) bindings[0]).setTag(null);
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
