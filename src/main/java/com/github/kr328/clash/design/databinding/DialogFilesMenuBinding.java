package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the files menu dialog (dialog_files_menu); the layout binds no views or variables.
 */
public abstract class DialogFilesMenuBinding extends ViewDataBinding {
    public DialogFilesMenuBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
