package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the files screen (design_files); the layout binds no views or variables.
 */
public abstract class DesignFilesBinding extends ViewDataBinding {
    public DesignFilesBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
