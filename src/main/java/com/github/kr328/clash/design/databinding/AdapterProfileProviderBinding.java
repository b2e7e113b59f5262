package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of a row of the profile provider list (adapter_profile_provider); the layout binds no views or variables.
 */
public abstract class AdapterProfileProviderBinding extends ViewDataBinding {
    public AdapterProfileProviderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
