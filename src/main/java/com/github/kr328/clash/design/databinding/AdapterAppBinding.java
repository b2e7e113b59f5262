package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of a row of the app list (adapter_app); the layout binds no views or variables.
 */
public abstract class AdapterAppBinding extends ViewDataBinding {
    public AdapterAppBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
