/*
 * Gives typed access to the profile properties form: the name, source, interval and age key
 * fields, the age key helper button, the save button and the bar. The constructor assigns each of
 * them once, from the inflated layout. Screen code reads and writes the fields directly and passes
 * its design through setSelf so the Impl can observe it.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Holds the views of design_properties; the Impl fills every field from the mapped layout and
 * pads it by mSelf's surface insets.
 */
public abstract class DesignPropertiesBinding extends ViewDataBinding {
    public final ActivityBarLayout activityBarLayout;
    public final MaterialButton ageKeyHelper;
    public final TextInputEditText ageKeyView;
    public final TextInputEditText intervalView;
    public final TextInputEditText nameView;
    public final MaterialButton saveView;
    public final TextInputEditText sourceView;
    public Design mSelf;

    public DesignPropertiesBinding(DataBindingComponent _bindingComponent, View _root
        , ActivityBarLayout activityBarLayout
        , MaterialButton ageKeyHelper
        , TextInputEditText ageKeyView
        , TextInputEditText intervalView
        , TextInputEditText nameView
        , MaterialButton saveView
        , TextInputEditText sourceView
    ) {
        // One local field slot, for the single observable the Impl tracks.
        super(_bindingComponent, _root, 1);
        this.activityBarLayout = activityBarLayout;
        this.ageKeyHelper = ageKeyHelper;
        this.ageKeyView = ageKeyView;
        this.intervalView = intervalView;
        this.nameView = nameView;
        this.saveView = saveView;
        this.sourceView = sourceView;
    }

    /**
     * Null before the first setSelf call, because the constructor leaves mSelf unset.
     */
    public Design getSelf() {
        return mSelf;
    }

    public abstract void setSelf(Design self);
}
