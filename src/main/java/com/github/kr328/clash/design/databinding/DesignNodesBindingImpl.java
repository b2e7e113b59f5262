/*
 * Binds the nodes screen to the window insets of its NodesDesign. The only bound value is self,
 * and the only output is padding. Setting self, replacing the surface or changing its insets each
 * sets one bit and requests a rebind. executeBindings then re-reads self.surface.insets, moves the
 * observation to the current surface, and writes the top inset to the activity bar and the other
 * three to the root layout.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.NodesDesign;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.google.android.material.button.MaterialButton;
import com.pangzi.clashmeta.R;

public final class DesignNodesBindingImpl extends DesignNodesBinding  {

    /**
     * Slots 2 to 7 hold views found by id; slots 0 and 1 hold the tagged root and activity bar,
     * giving the 8 slots passed to mapBindings.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.current_node, 2);
        sViewsWithIds.put(R.id.node_status, 3);
        sViewsWithIds.put(R.id.test_nodes, 4);
        sViewsWithIds.put(R.id.search_nodes, 5);
        sViewsWithIds.put(R.id.empty_nodes, 6);
        sViewsWithIds.put(R.id.nodes_list, 7);
    }
    // views
    public final LinearLayout mboundView0;
    // status bits
    public long mDirtyFlags = 0xffffffffffffffffL;

    public DesignNodesBindingImpl(View root) {
        this(root, ViewDataBinding.mapBindings(root, 8, null, sViewsWithIds));
    }
    private DesignNodesBindingImpl(View root, Object[] bindings) {
        super(null, root
            , (ActivityBarLayout) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[6]
            , (TextView) bindings[3]
            , (RecyclerView) bindings[7]
            , (EditText) bindings[5]
            , (MaterialButton) bindings[4]
            );
        // Only the two tagged views have their binding tags cleared.
        this.activityBarLayout.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Setting only the full-refresh bit is enough, since every check uses the mask
                // 0xf.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public void setSelf(NodesDesign self) {
        // Unlike the surface-driven updates, this also calls notifyPropertyChanged for observers
        // of the binding.
        this.mSelf = self;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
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

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object) {
        // only local field 0 (self.surface) is observed
        if (localFieldId != 0) {
            return false;
        }
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
        }
        else if (fieldId == 18) {
            // self.surface.insets changed
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Flags are cleared under the lock before the work, so changes arriving during the
            // pass cause another one.
            mDirtyFlags = 0L;
        }
        Design self = mSelf;
        int androidSizeEnd = 0;
        int androidSizeBottom = 0;
        int androidSizeStart = 0;
        int androidSizeTop = 0;

        // Every bit leads here, so any change re-reads the insets from scratch; a null self,
        // surface or insets gives zero padding.
        if ((dirtyFlags & 0xfL) != 0) {
                Surface surface = null;
                if (self != null) {
                    // read self.surface
                    surface = self.surface;
                }
                // Re-registers local field 0 on each pass so a replaced self or surface is
                // observed instead of the old one.
                updateRegistration(0, surface);

                Insets insets = null;
                if (surface != null) {
                    // read self.surface.insets
                    insets = surface.insets;
                }

                if (insets != null) {
                    androidSizeEnd = insets.end;
                    androidSizeBottom = insets.bottom;
                    androidSizeStart = insets.start;
                    androidSizeTop = insets.top;
                }
        }
        if ((dirtyFlags & 0xfL) != 0) {
                // top inset goes to the activity bar, the rest to the root layout
                ViewBindingAdapter.setPaddingTop(this.activityBarLayout, androidSizeTop);
                ViewBindingAdapter.setPaddingStart(this.mboundView0, androidSizeStart);
                ViewBindingAdapter.setPaddingEnd(this.mboundView0, androidSizeEnd);
                ViewBindingAdapter.setPaddingBottom(this.mboundView0, androidSizeBottom);
        }
    }
}
