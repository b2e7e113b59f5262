/*
 * Exposes the level, message and time views of a log row as final fields that the constructor sets
 * once. The 0 handed to ViewDataBinding is its count of observed fields, which matches a layout
 * with no bound variables.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;


/**
 * Holds the views of adapter_log_message; the Impl fills every field from the mapped layout.
 */
public abstract class AdapterLogMessageBinding extends ViewDataBinding {
    public final TextView levelView;
    public final TextView messageView;
    public final TextView timeView;

    public AdapterLogMessageBinding(DataBindingComponent _bindingComponent, View _root
        , TextView levelView
        , TextView messageView
        , TextView timeView
    ) {
        super(_bindingComponent, _root, 0);
        this.levelView = levelView;
        this.messageView = messageView;
        this.timeView = timeView;
    }
}
