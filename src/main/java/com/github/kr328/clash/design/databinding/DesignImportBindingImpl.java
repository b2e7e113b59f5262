/*
 * Binds the import screen layout so that its views are padded by the bound design's surface
 * insets. The constructor maps 15 view slots and hands them to the base class in its parameter
 * order, then clears tags and invalidates. executeBindings takes and clears the dirty flags under
 * the lock, reads self.surface.insets with null checks and re-registers the surface as observed
 * field 0. It then gives the top inset to the activity bar and the start, end and bottom insets to
 * the root layout. Surface change callbacks set dirty bits that make the next pass recompute every
 * padding.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.google.android.material.button.MaterialButton;
import com.pangzi.clashmeta.R;

@SuppressWarnings("unchecked")
public final class DesignImportBindingImpl extends DesignImportBinding {

    /**
     * Covers indexes 2 to 14; index 0 is the root and index 1 the activity bar, both reached
     * through binding tags.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.import_name, 2);
        sViewsWithIds.put(R.id.import_kind, 3);
        sViewsWithIds.put(R.id.kind_url, 4);
        sViewsWithIds.put(R.id.kind_file, 5);
        sViewsWithIds.put(R.id.kind_nodes, 6);
        sViewsWithIds.put(R.id.import_help, 7);
        sViewsWithIds.put(R.id.import_content, 8);
        sViewsWithIds.put(R.id.import_selected_file, 9);
        sViewsWithIds.put(R.id.import_file, 10);
        sViewsWithIds.put(R.id.import_recent_files, 11);
        sViewsWithIds.put(R.id.import_status, 12);
        sViewsWithIds.put(R.id.import_progress, 13);
        sViewsWithIds.put(R.id.import_save, 14);
    }

    @NonNull
    public final LinearLayout mboundView0;

    /**
     * All bits are set, so bindings count as pending until the first executeBindings.
     */
    public long mDirtyFlags = -1L;

    public DesignImportBindingImpl(@NonNull View root) {
        // 15 slots hold indexes 0 through 14.
        this(root, ViewDataBinding.mapBindings(root, 15, null, sViewsWithIds));
    }

    // Maps the layout's views once and hands them to the base binding.
    private DesignImportBindingImpl(View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not index order; for example, kindFile is
        // 5, kindNodes 6 and kindUrl 4. A wrong index here casts the wrong view and fails with
        // ClassCastException.
        super(null, root, (ActivityBarLayout) bindings[1],
                (EditText) bindings[8],
                (MaterialButton) bindings[10], (TextView) bindings[7],
                (RadioGroup) bindings[3], (EditText) bindings[2],
                (ProgressBar) bindings[13],
                (MaterialButton) bindings[11], (MaterialButton) bindings[14],
                (TextView) bindings[9], (TextView) bindings[12],
                (RadioButton) bindings[5], (RadioButton) bindings[6],
                (RadioButton) bindings[4]);
        this.activityBarLayout.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets flag 0x8 and schedules the first bind.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        int activityBarLayoutPaddingTop = 0;
        int boundView0PaddingStart = 0;
        int boundView0PaddingEnd = 0;
        int boundView0PaddingBottom = 0;
        synchronized (this) {
            // Snapshot and reset happen together under the lock, so a change flagged during this
            // pass survives for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Design self = mSelf;
        Insets selfSurfaceInsets = null;
        Surface selfSurface = null;

        // 0xf includes 0x1, 0x4 and 0x8, the only bits set here, so any change recomputes all four
        // paddings.
        if ((dirtyFlags & 0xfL) != 0) {



                if (self != null) {
                    // read self.surface
                    selfSurface = self.surface;
                }
            // Moves observed field 0 to the current surface on each pass, so its property changes
            // reach onFieldChange.
            updateRegistration(0, selfSurface);


                if (selfSurface != null) {
                    // read self.surface.insets
                    selfSurfaceInsets = selfSurface.insets;
                }


                // If the design, surface or insets are missing, all paddings stay 0.
                if (selfSurfaceInsets != null) {
                    // read self.surface.insets.top
                    activityBarLayoutPaddingTop = selfSurfaceInsets.top;
                    // read self.surface.insets.start
                    boundView0PaddingStart = selfSurfaceInsets.start;
                    // read self.surface.insets.bottom
                    boundView0PaddingBottom = selfSurfaceInsets.bottom;
                    // read self.surface.insets.end
                    boundView0PaddingEnd = selfSurfaceInsets.end;
                }
        }
        // batch finished
        if ((dirtyFlags & 0xfL) != 0) {

            ViewBindingAdapter.setPaddingTop(this.activityBarLayout, activityBarLayoutPaddingTop);
            ViewBindingAdapter.setPaddingStart(this.mboundView0, boundView0PaddingStart);
            ViewBindingAdapter.setPaddingEnd(this.mboundView0, boundView0PaddingEnd);
            // Here the bottom inset goes to the root itself, with no toolbar-height offset.
            ViewBindingAdapter.setPaddingBottom(this.mboundView0, boundView0PaddingBottom);
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object) {
        switch (localFieldId) {
            case 0 :
                // Only the surface at local field 0 is observed.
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
            // True asks the framework to rebind.
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // Other property ids leave the flags unchanged and cause no rebind.
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Overwriting instead of OR-ing loses nothing, since any bit in 0xf triggers a full
            // recompute.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending while any dirty bit remains set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
