/*
 * Holds the four views of the action text field row as final fields, set once through the
 * constructor, so callers reach them without looking up ids.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of a text field row: icon, title, value text and the area holding them (component_action_text_field).
 */
public abstract class ComponentActionTextFieldBinding extends ViewDataBinding {
    public final FrameLayout contentView;
    public final View iconView;
    public final TextView textView;
    public final TextView titleView;

    /**
     * Passes 0 to the base as the number of observed local fields, because this binding holds
     * views and watches no observable objects.
     */
    public ComponentActionTextFieldBinding(DataBindingComponent bindingComponent, View root, FrameLayout contentView, View iconView, TextView textView, TextView titleView) {
        super(bindingComponent, root, 0);
        this.contentView = contentView;
        this.iconView = iconView;
        this.textView = textView;
        this.titleView = titleView;
    }
}
