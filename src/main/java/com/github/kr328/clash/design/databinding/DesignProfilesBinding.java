/*
 * Gives typed access to the profiles screen's bar, list and empty-state text, each assigned once
 * from the inflated layout. Screen code reads the fields directly and hands its design to setSelf
 * for the Impl to observe.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.view.ActivityBarLayout;

/**
 * Holds the views of design_profiles; the Impl fills every field from the mapped layout and
 * pads it by mSelf's surface insets.
 */
public abstract class DesignProfilesBinding extends ViewDataBinding {
    public final ActivityBarLayout activityBarLayout;
    public final TextView emptyView;
    public final RecyclerView listView;
    public Design mSelf;

    public DesignProfilesBinding(DataBindingComponent _bindingComponent, View _root
        , ActivityBarLayout activityBarLayout
        , TextView emptyView
        , RecyclerView listView
    ) {
        // One observed-field slot in the base class, matching the one observable the Impl follows.
        super(_bindingComponent, _root, 1);
        this.activityBarLayout = activityBarLayout;
        this.emptyView = emptyView;
        this.listView = listView;
    }

    /**
     * Null before the first setSelf call.
     */
    public Design getSelf() {
        return mSelf;
    }

    public abstract void setSelf(Design self);
}
