/*
 * Gives typed access to the override settings screen's bar, scroll root and row container, each
 * assigned once from the inflated layout. Its shape matches the other settings bindings, with
 * mSelf as a plain SettingsDesign field and no accessors.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.SettingsDesign;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.ObservableScrollView;

/**
 * Holds the views of design_settings_overide: the bar overlays the scroll view, whose content receives the rows.
 */
public abstract class DesignSettingsOverideBinding extends ViewDataBinding {
    public final ActivityBarLayout activityBarLayout;
    public final LinearLayout content;
    public final ObservableScrollView scrollRoot;
    public SettingsDesign mSelf;

    public DesignSettingsOverideBinding(DataBindingComponent _bindingComponent, View _root
        , ActivityBarLayout activityBarLayout
        , LinearLayout content
        , ObservableScrollView scrollRoot
    ) {
        // Reserves one local field slot in the base class, so the binding can track one
        // observable.
        super(_bindingComponent, _root, 1);
        this.activityBarLayout = activityBarLayout;
        this.content = content;
        this.scrollRoot = scrollRoot;
    }
}
