/*
 * Gives the icon, subtext and text views of an action label as final fields set once by the
 * constructor. The 0 passed to ViewDataBinding is its count of observed fields, so nothing is
 * watched.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of a clickable label row: icon, text and subtext (component_action_label).
 */
public abstract class ComponentActionLabelBinding extends ViewDataBinding {
    public final View iconView;
    public final TextView subtextView;
    public final TextView textView;

    public ComponentActionLabelBinding(DataBindingComponent bindingComponent, View root, View iconView, TextView subtextView, TextView textView) {
        super(bindingComponent, root, 0);
        this.iconView = iconView;
        this.subtextView = subtextView;
        this.textView = textView;
    }
}
