package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the new profile screen (design_new_profile); the layout binds no views or variables.
 */
public abstract class DesignNewProfileBinding extends ViewDataBinding {
    public DesignNewProfileBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
