/*
 * Sets the meta-feature settings screen's padding from the window insets of the bound design's
 * surface, so the scroll view's rows start below the overlaying bar. invalidateAll or a change on
 * the observed surface raises dirty bits and requests a rebind. executeBindings snapshots and
 * clears them under the lock, re-registers on the current surface, and writes the bar's top, the
 * root's start and end, and the scroll view's top and bottom. A null self, surface or insets makes
 * the inset part zero.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.github.kr328.clash.design.view.ObservableScrollView;
import com.pangzi.clashmeta.R;

/**
 * Applies surface insets as padding, like the app-crashed screen: the scroll view starts below
 * the overlaying bar.
 */
public final class DesignSettingsMetaFeatureBindingImpl extends DesignSettingsMetaFeatureBinding {

    /**
     * Only content is mapped by id, to slot 3; the root, scroll view and bar reach slots 0 to 2
     * through their binding tags.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.content, 3);
    }

    @NonNull
    public final CoordinatorLayout mboundView0;

    /**
     * Pending-work bits: 0x1 surface changed as a whole, 0x4 insets changed, 0x8 full
     * invalidation; the -1 start value is replaced by 0x8 when the constructor calls
     * invalidateAll.
     */
    public long mDirtyFlags = -1L;

    public DesignSettingsMetaFeatureBindingImpl(@NonNull View root) {
        // Four slots: 0 is the root layout, 1 the scroll view, 2 the activity bar and 3 the content.
        this(root, ViewDataBinding.mapBindings(root, 4, null, sViewsWithIds));
    }

    private DesignSettingsMetaFeatureBindingImpl(View root, Object[] bindings) {
        super(null, root, (ActivityBarLayout) bindings[2], (LinearLayout) bindings[3],
                (ObservableScrollView) bindings[1]);
        this.activityBarLayout.setTag(null);
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        // With the tags of all three views cleared, setRootTag then tags the root with this
        // binding.
        this.scrollRoot.setTag(null);
        setRootTag(root);
        // Runs the first pass; while mSelf is null, every padding is zero except the scroll view's
        // top, which equals the toolbar height.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // The snapshot and clear share one lock, so a change flagged after this line stays set and
        // causes a later pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Design self = mSelf;
        Surface selfSurface = null;
        Insets insets = null;
        // Any of the four bits under 0xf rewrites all five paddings, whichever side changed.
        if ((dirtyFlags & 0xfL) != 0) {
            if (self != null) {
                selfSurface = self.surface;
            }
            // Also called with null, which unregisters any earlier surface so that its changes
            // stop triggering rebinds.
            updateRegistration(0, selfSurface);
            if (selfSurface != null) {
                insets = selfSurface.insets;
            }
            // Kept in a local because both the bar and the scroll view's top padding read it.
            int top = insets != null ? insets.top : 0;
            // For example, a top inset of 24 px plus a toolbar_height of 56 px gives the bar 24
            // and the scroll view 80 of top padding.
            ViewBindingAdapter.setPaddingTop(this.activityBarLayout, top);
            ViewBindingAdapter.setPaddingStart(this.mboundView0, insets != null ? insets.start : 0);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, insets != null ? insets.end : 0);
            // read self.surface.insets.top + @dimen/toolbar_height
            ViewBindingAdapter.setPaddingTop(this.scrollRoot, top + scrollRoot.getResources().getDimension(R.dimen.toolbar_height));
            // The bottom inset goes on the scroll view and not on the root, which gets only start
            // and end padding.
            ViewBindingAdapter.setPaddingBottom(this.scrollRoot, insets != null ? insets.bottom : 0);
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object) {
        // only local field 0 (self.surface) is observed; 0 is "all fields", 18 the insets
        if (localFieldId != 0 || (fieldId != 0 && fieldId != 18)) {
            // Returning false tells the base class that this binding does not depend on the
            // change, so no rebind is requested.
            return false;
        }
        synchronized(this) {
            // A whole-object notification (id 0) raises 0x1 and an insets change raises 0x4; both
            // fall inside the 0xf mask.
            mDirtyFlags |= fieldId == 0 ? 0x1L : 0x4L;
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Assigned rather than ORed, since 0x8 on its own already makes the next pass redo
            // everything.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // True from the moment any bit is raised until executeBindings clears them.
            return mDirtyFlags != 0;
        }
    }
}
