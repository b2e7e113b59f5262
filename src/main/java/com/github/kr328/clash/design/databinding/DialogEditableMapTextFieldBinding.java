/*
 * Exposes the key and value fields of dialog_editable_map_text_field. The static inflate builds
 * the binding for that layout through the data-binding runtime, which creates the concrete binding
 * class and returns it cast to this type.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.pangzi.clashmeta.R;

/**
 * The "add entry" dialog of an editable key/value map: one field for the key, one for the value.
 */
public abstract class DialogEditableMapTextFieldBinding extends ViewDataBinding {
    public final TextInputEditText keyView;
    public final TextInputEditText valueView;

    public DialogEditableMapTextFieldBinding(DataBindingComponent _bindingComponent, View _root
        , TextInputEditText keyView
        , TextInputEditText valueView
    ) {
        // Zero observed local fields: nothing in this layout is watched, so this binding never
        // registers a change listener.
        super(_bindingComponent, _root, 0);
        this.keyView = keyView;
        this.valueView = valueView;
    }

    public static DialogEditableMapTextFieldBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // attachToRoot works as in LayoutInflater, adding the inflated view to root when it is
        // true; the cast holds because the runtime builds this layout's binding as a subclass of
        // this type.
        return (DialogEditableMapTextFieldBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_editable_map_text_field, root, attachToRoot, null);
    }
}
