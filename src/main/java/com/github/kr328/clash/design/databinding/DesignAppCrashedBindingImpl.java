/*
 * Binds the crash screen layout so that its views are padded by the insets of the bound design's
 * surface. The constructor maps the layout's views once, clears their tags and invalidates, which
 * schedules the first pass. executeBindings takes and clears the dirty flags under the lock, then
 * walks self.surface.insets with null checks. It re-registers the surface as observed field 0 and
 * applies the paddings. Change callbacks from the surface set dirty bits, so the next pass
 * recomputes every padding.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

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

@SuppressWarnings("unchecked")
public final class DesignAppCrashedBindingImpl extends DesignAppCrashedBinding {

    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the logs view is looked up by ID; indexes 0 to 2 hold the root, scroll view and
        // activity bar, reached through their binding tags.
        sViewsWithIds.put(R.id.logs_view, 3);
    }

    @NonNull
    public final CoordinatorLayout mboundView0;

    /**
     * All bits are set at first, so hasPendingBindings is true from construction until the first
     * executeBindings.
     */
    public long mDirtyFlags = -1L;

    public DesignAppCrashedBindingImpl(@NonNull View root) {
        // Allocates 4 slots, enough for the highest index 3 in sViewsWithIds.
        this(root, ViewDataBinding.mapBindings(root, 4, null, sViewsWithIds));
    }

    // Maps the layout's views once and hands them to the base binding.
    private DesignAppCrashedBindingImpl(View root, Object[] bindings) {
        super(root, (TextView) bindings[3], null, (ActivityBarLayout) bindings[2],
                (ObservableScrollView) bindings[1]);
        this.activityBarLayout.setTag(null);
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.scrollRoot.setTag(null);
        setRootTag(root);
        // Replaces the initial -1 flags with 0x8 and schedules the first bind.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        float scrollRootPaddingTop = 0f;
        int activityBarLayoutPaddingTop = 0;
        int scrollRootPaddingBottom = 0;
        int boundView0PaddingStart = 0;
        int boundView0PaddingEnd = 0;
        synchronized (this) {
            // Copying and then zeroing under the lock keeps any change flagged while this pass
            // runs for the next pass, instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Design self = mSelf;
        Insets selfSurfaceInsets = null;
        Surface selfSurface = null;

        // 0xf covers every bit this class sets (0x1 and 0x4 from surface changes, 0x8 from
        // invalidateAll), so any of them recomputes all paddings.
        if ((dirtyFlags & 0xfL) != 0) {



                if (self != null) {
                    // read self.surface
                    selfSurface = self.surface;
                }
            // Re-registering on each pass keeps observed field 0 pointed at the current surface,
            // so its changes reach onFieldChange.
            updateRegistration(0, selfSurface);


                if (selfSurface != null) {
                    // read self.surface.insets
                    selfSurfaceInsets = selfSurface.insets;
                }


                // With no design, surface or insets, every padding stays 0.
                if (selfSurfaceInsets != null) {
                    // read self.surface.insets.top
                    activityBarLayoutPaddingTop = selfSurfaceInsets.top;
                    // read self.surface.insets.start
                    boundView0PaddingStart = selfSurfaceInsets.start;
                    // read self.surface.insets.bottom
                    scrollRootPaddingBottom = selfSurfaceInsets.bottom;
                    // read self.surface.insets.end
                    boundView0PaddingEnd = selfSurfaceInsets.end;
                }


                // read self.surface.insets.top + @dimen/toolbar_height
                scrollRootPaddingTop = activityBarLayoutPaddingTop + scrollRoot.getResources().getDimension(R.dimen.toolbar_height);
        }
        // batch finished
        if ((dirtyFlags & 0xfL) != 0) {

            // The activity bar takes only the top inset, while the root takes start and end, so
            // the side insets apply once to the whole screen.
            ViewBindingAdapter.setPaddingTop(this.activityBarLayout, activityBarLayoutPaddingTop);
            ViewBindingAdapter.setPaddingStart(this.mboundView0, boundView0PaddingStart);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, boundView0PaddingEnd);
                // The top padding is the top inset plus the toolbar height in pixels; for example,
                // a 24 px inset and a 56 px toolbar give 80.
                ViewBindingAdapter.setPaddingTop(this.scrollRoot, scrollRootPaddingTop);
                ViewBindingAdapter.setPaddingBottom(this.scrollRoot, scrollRootPaddingBottom);
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the surface registered in executeBindings; any other id is
                // ignored.
                return onChangeSelfSurface((Surface) object, fieldId);
        }
        return false;
    }

    private boolean onChangeSelfSurface(Surface SelfSurface, int fieldId) {
        // 0 is the "all fields" id, 18 the id of the insets property
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            // Returning true tells the framework that a rebind is needed.
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // Other surface properties cause no rebind.
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Assigning rather than OR-ing is harmless, because any bit inside 0xf recomputes
            // everything.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
