package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of a preference category title; the root is the title (preference_category).
 */
public abstract class PreferenceCategoryBinding extends ViewDataBinding {
    public final TextView textView;

    public PreferenceCategoryBinding(DataBindingComponent bindingComponent, View root, TextView textView) {
        super(bindingComponent, root, 0);
        this.textView = textView;
    }
}
