package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;


/**
 * Holds the views of adapter_provider; the Impl fills every field from the mapped layout.
 */
public abstract class AdapterProviderBinding extends ViewDataBinding {
    public final TextView nameView;
    public final TextView summaryView;

    public AdapterProviderBinding(DataBindingComponent _bindingComponent, View _root
        , TextView nameView
        , TextView summaryView
    ) {
        super(_bindingComponent, _root, 0);
        this.nameView = nameView;
        this.summaryView = summaryView;
    }
}
