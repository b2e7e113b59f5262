package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the proxy screen (design_proxy); the layout binds no views or variables.
 */
public abstract class DesignProxyBinding extends ViewDataBinding {
    public DesignProxyBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
