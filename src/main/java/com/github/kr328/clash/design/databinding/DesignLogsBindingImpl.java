/*
 * Pads the logs screen by the insets of mSelf's surface. Dirty bits gather the reasons for a pass:
 * 0x2 from setSelf, 0x8 from invalidateAll, and 0x1 or 0x4 from onFieldChange when the registered
 * surface changes as a whole or in its insets. executeBindings swaps the bits out under the lock.
 * If any bit is set, it registers the current surface again and pads the bar's top and the root's
 * start, end and bottom, falling back to 0 when self, the surface or the insets is null.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.google.android.material.button.MaterialButton;
import com.pangzi.clashmeta.R;

/**
 * Applies surface insets as padding to design_logs: the top inset to the bar,
 * the others to the root.
 */
public final class DesignLogsBindingImpl extends DesignLogsBinding {

    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.record_button, 2);
        sViewsWithIds.put(R.id.empty_view, 3);
        sViewsWithIds.put(R.id.list_view, 4);
    }

    public final LinearLayout mboundView0;

    public long mDirtyFlags = -1L;

    public DesignLogsBindingImpl(View root) {
        // 5 slots: 0 is the root layout, 1 the activity bar taken from its tag, the rest come from the ids above.
        this(root, ViewDataBinding.mapBindings(root, 5, null, sViewsWithIds));
    }

    private DesignLogsBindingImpl(View root, Object[] bindings) {
        // The slots do not follow the parameter order: the empty view is slot 3, the list slot 4
        // and the record button slot 2, matching the id table above.
        super(null, root
            , (ActivityBarLayout) bindings[1]
            , (TextView) bindings[3]
            , (RecyclerView) bindings[4]
            , (MaterialButton) bindings[2]
            );
        // The bar's layout tag was used to find it, and the tag is cleared now that the field
        // holds the view.
        this.activityBarLayout.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs after every field is assigned. It sets 0x8 and schedules a pass that, while mSelf
        // is null, pads all sides with 0.
        invalidateAll();
    }

    @Override
    public void setSelf(Design self) {
        this.mSelf = self;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies callbacks registered on this binding that a property changed, then schedules
        // the rebind.
        notifyPropertyChanged(32);
        super.requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Bits set by setSelf or onFieldChange after this swap land in the zeroed field and
            // wait for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Design self = mSelf;
        // The four bits are not told apart here: any set bit recomputes every padding from the
        // current self.
        if ((dirtyFlags & 0xfL) != 0) {
            Surface surface = self != null ? self.surface : null;
            // Keeps local field 0 observing the current surface so inset changes reach onFieldChange.
            updateRegistration(0, surface);
            Insets insets = surface != null ? surface.insets : null;
            // Example: with insets top 0, start 16, end 16 and bottom 32, the bar keeps no top
            // padding and the root gets start 16, end 16 and bottom 32. With self null, all four
            // paddings become 0.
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
        // fieldId 0 marks 0x1 and fieldId 18 marks 0x4. The true result makes the base class
        // schedule a rebind, while other ids and other local fields return false and schedule
        // nothing.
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
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
}
