/*
 * Exposes the icon, label, package name and radio views of a sideload provider row as final fields
 * that the constructor sets once. The icon is typed only as a plain View. The 0 passed to
 * ViewDataBinding is its count of observed fields, so the binding watches no observables.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.radiobutton.MaterialRadioButton;

/**
 * Binding of a row of the sideload provider list: icon, label, package name and choice (adapter_sideload_provider).
 */
public abstract class AdapterSideloadProviderBinding extends ViewDataBinding {
    public final View iconView;
    public final TextView labelView;
    public final TextView packageNameView;
    public final MaterialRadioButton selectedView;

    public AdapterSideloadProviderBinding(DataBindingComponent bindingComponent, View root, View iconView, TextView labelView, TextView packageNameView, MaterialRadioButton selectedView) {
        super(bindingComponent, root, 0);
        this.iconView = iconView;
        this.labelView = labelView;
        this.packageNameView = packageNameView;
        this.selectedView = selectedView;
    }
}
