/*
 * Exposes the icon, text and subtext views of the large action label row. The static inflate
 * builds the binding from the component_large_action_label layout.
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
 * A large row with an icon, a text and a subtext; the settings screen lists its entries with it.
 */
public abstract class ComponentLargeActionLabelBinding extends ViewDataBinding {
    public final View iconView;
    public final TextView subtextView;
    public final TextView textView;

    public ComponentLargeActionLabelBinding(DataBindingComponent _bindingComponent, View _root
        , View iconView
        , TextView subtextView
        , TextView textView
    ) {
        super(_bindingComponent, _root, 0);
        this.iconView = iconView;
        this.subtextView = subtextView;
        this.textView = textView;
    }

    /**
     * Inflates through the data binding library with no binding component. The library picks the
     * concrete class for the layout, and the cast needs that class to extend this type.
     * attachToRoot keeps its usual LayoutInflater meaning.
     */
    public static ComponentLargeActionLabelBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (ComponentLargeActionLabelBinding) ViewDataBinding.inflateInternal(inflater, R.layout.component_large_action_label, root, attachToRoot, null);
    }
}
