package com.github.kr328.clash.design;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.AppCrashedActivity;
import com.github.kr328.clash.MetaFeatureSettingsActivity;
import com.github.kr328.clash.OverrideSettingsActivity;
import com.github.kr328.clash.SettingsActivity;
import com.github.kr328.clash.core.model.ConfigurationOverride;
import com.github.kr328.clash.design.databinding.DesignAppCrashedBinding;
import com.github.kr328.clash.design.databinding.DesignAppCrashedBindingImpl;
import com.github.kr328.clash.design.databinding.DesignSettingsBinding;
import com.github.kr328.clash.design.databinding.DesignSettingsBindingImpl;
import com.github.kr328.clash.design.databinding.DesignSettingsMetaFeatureBinding;
import com.github.kr328.clash.design.databinding.DesignSettingsMetaFeatureBindingImpl;
import com.github.kr328.clash.design.databinding.DesignSettingsOverideBinding;
import com.github.kr328.clash.design.databinding.DesignSettingsOverideBindingImpl;
import com.github.kr328.clash.design.preference.ScreenKt;
import com.github.kr328.clash.design.util.I18nKt;
import com.pangzi.clashmeta.R;

/**
 * One design class serves four activities. The constructor overload picks the layout, and layoutKind
 * records which binding type was inflated so later code can cast binding back.
 */
public final class SettingsDesign extends Design {
    /**
     * Held as the base type. Cast it only to the type matching layoutKind, or a ClassCastException
     * follows.
     */
    public final ViewDataBinding binding;
    // Selects which layout this design was built for: 0 settings, 1 app crashed, 2 meta features, 3 overrides
    public final int layoutKind;

    public SettingsDesign(SettingsActivity context) {
        super(context);
        // Must match the layout inflated below, since getRoot casts binding by this value.
        this.layoutKind = 0;
        this.binding = ViewDataBinding.inflateInternal(LayoutInflater.from(context), R.layout.design_settings, I18nKt.getRoot(context), false, null);
        // Each constructor repeats this self-binding sequence because every layout has its own
        // Impl type.
        DesignSettingsBindingImpl bindingImpl = (DesignSettingsBindingImpl) this.binding;
        bindingImpl.mSelf = this;
        synchronized (bindingImpl) {
            bindingImpl.mDirtyFlags |= 2L;
        }
        bindingImpl.notifyPropertyChanged(32);
        bindingImpl.requestRebind();
        I18nKt.applyFrom(((DesignSettingsBinding) this.binding).activityBarLayout, context);
        I18nKt.bindAppBarElevation(((DesignSettingsBinding) this.binding).scrollRoot, ((DesignSettingsBinding) this.binding).activityBarLayout);
    }

    public SettingsDesign(OverrideSettingsActivity context, ConfigurationOverride overrides) {
        super(context);
        this.layoutKind = 3;
        this.binding = ViewDataBinding.inflateInternal(LayoutInflater.from(context), R.layout.design_settings_overide, I18nKt.getRoot(context), false, null);
        DesignSettingsOverideBindingImpl bindingImpl = (DesignSettingsOverideBindingImpl) this.binding;
        bindingImpl.mSelf = this;
        synchronized (bindingImpl) {
            bindingImpl.mDirtyFlags |= 2L;
        }
        bindingImpl.notifyPropertyChanged(32);
        bindingImpl.requestRebind();
        I18nKt.applyFrom(((DesignSettingsOverideBinding) this.binding).activityBarLayout, context);
        I18nKt.bindAppBarElevation(((DesignSettingsOverideBinding) this.binding).scrollRoot, ((DesignSettingsOverideBinding) this.binding).activityBarLayout);
        // values and labels are parallel arrays: the same index pairs a value with its label. So
        // null goes with dont_modify, true with enabled and false with disabled. Reordering one
        // array without the other mislabels the choices.
        Boolean[] values = {null, true, false};
        Integer[] labels = {R.string.dont_modify, R.string.enabled, R.string.disabled};
        ((DesignSettingsOverideBinding) this.binding).content.addView(ScreenKt.preferenceScreen(this, context, new OverrideSettingsRows(overrides, values, labels)).root);
    }

    public SettingsDesign(MetaFeatureSettingsActivity context, ConfigurationOverride overrides) {
        super(context);
        this.layoutKind = 2;
        this.binding = ViewDataBinding.inflateInternal(LayoutInflater.from(context), R.layout.design_settings_meta_feature, I18nKt.getRoot(context), false, null);
        DesignSettingsMetaFeatureBindingImpl bindingImpl = (DesignSettingsMetaFeatureBindingImpl) this.binding;
        bindingImpl.mSelf = this;
        synchronized (bindingImpl) {
            bindingImpl.mDirtyFlags |= 2L;
        }
        bindingImpl.notifyPropertyChanged(32);
        bindingImpl.requestRebind();
        I18nKt.applyFrom(((DesignSettingsMetaFeatureBinding) this.binding).activityBarLayout, context);
        I18nKt.bindAppBarElevation(((DesignSettingsMetaFeatureBinding) this.binding).scrollRoot, ((DesignSettingsMetaFeatureBinding) this.binding).activityBarLayout);
        // Same value and label pairing as the override screen. These rows also receive the
        // design itself.
        Boolean[] values = {null, true, false};
        Integer[] labels = {R.string.dont_modify, R.string.enabled, R.string.disabled};
        ((DesignSettingsMetaFeatureBinding) this.binding).content.addView(ScreenKt.preferenceScreen(this, context, new MetaFeatureSettingsRows(overrides, values, labels, this)).root);
    }

    public SettingsDesign(AppCrashedActivity context) {
        super(context);
        this.layoutKind = 1;
        // This layout gets no preference screen; only the app bar setup is applied.
        this.binding = ViewDataBinding.inflateInternal(LayoutInflater.from(context), R.layout.design_app_crashed, I18nKt.getRoot(context), false, null);
        DesignAppCrashedBindingImpl bindingImpl = (DesignAppCrashedBindingImpl) this.binding;
        bindingImpl.mSelf = this;
        synchronized (bindingImpl) {
            bindingImpl.mDirtyFlags |= 2L;
        }
        bindingImpl.notifyPropertyChanged(32);
        bindingImpl.requestRebind();
        I18nKt.applyFrom(((DesignAppCrashedBinding) this.binding).activityBarLayout, context);
        I18nKt.bindAppBarElevation(((DesignAppCrashedBinding) this.binding).scrollRoot, ((DesignAppCrashedBinding) this.binding).activityBarLayout);
    }

    @Override
    public View getRoot() {
        // Any layoutKind other than 0, 1 or 2 falls through to the override layout cast, so a new
        // layout needs its own case here.
        switch (layoutKind) {
            case 0:
                return ((DesignSettingsBinding) binding).getRoot();
            case 1:
                return ((DesignAppCrashedBinding) binding).getRoot();
            case 2:
                return ((DesignSettingsMetaFeatureBinding) binding).getRoot();
            default:
                return ((DesignSettingsOverideBinding) binding).getRoot();
        }
    }

}
