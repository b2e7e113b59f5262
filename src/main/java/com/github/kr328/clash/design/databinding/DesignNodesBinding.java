/*
 * Declares the nodes screen binding. It holds the views that screen code reaches directly and the
 * NodesDesign value, and leaves assigning that value and scheduling the rebind to the subclass.
 * inflate always returns a DesignNodesBindingImpl built over the design_nodes layout.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kr328.clash.design.NodesDesign;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.google.android.material.button.MaterialButton;
import com.pangzi.clashmeta.R;

public abstract class DesignNodesBinding extends ViewDataBinding {
    public final ActivityBarLayout activityBarLayout;
    public final TextView currentNode;
    public final TextView emptyNodes;
    public final TextView nodeStatus;
    public final RecyclerView nodesList;
    public final EditText searchNodes;
    public final MaterialButton testNodes;
    /**
     * Read by getSelf and assigned by the subclass's setSelf.
     */
    public NodesDesign mSelf;
    public DesignNodesBinding(DataBindingComponent _bindingComponent, View _root
        , ActivityBarLayout activityBarLayout
        , TextView currentNode
        , TextView emptyNodes
        , TextView nodeStatus
        , RecyclerView nodesList
        , EditText searchNodes
        , MaterialButton testNodes
    ) {
        // The 1 tells the base class there is one observable local field: the surface, observed as
        // field 0 in the subclass.
        super(_bindingComponent, _root, 1);
        this.activityBarLayout = activityBarLayout;
        this.currentNode = currentNode;
        this.emptyNodes = emptyNodes;
        this.nodeStatus = nodeStatus;
        this.nodesList = nodesList;
        this.searchNodes = searchNodes;
        this.testNodes = testNodes;
    }

    public static DesignNodesBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Inflates design_nodes with the given parent and wraps the returned view in the concrete
        // binding, whose constructor schedules the first bind.
        return new DesignNodesBindingImpl(inflater.inflate(R.layout.design_nodes, root, attachToRoot));
    }

    public NodesDesign getSelf() {
        return mSelf;
    }

    public abstract void setSelf(NodesDesign self);
}
