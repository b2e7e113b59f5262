/*
 * Binds the main screen layout to its state. Each setter stores a value, sets one bit in
 * mDirtyFlags and asks for a rebind. executeBindings then snapshots and clears those bits and
 * pushes only the affected values into the views. Bit 0x10000 is the full-refresh bit:
 * invalidateAll sets it and every view update tests it. Connection labels are derived from
 * connectionToggling and clashRunning through extra bits that exist only during executeBindings.
 * Padding follows the insets of self's observed surface, and seven click listeners route through
 * _internalCallbackOnClick to MainDesign.request.
 */
package com.github.kr328.clash.design.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.BaseObservable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.MainDesign;
import com.github.kr328.clash.design.generated.callback.OnClickListener;
import com.github.kr328.clash.design.ui.Insets;
import com.github.kr328.clash.design.ui.Surface;
import com.google.android.material.button.MaterialButton;
import com.pangzi.clashmeta.R;

public final class DesignMainBindingImpl extends DesignMainBinding implements OnClickListener.Listener {

    /**
     * Maps layout ids to binding slots for views found by id rather than by binding tag;
     * mapBindings puts them at these indexes, after the tagged slots 0 to 12.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.more, 13);
        sViewsWithIds.put(R.id.forwarded, 14);
        sViewsWithIds.put(R.id.profile_name, 15);
        sViewsWithIds.put(R.id.connection_detail, 16);
    }
    // views
    public final ScrollView mboundView0;
    public final MaterialButton mboundView10;
    public final MaterialButton mboundView11;
    public final MaterialButton mboundView12;
    public final ProgressBar mboundView3;
    public final TextView mboundView4;
    public final TextView mboundView6;
    public final TextView mboundView14;
    public final TextView mboundView15;
    public final TextView mboundView16;
    public final MaterialButton mboundView8;
    public final MaterialButton mboundView9;
    // listeners
    public final OnClickListener mCallback15;
    public final OnClickListener mCallback19;
    public final OnClickListener mCallback16;
    public final OnClickListener mCallback17;
    public final OnClickListener mCallback13;
    public final OnClickListener mCallback14;
    public final OnClickListener mCallback18;
    // status bits
    public long mDirtyFlags = 0xffffffffffffffffL;

    public DesignMainBindingImpl(View root) {
        // 17 slots: tagged views fill 0 to 12, and R.id.more and the three detail lines are placed
        // in slots 13 to 16 by sViewsWithIds.
        this(root, ViewDataBinding.mapBindings(root, 17, null, sViewsWithIds));
    }
    /**
     * Takes the slot array from mapBindings; the base class receives five of the views and keeps
     * them, and the rest are held here.
     */
    private DesignMainBindingImpl(View root, Object[] bindings) {
        super(null, root
            , (TextView) bindings[5]
            , (MaterialButton) bindings[13]
            , (TextView) bindings[1]
            , (TextView) bindings[7]
            , (ImageButton) bindings[2]
            );
        // Clears the binding tags that mapBindings used to find tagged views; the views in slots
        // 13 to 16 were found by id and are left untouched.
        this.connectionStatus.setTag(null);
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (MaterialButton) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (MaterialButton) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (MaterialButton) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView3 = (ProgressBar) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView14 = (TextView) bindings[14];
        this.mboundView15 = (TextView) bindings[15];
        this.mboundView16 = (TextView) bindings[16];
        this.mboundView8 = (MaterialButton) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (MaterialButton) bindings[9];
        this.mboundView9.setTag(null);
        this.nodeSelector.setTag(null);
        this.packageSummary.setTag(null);
        this.powerSwitch.setTag(null);
        // Records this binding on the root view so it can be looked up from that view.
        setRootTag(root);
        // listeners
        mCallback15 = new OnClickListener(this, 3);
        mCallback19 = new OnClickListener(this, 7);
        mCallback16 = new OnClickListener(this, 4);
        mCallback17 = new OnClickListener(this, 5);
        mCallback13 = new OnClickListener(this, 1);
        mCallback14 = new OnClickListener(this, 2);
        mCallback18 = new OnClickListener(this, 6);
        // Schedules the first full bind; no text, padding or listener is applied until
        // executeBindings runs.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10000L;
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

    @Override
    public final void setConnectionToggling(boolean ConnectionToggling) {
        this.mConnectionToggling = ConnectionToggling;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    public final void setConnectionBusy(boolean ConnectionBusy) {
        this.mConnectionBusy = ConnectionBusy;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public final void setSelf(MainDesign Self) {
        this.mSelf = Self;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(32);
        super.requestRebind();
    }
    @Override
    public final void setClashRunning(boolean ClashRunning) {
        this.mClashRunning = ClashRunning;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        super.requestRebind();
    }
    @Override
    public final void setAccountSummary(String AccountSummary) {
        this.mAccountSummary = AccountSummary;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        super.requestRebind();
    }
    @Override
    public final void setProfileName(String ProfileName) {
        this.mProfileName = ProfileName;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        super.requestRebind();
    }
    @Override
    public final void setForwarded(String Forwarded) {
        this.mForwarded = Forwarded;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        super.requestRebind();
    }
    @Override
    public final void setConnectionDetail(String ConnectionDetail) {
        this.mConnectionDetail = ConnectionDetail;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        super.requestRebind();
    }
    @Override
    public final void setSelectedNodeName(String SelectedNodeName) {
        this.mSelectedNodeName = SelectedNodeName;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        super.requestRebind();
    }
    @Override
    public final void setNodeDetail(String NodeDetail) {
        this.mNodeDetail = NodeDetail;
        synchronized(this) {
            mDirtyFlags |= 0x2000L;
        }
        super.requestRebind();
    }
    @Override
    public final void setConnectionStatusText(String ConnectionStatusText) {
        this.mConnectionStatusText = ConnectionStatusText;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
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
                    mDirtyFlags |= 0x8000L;
            }
        }
        else {
            return false;
        }
        return true;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId) {
        switch(sourceId) {
            case 3: {
                MainDesign self = mSelf;
                if (self != null) {
                    self.request(MainDesign.Request.OpenAccount);
                }
                break;
            }
            case 7: {
                MainDesign self = mSelf;
                if (self != null) {
                    self.request(MainDesign.Request.Support3);
                }
                break;
            }
            case 4: {
                MainDesign self = mSelf;
                if (self != null) {
                    self.request(MainDesign.Request.OpenStore);
                }
                break;
            }
            case 5: {
                MainDesign self = mSelf;
                if (self != null) {
                    self.request(MainDesign.Request.Support1);
                }
                break;
            }
            case 1: {
                MainDesign self = mSelf;
                if (self != null) {
                    self.request(MainDesign.Request.OpenProxy);
                }
                break;
            }
            case 2: {
                MainDesign self = mSelf;
                if (self != null) {
                    self.request(MainDesign.Request.ToggleStatus);
                }
                break;
            }
            case 6: {
                MainDesign self = mSelf;
                if (self != null) {
                    self.request(MainDesign.Request.Support2);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing before the values are read means a setter that runs during this pass leaves
            // a fresh bit and causes another pass instead of being lost.
            mDirtyFlags = 0L;
        }
        String connectionStatusText = mConnectionStatusText;
        boolean connectionToggling = mConnectionToggling;
        Design self = mSelf;
        boolean connectionBusy = mConnectionBusy;
        boolean clashRunning = mClashRunning;
        String selectedNodeName = mSelectedNodeName;
        String accountSummary = mAccountSummary;
        String nodeDetail = mNodeDetail;

        // Starts as VISIBLE and is switched to GONE only below; the value is applied only when the
        // toggling bit or full refresh is set.
        int progressVisibility = View.VISIBLE;
        // 0x10044 covers full refresh, toggling and running. Toggling needs the two in-progress
        // labels (bits 0x10000000 and 0x40000); otherwise the two steady labels are needed
        // (0x8000000 and 0x20000). Example: setConnectionToggling(true) leaves 0x4, so the
        // in-progress bits are added and both steady labels stay null.
        if ((dirtyFlags & 0x10044L) != 0L) {
            // select the label variants needed for the current toggling state
            dirtyFlags |= connectionToggling ? 0x10040000L : 0x8020000L;
            if ((dirtyFlags & 0x10004L) != 0L) {
                dirtyFlags |= connectionToggling ? 0x400000L : 0x200000L;
            }
            // A change to running alone (0x40) skips this and keeps VISIBLE, but the visibility
            // write also requires 0x10004, so the bar is not touched in that case.
            if ((dirtyFlags & 0x10004L) != 0L && !connectionToggling) {
                progressVisibility = View.GONE;
            }
        }

        int androidSizeTop = 0;
        int androidSizeBottom = 0;
        int androidSizeStart = 0;
        int androidSizeEnd = 0;
        // 0x18009 covers full refresh, insets, self and surface replacement.
        if ((dirtyFlags & 0x18009L) != 0L) {
            Surface surface = null;
            if (self != null) {
                // read self.surface
                surface = self.surface;
            }
            // Points observed local field 0 at the current surface on every padding pass, so a new
            // self or surface is followed and its changes reach onFieldChange.
            updateRegistration(0, surface);

            Insets insets = null;
            if (surface != null) {
                // read self.surface.insets
                insets = surface.insets;
            }

            // With no self, surface or insets, all four paddings fall back to 0 and are still
            // written.
            if (insets != null) {
                androidSizeEnd = insets.end;
                androidSizeStart = insets.start;
                androidSizeTop = insets.top;
                androidSizeBottom = insets.bottom;
            }
        }

        // Applied only under 0x10010, and it is always computed there, so this false default never
        // reaches a view.
        boolean controlsEnabled = false;
        if ((dirtyFlags & 0x10010L) != 0L) {
            controlsEnabled = !connectionBusy;
        }

        // For each label variant chosen above, records whether the running or stopped string
        // applies; running sets the higher bit of each pair.
        if ((dirtyFlags & 0x10040L) != 0L) {
            if ((dirtyFlags & 0x8000000L) != 0L) {
                if (clashRunning) {
                    dirtyFlags |= 0x100000L;
                } else {
                    dirtyFlags |= 0x80000L;
                }
            }
            if ((dirtyFlags & 0x10000000L) != 0L) {
                if (clashRunning) {
                    dirtyFlags |= 0x1000000L;
                } else {
                    dirtyFlags |= 0x800000L;
                }
            }
            if ((dirtyFlags & 0x20000L) != 0L) {
                if (clashRunning) {
                    dirtyFlags |= 0x4000000L;
                } else {
                    dirtyFlags |= 0x2000000L;
                }
            }
            if ((dirtyFlags & 0x40000L) != 0L) {
                if (clashRunning) {
                    dirtyFlags |= 0x40000000L;
                } else {
                    dirtyFlags |= 0x20000000L;
                }
            }
        }

        String powerLabel;
        String statusLabel;
        String togglingStatusLabel;
        String togglingPowerLabel;
        // 0x18060000 is set only when the toggling block chose labels, so all four stay null
        // unless toggling, running or full refresh changed.
        if ((dirtyFlags & 0x18060000L) != 0L) {
            if ((dirtyFlags & 0x8000000L) != 0L) {
                if (clashRunning) {
                    dirtyFlags |= 0x100000L;
                } else {
                    dirtyFlags |= 0x80000L;
                }
            }
            if ((dirtyFlags & 0x10000000L) != 0L) {
                if (clashRunning) {
                    dirtyFlags |= 0x1000000L;
                } else {
                    dirtyFlags |= 0x800000L;
                }
            }
            if ((dirtyFlags & 0x20000L) != 0L) {
                if (clashRunning) {
                    dirtyFlags |= 0x4000000L;
                } else {
                    dirtyFlags |= 0x2000000L;
                }
            }
            if ((dirtyFlags & 0x40000L) != 0L) {
                if (clashRunning) {
                    dirtyFlags |= 0x40000000L;
                } else {
                    dirtyFlags |= 0x20000000L;
                }
            }
            // A label is computed only if its variant bit was chosen, and clashRunning then picks
            // between its two strings. Example: toggling false and running true fill powerLabel
            // and statusLabel from the running side, and both toggling labels stay null.
            powerLabel = (dirtyFlags & 0x8000000L) != 0L
                    ? clashRunning ? "\u65ad\u5f00\u8fde\u63a5" : "\u4e00\u952e\u8fde\u63a5" : null;
            statusLabel = (dirtyFlags & 0x20000L) != 0L
                    ? clashRunning ? "\u5df2\u8fde\u63a5" : "\u672a\u8fde\u63a5" : null;
            togglingStatusLabel = (dirtyFlags & 0x40000L) != 0L
                    ? clashRunning ? "\u6b63\u5728\u65ad\u5f00\u2026" : "\u6b63\u5728\u8fde\u63a5\u2026" : null;
            togglingPowerLabel = (dirtyFlags & 0x10000000L) != 0L
                    ? clashRunning ? "\u6b63\u5728\u65ad\u5f00" : "\u6b63\u5728\u8fde\u63a5" : null;
        } else {
            powerLabel = null;
            togglingPowerLabel = null;
            statusLabel = null;
            togglingStatusLabel = null;
        }

        String powerDescription = null;
        String statusText = null;
        // Uses the same mask as the label selection, so the label read here is always the one that
        // was computed: the in-progress label while toggling, otherwise the steady one.
        if ((dirtyFlags & 0x10044L) != 0L) {
            powerDescription = connectionToggling ? togglingPowerLabel : powerLabel;
            statusText = connectionToggling ? togglingStatusLabel : statusLabel;
        }

        // The status text is written as supplied, separately from the derived statusText shown in
        // mboundView4.
        if ((dirtyFlags & 0x10002L) != 0L) {
                TextViewBindingAdapter.setText(this.connectionStatus, connectionStatusText);
        }
        if ((dirtyFlags & 0x18009L) != 0L) {
                ViewBindingAdapter.setPaddingStart(this.mboundView0, androidSizeStart);
                ViewBindingAdapter.setPaddingEnd(this.mboundView0, androidSizeEnd);
                ViewBindingAdapter.setPaddingTop(this.mboundView0, androidSizeTop);
                ViewBindingAdapter.setPaddingBottom(this.mboundView0, androidSizeBottom);
        }
        // Listeners are attached only on full refresh. They resolve self at click time, so they
        // need no re-attaching when self changes. mboundView8 opens the account, 9 the store and
        // 10 to 12 the three support requests; nodeSelector opens the proxy screen and powerSwitch
        // toggles status.
        if ((dirtyFlags & 0x10000L) != 0L) {
                this.mboundView10.setOnClickListener(mCallback17);
                this.mboundView11.setOnClickListener(mCallback18);
                this.mboundView12.setOnClickListener(mCallback19);
                this.mboundView8.setOnClickListener(mCallback15);
                this.mboundView9.setOnClickListener(mCallback16);
                this.nodeSelector.setOnClickListener(mCallback13);
                this.powerSwitch.setOnClickListener(mCallback14);
        }
        if ((dirtyFlags & 0x10004L) != 0L) {
                this.mboundView3.setVisibility(progressVisibility);
        }
        if ((dirtyFlags & 0x10044L) != 0L) {
                TextViewBindingAdapter.setText(this.mboundView4, statusText);
                // The content description is written only on API level 4 and above.
                if (ViewDataBinding.SDK_INT >= 4) {
                    this.powerSwitch.setContentDescription(powerDescription);
                }
        }
        if ((dirtyFlags & 0x12000L) != 0L) {
                TextViewBindingAdapter.setText(this.mboundView6, nodeDetail);
        }
        if ((dirtyFlags & 0x10010L) != 0L) {
                // Busy disables the account button, the node selector and the power switch
                // together.
                this.mboundView8.setEnabled(controlsEnabled);
                this.nodeSelector.setEnabled(controlsEnabled);
                this.powerSwitch.setEnabled(controlsEnabled);
        }
        if ((dirtyFlags & 0x10020L) != 0L) {
                // The forwarded, profile and connection detail lines are found by id; each is
                // written only with its own bit or full refresh.
                TextViewBindingAdapter.setText(this.mboundView14, mForwarded);
        }
        if ((dirtyFlags & 0x10100L) != 0L) {
                TextViewBindingAdapter.setText(this.mboundView15, mProfileName);
        }
        if ((dirtyFlags & 0x10200L) != 0L) {
                TextViewBindingAdapter.setText(this.mboundView16, mConnectionDetail);
        }
        if ((dirtyFlags & 0x10080L) != 0L) {
                TextViewBindingAdapter.setText(this.nodeSelector, selectedNodeName);
        }
        if ((dirtyFlags & 0x10800L) != 0L) {
                TextViewBindingAdapter.setText(this.packageSummary, accountSummary);
        }
        if ((dirtyFlags & 0x10040L) != 0L) {
                // The power switch's selected state mirrors clashRunning.
                this.powerSwitch.setSelected(clashRunning);
        }
    }
}
