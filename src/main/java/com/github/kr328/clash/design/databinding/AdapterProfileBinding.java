/*
 * Exposes the active radio, edit button, name and summary views of a profile row as final fields,
 * set once in the constructor; ProfileAdapter writes to these views on each bind. The 0 passed to
 * ViewDataBinding is its count of observed fields, so no observable is watched.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of adapter_profile; the Impl fills every field from the mapped layout.
 */
public abstract class AdapterProfileBinding extends ViewDataBinding {
    public final RadioButton activeView;
    public final MaterialButton editView;
    public final TextView nameView;
    public final TextView summaryView;

    public AdapterProfileBinding(DataBindingComponent _bindingComponent, View _root
        , RadioButton activeView
        , MaterialButton editView
        , TextView nameView
        , TextView summaryView
    ) {
        super(_bindingComponent, _root, 0);
        this.activeView = activeView;
        this.editView = editView;
        this.nameView = nameView;
        this.summaryView = summaryView;
    }
}
