package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the preference list dialog (dialog_preference_list); the layout binds no views or variables.
 */
public abstract class DialogPreferenceListBinding extends ViewDataBinding {
    public DialogPreferenceListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
