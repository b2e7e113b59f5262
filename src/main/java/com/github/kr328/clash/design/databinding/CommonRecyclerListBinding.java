/*
 * Gives the AppRecyclerView of a plain list screen as a final field set by the constructor. The 0
 * handed to ViewDataBinding means there are no observed fields.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.view.AppRecyclerView;

/**
 * Binding of a plain list; the root is the list (common_recycler_list).
 */
public abstract class CommonRecyclerListBinding extends ViewDataBinding {
    public final AppRecyclerView recyclerList;

    public CommonRecyclerListBinding(DataBindingComponent bindingComponent, View root, AppRecyclerView recyclerList) {
        super(bindingComponent, root, 0);
        this.recyclerList = recyclerList;
    }
}
