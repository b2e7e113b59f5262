/*
 * Holds the four views of a switch preference row, namely icon, title, summary and the switch
 * itself, for code that sets the texts and reads or toggles the switch. The constructor stores
 * them once; passing 0 to ViewDataBinding means no fields are observed.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Binding of a switch preference row: icon, title, summary and switch (preference_switch).
 */
public abstract class PreferenceSwitchBinding extends ViewDataBinding {
    public final View iconView;
    public final TextView summaryView;
    public final SwitchMaterial switchView;
    public final TextView titleView;

    public PreferenceSwitchBinding(DataBindingComponent bindingComponent, View root, View iconView, TextView summaryView, SwitchMaterial switchView, TextView titleView) {
        super(bindingComponent, root, 0);
        this.iconView = iconView;
        this.summaryView = summaryView;
        this.switchView = switchView;
        this.titleView = titleView;
    }
}
