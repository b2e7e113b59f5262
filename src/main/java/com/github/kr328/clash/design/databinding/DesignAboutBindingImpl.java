/*
 * Moves mVersionName into the layout's TextView through dirty bits: invalidateAll sets 0x2,
 * setVersionName sets 0x1, and executeBindings writes the text when either bit is set. The
 * constructor maps the two tagged views, clears their tags and calls invalidateAll. The first pass
 * therefore writes mVersionName even before a version is set, and it is still null at that point.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

/**
 * Binds the version text of design_about to the TextView tagged binding_1.
 */
public final class DesignAboutBindingImpl extends DesignAboutBinding {
    // views
    public final LinearLayout mboundView0;
    public final TextView mboundView1;
    // status bits
    public long mDirtyFlags = 0xffffffffffffffffL;

    public DesignAboutBindingImpl(View root) {
        // Maps two slots, 0 for the root LinearLayout and 1 for the TextView. No ids are looked
        // up.
        this(root, ViewDataBinding.mapBindings(root, 2, null, null));
    }
    private DesignAboutBindingImpl(View root, Object[] bindings) {
        super(null, root);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final void setVersionName(String VersionName) {
        this.mVersionName = VersionName;
        synchronized(this) {
            // Example: after construction the flags are 0x2, and this ORs in 0x1 to give 0x3. The
            // next pass copies 0x3 and clears the field, and because 0x3 & 0x3 is nonzero it sets
            // the text.
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Reads and clears the flags under one lock, so a setVersionName call made during the pass
        // keeps its bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        if ((dirtyFlags & 0x3L) != 0L) {
                TextViewBindingAdapter.setText(this.mboundView1, mVersionName);
        }
    }
}
