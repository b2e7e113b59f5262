/*
 * Data binding for the main screen layout: it holds final references to five views from that
 * layout, plus backing fields for the values bound into them. The static inflate method inflates
 * the layout and wraps the result in DesignMainBindingImpl, which implements every abstract
 * setter. The getters here only read the backing fields. Values should go through the setters,
 * because writing a public field directly skips whatever the subclass setter does.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.MainDesign;
import com.google.android.material.button.MaterialButton;
import com.pangzi.clashmeta.R;

public abstract class DesignMainBinding extends ViewDataBinding {
    public final TextView connectionStatus;
    /**
     * Backing fields for the bound values. Each one is read by its getter below and written by the
     * matching setter in the subclass.
     */
    public String mAccountSummary;
    public boolean mClashRunning;
    public boolean mConnectionBusy;
    public String mConnectionStatusText;
    public String mConnectionDetail;
    public String mForwarded;
    public String mProfileName;
    public boolean mConnectionToggling;
    public String mNodeDetail;
    public String mSelectedNodeName;
    public MainDesign mSelf;
    public final MaterialButton more;
    public final TextView nodeSelector;
    public final TextView packageSummary;
    public final ImageButton powerSwitch;

    public DesignMainBinding(final DataBindingComponent dataBindingComponent, final View view, final TextView connectionStatus, final MaterialButton more, final TextView nodeSelector, final TextView packageSummary, final ImageButton powerSwitch) {
        // The third argument is the ViewDataBinding local field count, here 1.
        super(dataBindingComponent, view, 1);
        this.connectionStatus = connectionStatus;
        this.more = more;
        this.nodeSelector = nodeSelector;
        this.packageSummary = packageSummary;
        this.powerSwitch = powerSwitch;
    }

    /**
     * Like the other abstract setters, this is implemented only in DesignMainBindingImpl.
     */
    public abstract void setConnectionBusy(final boolean busy);

    public abstract void setConnectionToggling(final boolean toggling);

    /**
     * Passes root and attachToRoot to LayoutInflater unchanged, then hands the returned view to
     * DesignMainBindingImpl.
     */
    public static DesignMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return new DesignMainBindingImpl(inflater.inflate(R.layout.design_main, root, attachToRoot));
    }

    /**
     * Getters compute nothing. They return the value from the last setter call or direct field
     * write, or the Java default (false or null) if neither has happened.
     */
    public boolean getConnectionBusy() { return mConnectionBusy; }
    public boolean getConnectionToggling() { return mConnectionToggling; }
    public MainDesign getSelf() { return mSelf; }
    public abstract void setSelf(MainDesign self);
    public boolean getClashRunning() { return mClashRunning; }
    public abstract void setClashRunning(boolean clashRunning);
    public String getAccountSummary() { return mAccountSummary; }
    public abstract void setAccountSummary(String accountSummary);
    public String getProfileName() { return mProfileName; }
    public abstract void setProfileName(String profileName);
    public String getForwarded() { return mForwarded; }
    public abstract void setForwarded(String forwarded);
    public String getConnectionDetail() { return mConnectionDetail; }
    public abstract void setConnectionDetail(String connectionDetail);
    public String getSelectedNodeName() { return mSelectedNodeName; }
    public abstract void setSelectedNodeName(String selectedNodeName);
    public String getNodeDetail() { return mNodeDetail; }
    public abstract void setNodeDetail(String nodeDetail);
    public String getConnectionStatusText() { return mConnectionStatusText; }
    public abstract void setConnectionStatusText(String connectionStatusText);
}
