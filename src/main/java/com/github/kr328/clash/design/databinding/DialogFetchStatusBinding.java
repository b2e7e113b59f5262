/*
 * Holds the progress indicator and message text of the fetch status dialog so callers can update
 * them directly; the constructor only stores the views it is handed.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Binding of the fetch status dialog: a progress bar and its message (dialog_fetch_status).
 */
public abstract class DialogFetchStatusBinding extends ViewDataBinding {
    public final LinearProgressIndicator progressIndicator;
    public final TextView textView;

    public DialogFetchStatusBinding(DataBindingComponent bindingComponent, View root, LinearProgressIndicator progressIndicator, TextView textView) {
        // The 0 registers no observable fields, so no observed field can start a rebind.
        super(bindingComponent, root, 0);
        this.progressIndicator = progressIndicator;
        this.textView = textView;
    }
}
