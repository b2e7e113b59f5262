/*
 * Pads the properties screen by the insets of mSelf's surface. The constructor maps eight slots,
 * clears the tags of the bar and the root, and calls invalidateAll. Dirty bits then collect the
 * reasons for a pass: 0x2 from setSelf, 0x8 from invalidateAll, and 0x1 or 0x4 when the observed
 * surface changes as a whole or in its insets. executeBindings clears the bits. If any was set, it
 * re-registers the surface and pads the bar's top and the root's other three sides, using 0 for a
 * missing self, surface or insets.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.pangzi.clashmeta.R;

/**
 * Applies surface insets as padding to design_properties: the top inset to the bar,
 * the others to the root.
 */
public final class DesignPropertiesBindingImpl extends DesignPropertiesBinding {

    /**
     * Gives the six field views their slots: name 2, source 3, interval 4, age key 5, helper 6,
     * save 7. Slots 0 and 1 are the root and the bar.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.name_view, 2);
        sViewsWithIds.put(R.id.source_view, 3);
        sViewsWithIds.put(R.id.interval_view, 4);
        sViewsWithIds.put(R.id.age_key_view, 5);
        sViewsWithIds.put(R.id.age_key_helper, 6);
        sViewsWithIds.put(R.id.save_view, 7);
    }

    public final LinearLayout mboundView0;

    public long mDirtyFlags = -1L;

    public DesignPropertiesBindingImpl(View root) {
        // 8 slots: 0 is the root layout, 1 the activity bar taken from its tag, the rest come from the ids above.
        this(root, ViewDataBinding.mapBindings(root, 8, null, sViewsWithIds));
    }

    private DesignPropertiesBindingImpl(View root, Object[] bindings) {
        // The parameters are in a different order from the slots: helper 6, age key 5, interval 4,
        // name 2, save 7, source 3. A change to either order must keep the casts matched to the
        // views.
        super(null, root
            , (ActivityBarLayout) bindings[1]
            , (MaterialButton) bindings[6]
            , (TextInputEditText) bindings[5]
            , (TextInputEditText) bindings[4]
            , (TextInputEditText) bindings[2]
            , (MaterialButton) bindings[7]
            , (TextInputEditText) bindings[3]
            );
        // The bar was found by its layout tag, which is cleared once the field holds the view.
        this.activityBarLayout.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets 0x8 and schedules the first pass, which pads with 0 on every side while mSelf is
        // null.
        invalidateAll();
    }

    @Override
    public void setSelf(Design self) {
        this.mSelf = self;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies callbacks registered on this binding of the property change before scheduling
        // the rebind.
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // The swap happens under the lock, so bits set by setSelf or onFieldChange during the
            // pass stay in the field for the next pass.
            mDirtyFlags = 0;
        }
        Design self = mSelf;
        // Any of the four bits, 0x1, 0x2, 0x4 or 0x8, redoes every padding from the current self.
        if ((dirtyFlags & 0xfL) != 0) {
            Surface surface = self != null ? self.surface : null;
            // Keeps local field 0 observing the current surface so inset changes reach onFieldChange.
            updateRegistration(0, surface);
            Insets insets = surface != null ? surface.insets : null;
            // Example: insets with top 24, start 0, end 0 and bottom 56 give the bar a top padding
            // of 24 and the root a bottom padding of 56, so the save button area clears the bottom
            // inset. A null self sets all four to 0.
            ViewBindingAdapter.setPaddingTop(this.activityBarLayout, insets != null ? insets.top : 0);
            ViewBindingAdapter.setPaddingStart(this.mboundView0, insets != null ? insets.start : 0);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, insets != null ? insets.end : 0);
            ViewBindingAdapter.setPaddingBottom(this.mboundView0, insets != null ? insets.bottom : 0);
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object) {
        // only local field 0 (self.surface) is observed; 0 is "all fields", 18 the insets
        if (localFieldId != 0 || (fieldId != 0 && fieldId != 18)) {
            return false;
        }
        // A whole-surface change (fieldId 0) marks 0x1 and an insets change (18) marks 0x4.
        // Returning true asks the base class for a rebind, while other ids fall through to false.
        synchronized(this) {
            mDirtyFlags |= fieldId == 0 ? 0x1L : 0x4L;
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // Stays true from any setter or change notice until executeBindings clears the flags.
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
}
