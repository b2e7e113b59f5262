/*
 * Holds the views of an action label with no bound variables, so executeBindings only resets the
 * dirty flags. The constructor forwards its views without tagging the root or requesting a first
 * rebind.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import com.pangzi.clashmeta.R;

public final class ComponentActionLabelBindingImpl extends ComponentActionLabelBinding {
    /**
     * Slots of the views found by id; DataBinderMapperImpl maps them and passes them in.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The slots run icon 1, text 2, subtext 3, but the constructor takes icon, subtext, text,
        // so slots 3 and 2 trade places.
        sViewsWithIds.put(R.id.icon_view, 1);
        sViewsWithIds.put(R.id.text_view, 2);
        sViewsWithIds.put(R.id.subtext_view, 3);
    }

    /**
     * Stays 0 until invalidateAll is called, and the instance lock guards every read and write of
     * it.
     */
    public long mDirtyFlags;

    public ComponentActionLabelBindingImpl(DataBindingComponent bindingComponent, View root, View iconView, TextView subtextView, TextView textView) {
        super(bindingComponent, root, iconView, subtextView, textView);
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
