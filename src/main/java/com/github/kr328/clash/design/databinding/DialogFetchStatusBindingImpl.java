/*
 * Gives ViewDataBinding the id-to-slot table for the dialog's two views and a one-bit dirty flag.
 * With no expressions in the layout, a rebind does no view work: invalidateAll marks bit 0x1 and
 * requests a rebind, executeBindings clears the flag, and hasPendingBindings reports it.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.pangzi.clashmeta.R;

public final class DialogFetchStatusBindingImpl extends DialogFetchStatusBinding {
    /**
     * Slots of the views found by id; DataBinderMapperImpl maps them and passes them in.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.progress_indicator, 1);
        sViewsWithIds.put(R.id.text_view, 2);
    }

    /**
     * Left at 0 by the constructor, so hasPendingBindings returns false until invalidateAll runs;
     * after it, 1 != 0 gives true until executeBindings resets the flag.
     */
    public long mDirtyFlags;

    public DialogFetchStatusBindingImpl(DataBindingComponent bindingComponent, View root, LinearProgressIndicator progressIndicator, TextView textView) {
        super(bindingComponent, root, progressIndicator, textView);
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
