/*
 * Gives the key, value and delete views of one map row as final fields, set once by the
 * constructor. The 0 passed to ViewDataBinding is its count of observed fields, so the binding
 * listens to no observables.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of a row of an editable key/value map: key, value and delete icon (adapter_editable_text_map).
 */
public abstract class AdapterEditableTextMapBinding extends ViewDataBinding {
    public final ImageView deleteView;
    public final TextView keyView;
    public final TextView valueView;

    public AdapterEditableTextMapBinding(DataBindingComponent bindingComponent, View root, ImageView deleteView, TextView keyView, TextView valueView) {
        super(bindingComponent, root, 0);
        this.deleteView = deleteView;
        this.keyView = keyView;
        this.valueView = valueView;
    }
}
