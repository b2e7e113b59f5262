/*
 * Gives typed access to the logcat screen's bar, list and stop button. The constructor assigns
 * each final view field once, from the inflated layout. The screen reads these view fields
 * directly and passes its design through setSelf, which the Impl uses to track the design's
 * surface.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of design_logcat; the Impl fills every field from the mapped layout and
 * pads it by mSelf's surface insets.
 */
public abstract class DesignLogcatBinding extends ViewDataBinding {
    public final ActivityBarLayout activityBarLayout;
    public final RecyclerView listView;
    public final MaterialButton stopButton;
    public Design mSelf;

    public DesignLogcatBinding(DataBindingComponent _bindingComponent, View _root
        , ActivityBarLayout activityBarLayout
        , RecyclerView listView
        , MaterialButton stopButton
    ) {
        // One local field slot, for the one observable the Impl tracks.
        super(_bindingComponent, _root, 1);
        this.activityBarLayout = activityBarLayout;
        this.listView = listView;
        this.stopButton = stopButton;
    }

    /**
     * Null until setSelf has run, since the constructor never assigns mSelf.
     */
    public Design getSelf() {
        return mSelf;
    }

    public abstract void setSelf(Design self);
}
