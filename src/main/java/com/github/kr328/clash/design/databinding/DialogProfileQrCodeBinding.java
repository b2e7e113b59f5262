/*
 * Exposes the image view of the profile QR code dialog so callers can set the code's picture; no
 * data variables are declared, and the 0 passed to ViewDataBinding observes no fields.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the profile QR code dialog: the code's image (dialog_profile_qr_code).
 */
public abstract class DialogProfileQrCodeBinding extends ViewDataBinding {
    public final ImageView imageView;

    public DialogProfileQrCodeBinding(DataBindingComponent bindingComponent, View root, ImageView imageView) {
        super(bindingComponent, root, 0);
        this.imageView = imageView;
    }
}
