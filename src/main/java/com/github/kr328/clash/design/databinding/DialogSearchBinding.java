package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the search dialog (dialog_search); the layout binds no views or variables.
 */
public abstract class DialogSearchBinding extends ViewDataBinding {
    public DialogSearchBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
