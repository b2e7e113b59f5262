/*
 * Finds the four views of a profile row by id with mapBindings and hands them to the base typed as
 * RadioButton, MaterialButton and TextView. It then clears the root's plain tag, records itself on
 * the root and calls invalidateAll. With no variables, executeBindings only clears the dirty
 * flags.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.pangzi.clashmeta.R;

/**
 * Binds no variables; it only maps the views of adapter_profile, so a rebind just clears the flags.
 */
public final class AdapterProfileBindingImpl extends AdapterProfileBinding {

    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The slots are active 1, name 2, summary 3, edit 4. The base takes them as active, edit,
        // name, summary, so slot 4 is read second.
        sViewsWithIds.put(R.id.active_view, 1);
        sViewsWithIds.put(R.id.name_view, 2);
        sViewsWithIds.put(R.id.summary_view, 3);
        sViewsWithIds.put(R.id.edit_view, 4);
    }

    public long mDirtyFlags = -1L;

    public AdapterProfileBindingImpl(View root) {
        // 5 slots: 0 is the root layout, the rest come from the ids above.
        this(root, ViewDataBinding.mapBindings(root, 5, null, sViewsWithIds));
    }

    private AdapterProfileBindingImpl(View root, Object[] bindings) {
        // A view of another type under one of these ids, or a root that is not a LinearLayout,
        // makes these casts throw.
        super(null, root
            , (RadioButton) bindings[1]
            , (MaterialButton) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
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
