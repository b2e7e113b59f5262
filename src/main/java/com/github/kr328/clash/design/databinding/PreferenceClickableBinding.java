/*
 * Holds the icon, title and summary views of a clickable preference row and offers inflate, which
 * builds the row from preference_clickable; selectableList uses it to add rows to a preference
 * screen and then sets their title and summary text.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pangzi.clashmeta.R;

/**
 * A preference row: icon, title and the summary showing the current value.
 */
public abstract class PreferenceClickableBinding extends ViewDataBinding {
    public final View iconView;
    public final TextView summaryView;
    public final TextView titleView;

    public PreferenceClickableBinding(DataBindingComponent _bindingComponent, View _root
        , View iconView
        , TextView summaryView
        , TextView titleView
    ) {
        super(_bindingComponent, _root, 0);
        this.iconView = iconView;
        this.summaryView = summaryView;
        this.titleView = titleView;
    }

    public static PreferenceClickableBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The cast fails with ClassCastException if the layout is bound to another binding type.
        return (PreferenceClickableBinding) ViewDataBinding.inflateInternal(inflater, R.layout.preference_clickable, root, attachToRoot, null);
    }
}
