/*
 * Exposes the tips row's single text view so callers can set the tip; the 0 in the super call
 * means no fields are observed.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of a tips row: its text (preference_tips).
 */
public abstract class PreferenceTipsBinding extends ViewDataBinding {
    public final TextView tipsView;

    public PreferenceTipsBinding(DataBindingComponent bindingComponent, View root, TextView tipsView) {
        super(bindingComponent, root, 0);
        this.tipsView = tipsView;
    }
}
