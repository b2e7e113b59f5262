/*
 * Carries the views of a sideload provider row with no bound variables, so executeBindings only
 * resets the dirty flags. The constructor just forwards the views; it does not tag the root or
 * call invalidateAll.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.radiobutton.MaterialRadioButton;

public final class AdapterSideloadProviderBindingImpl extends AdapterSideloadProviderBinding {
    /**
     * Defaults to 0, so hasPendingBindings reports false until invalidateAll sets it to 1 and
     * requests a rebind.
     */
    public long mDirtyFlags;

    public AdapterSideloadProviderBindingImpl(DataBindingComponent bindingComponent, View root, View iconView, TextView labelView, TextView packageNameView, MaterialRadioButton selectedView) {
        super(bindingComponent, root, iconView, labelView, packageNameView, selectedView);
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
