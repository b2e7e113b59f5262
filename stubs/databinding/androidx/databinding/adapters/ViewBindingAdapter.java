/*
 * Stands in for the androidx.databinding runtime (adapters.ViewBindingAdapter): sets one padding
 * side of a view from a pixel value, keeping the other three.
 */
package androidx.databinding.adapters;

import android.view.View;

public class ViewBindingAdapter {
    public static void setPaddingStart(View view, float padding) {
        view.setPaddingRelative(pixels(padding), view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
    }

    public static void setPaddingEnd(View view, float padding) {
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), pixels(padding), view.getPaddingBottom());
    }

    public static void setPaddingTop(View view, float padding) {
        view.setPadding(view.getPaddingLeft(), pixels(padding), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setPaddingBottom(View view, float padding) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), pixels(padding));
    }

    // Rounds like a dimension pixel size: a non-zero value never becomes 0.
    private static int pixels(float value) {
        int rounded = Math.round(value);
        if (rounded != 0 || value == 0f) return rounded;
        return value > 0f ? 1 : -1;
    }
}
