package com.github.kr328.clash.design.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pangzi.clashmeta.R;

/**
 * The age-key helper: a secret key field with a derive button and the derived public key. The
 * mapper's button slots 4, 7 and 8 have no view in the layout and arrive as null.
 */
public abstract class DialogAgeKeyHelperBinding extends ViewDataBinding {
    public final Button deriveButton;
    public final TextInputLayout publicKeyLayout;
    public final TextInputEditText publicKeyView;
    public final TextInputLayout secretKeyLayout;
    public final TextInputEditText secretKeyView;

    // The argument order is the mapper's: slots 8, 4, 3, 5, 6, 1, 2, 7.
    public DialogAgeKeyHelperBinding(DataBindingComponent _bindingComponent, View _root
        , Button closeButton
        , Button applyButton
        , Button deriveButton
        , TextInputLayout publicKeyLayout
        , TextInputEditText publicKeyView
        , TextInputLayout secretKeyLayout
        , TextInputEditText secretKeyView
        , Button copyButton
    ) {
        super(_bindingComponent, _root, 0);
        this.deriveButton = deriveButton;
        this.publicKeyLayout = publicKeyLayout;
        this.publicKeyView = publicKeyView;
        this.secretKeyLayout = secretKeyLayout;
        this.secretKeyView = secretKeyView;
    }

    public static DialogAgeKeyHelperBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (DialogAgeKeyHelperBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_age_key_helper, root, attachToRoot, null);
    }
}
