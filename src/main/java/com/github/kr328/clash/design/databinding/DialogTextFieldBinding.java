/*
 * Gives callers the text input and its surrounding TextInputLayout in the text field dialog, so
 * they can read and edit the field directly; the binding declares no variables and observes no
 * fields, as the 0 in the super call shows.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binding of the text field dialog: an input and its layout (dialog_text_field).
 */
public abstract class DialogTextFieldBinding extends ViewDataBinding {
    public final TextInputEditText textField;
    public final TextInputLayout textLayout;

    public DialogTextFieldBinding(DataBindingComponent bindingComponent, View root, TextInputEditText textField, TextInputLayout textLayout) {
        super(bindingComponent, root, 0);
        this.textField = textField;
        this.textLayout = textLayout;
    }
}
