/*
 * Base for the about dialog binding: it keeps the version string and leaves setVersionName to the
 * implementation, which writes the value into the text view.
 */
package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pangzi.clashmeta.R;

/**
 * The about dialog: one line of text holding the app and core versions.
 */
public abstract class DesignAboutBinding extends ViewDataBinding {
    public String mVersionName;

    public DesignAboutBinding(final DataBindingComponent dataBindingComponent, final View view) {
        super(dataBindingComponent, view, 0);
    }

    /**
     * Builds the implementation directly from the inflated design_about view instead of
     * dispatching on the layout.
     */
    public static DesignAboutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return new DesignAboutBindingImpl(inflater.inflate(R.layout.design_about, root, attachToRoot));
    }

    public String getVersionName() {
        return mVersionName;
    }

    public abstract void setVersionName(final String versionName);
}
