package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.SettingsDesign;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.ObservableScrollView;

/**
 * Holds the app-crashed screen's views. The activity writes the crash log into logsView.
 */
public abstract class DesignAppCrashedBinding extends ViewDataBinding {
    public final ActivityBarLayout activityBarLayout;
    public final TextView logsView;
    public final ObservableScrollView scrollRoot;
    /**
     * Read by the implementation on each binding pass. While it is null, insets give zero padding.
     */
    public SettingsDesign mSelf;

    // The third argument has no view in this layout and is always null.
    public DesignAppCrashedBinding(View root, TextView logsView, View unused,
                                   ActivityBarLayout activityBarLayout, ObservableScrollView scrollRoot) {
        super(null, root, 1);
        this.logsView = logsView;
        this.activityBarLayout = activityBarLayout;
        this.scrollRoot = scrollRoot;
    }
}
