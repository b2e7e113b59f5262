package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.MainDesign;
import com.google.android.material.button.MaterialButton;

/**
 * Holds the layout's view references, fixed at construction, and the current values of its
 * variables in the m-prefixed fields.
 */
public abstract class DesignMainBinding extends ViewDataBinding {
    public final TextView connectionStatus;
    public String mAccountSummary;
    public boolean mClashRunning;
    public boolean mConnectionBusy;
    public String mConnectionStatusText;
    public boolean mConnectionToggling;
    public String mNodeDetail;
    public String mSelectedNodeName;
    public MainDesign mSelf;
    public final MaterialButton more;
    public final TextView nodeSelector;
    public final TextView packageSummary;
    public final ImageButton powerSwitch;

    public DesignMainBinding(final DataBindingComponent dataBindingComponent, final View view, final TextView connectionStatus, final MaterialButton more, final TextView nodeSelector, final TextView packageSummary, final ImageButton powerSwitch) {
        // The third argument is the number of observable local fields this binding tracks for
        // change callbacks, and it must match what the subclass registers.
        super(dataBindingComponent, view, 1);
        this.connectionStatus = connectionStatus;
        this.more = more;
        this.nodeSelector = nodeSelector;
        this.packageSummary = packageSummary;
        this.powerSwitch = powerSwitch;
    }

    /**
     * Left abstract so the concrete binding decides how the busy flag reaches the views.
     */
    public abstract void setConnectionBusy(final boolean busy);

    public abstract void setConnectionToggling(final boolean toggling);
}
