package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the access control screen (design_access_control); the layout binds no views or variables.
 */
public abstract class DesignAccessControlBinding extends ViewDataBinding {
    public DesignAccessControlBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
