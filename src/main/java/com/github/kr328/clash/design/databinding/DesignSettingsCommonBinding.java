package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the common settings screen (design_settings_common); the layout binds no views or variables.
 */
public abstract class DesignSettingsCommonBinding extends ViewDataBinding {
    public DesignSettingsCommonBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
