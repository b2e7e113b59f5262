/*
 * Stands in for the androidx.databinding runtime (adapters.TextViewBindingAdapter): sets a text
 * only when its content differs, null counting as empty.
 */
package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {
    public static void setText(TextView view, CharSequence text) {
        if (TextUtils.equals(text == null ? "" : text, view.getText())) return;
        view.setText(text);
    }
}
