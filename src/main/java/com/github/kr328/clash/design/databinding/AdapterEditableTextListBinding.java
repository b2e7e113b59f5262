package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of a row of an editable text list: the text and its delete icon (adapter_editable_text_list).
 */
public abstract class AdapterEditableTextListBinding extends ViewDataBinding {
    public final ImageView deleteView;
    public final TextView textView;

    public AdapterEditableTextListBinding(DataBindingComponent bindingComponent, View root, ImageView deleteView, TextView textView) {
        super(bindingComponent, root, 0);
        this.deleteView = deleteView;
        this.textView = textView;
    }
}
