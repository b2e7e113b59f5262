package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the profiles menu dialog (dialog_profiles_menu); the layout binds no views or variables.
 */
public abstract class DialogProfilesMenuBinding extends ViewDataBinding {
    public DialogProfilesMenuBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
