package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of a row of the file list (adapter_file); the layout binds no views or variables.
 */
public abstract class AdapterFileBinding extends ViewDataBinding {
    public AdapterFileBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
