/*
 * Concrete binding for the action text field row, which has nothing to bind. The views arrive
 * already mapped through the constructor, and the dirty flag only records whether a pass is
 * pending. invalidateAll sets the flag and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports it.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingComponent;

import com.pangzi.clashmeta.R;

public final class ComponentActionTextFieldBindingImpl extends ComponentActionTextFieldBinding {
    /**
     * Slots of the views found by id; DataBinderMapperImpl maps them and passes them in.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.icon_view, 1);
        sViewsWithIds.put(R.id.content_view, 2);
        sViewsWithIds.put(R.id.title_view, 3);
        sViewsWithIds.put(R.id.text_view, 4);
    }

    /**
     * Starts at 0 and no constructor call changes it, so hasPendingBindings stays false until
     * invalidateAll runs.
     */
    public long mDirtyFlags;

    public ComponentActionTextFieldBindingImpl(DataBindingComponent bindingComponent, View root, FrameLayout contentView, View iconView, TextView textView, TextView titleView) {
        super(bindingComponent, root, contentView, iconView, textView, titleView);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * No local field is registered for observation, so every change notice is declined.
     */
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
