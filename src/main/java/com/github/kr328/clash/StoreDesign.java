/*
 * Builds the store screen's view tree in code: a toolbar with back, title and reload buttons, then
 * a plan line and three navigation buttons that appear only when authenticated, then a thin
 * progress bar, then a content area with an error panel stacked over the WebView. Every widget is
 * a public field, so the owning activity can wire up listeners and show or hide views; this class
 * attaches no click handlers. System bar, cutout and keyboard insets become padding on the root,
 * so every row shifts together.
 */
package com.github.kr328.clash;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.github.kr328.clash.common.account.AccountSession;
import com.github.kr328.clash.common.account.AirportAccount;
import com.github.kr328.clash.design.Design;
import com.github.kr328.clash.design.util.I18nKt;

import kotlin.Unit;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

public final class StoreDesign extends Design<Unit> {
  public final LinearLayout root;

  /**
   * Field initializers run after super(activity) returns, so these widgets and navigation() rely
   * on context already being set by Design.
   */
  public final Button back = new Button(context);
  public final Button reload = new Button(context);
  /**
   * Navigation buttons are always created, but they are added to the layout only when the
   * authenticated flag is true.
   */
  public final Button buy = navigation("\u8d2d\u4e70\u5957\u9910");
  public final Button currentPlan = navigation("\u5f53\u524d\u5957\u9910 / \u7eed\u8d39");
  public final Button orders = navigation("\u6211\u7684\u8ba2\u5355");
  public final ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
  public final WebView web = new WebView(context);
  public final TextView errorText = new TextView(context);
  public final Button retry = new Button(context);
  public final LinearLayout error = new LinearLayout(context);

  public StoreDesign(StoreActivity activity, String title, boolean authenticated) {
    super(activity);
    root = new LinearLayout(context);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setBackgroundColor(I18nKt.resolveThemedColor(activity, android.R.attr.colorBackground));

    back.setText("\u8fd4\u56de");
    back.setContentDescription("\u8fd4\u56de\u5ba2\u6237\u7aef\u9996\u9875");
    reload.setText("\u91cd\u65b0\u52a0\u8f7d");
    reload.setTextSize(12);

    // With a max of 100, progress values act as percentages: setProgress(40) fills two fifths of
    // the bar.
    progress.setMax(100);

    error.setOrientation(LinearLayout.VERTICAL);
    error.setGravity(Gravity.CENTER);
    error.setPadding(dp(24), dp(24), dp(24), dp(24));
    // Stays hidden until the activity shows a load failure; while it is GONE, the WebView beneath
    // it is what shows.
    error.setVisibility(View.GONE);
    errorText.setGravity(Gravity.CENTER);
    errorText.setTextSize(16);
    retry.setText("\u91cd\u8bd5");

    LinearLayout toolbar = new LinearLayout(context);
    toolbar.setOrientation(LinearLayout.HORIZONTAL);
    toolbar.setGravity(Gravity.CENTER_VERTICAL);
    toolbar.setPadding(dp(8), 0, dp(8), 0);
    toolbar.addView(back, new LinearLayout.LayoutParams(dp(72), dp(52)));
    TextView titleText = new TextView(context);
    titleText.setText(title);
    titleText.setTextSize(19);
    titleText.setGravity(Gravity.CENTER);
    toolbar.addView(titleText, new LinearLayout.LayoutParams(0, dp(56), 1f));
    toolbar.addView(reload, new LinearLayout.LayoutParams(dp(88), dp(52)));
    root.addView(toolbar, new LinearLayout.LayoutParams(MATCH_PARENT, dp(56)));

    if (authenticated) {
      AccountSession session = AirportAccount.INSTANCE.load(activity);
      // A missing session leaves planName empty, which selects the blank branch below, so
      // dashboardSummary() is only called on a non-null session.
      String planName = session != null ? session.json.optString("plan_name") : null;
      if (planName == null)
        planName = "";
      TextView plan = new TextView(context);
      // Only the first line of the dashboard summary fits in the single-line label.
      String planText = StringsKt.isBlank(planName)
          ? "\u5957\u9910\u8d44\u6599\u9700\u5728\u5546\u5e97\u767b\u5f55\u540e\u67e5\u770b"
          : "\u5ba2\u6237\u7aef\u5957\u9910\uff1a" + planName + " \u00b7 "
              + SequencesKt.first(StringsKt.lineSequence(session.dashboardSummary()));
      // lineSequence of an empty summary still yields one empty line, so first() does not throw.
      plan.setText(planText);
      plan.setTextSize(12);
      plan.setMaxLines(1);
      plan.setEllipsize(TextUtils.TruncateAt.END);
      plan.setPadding(dp(16), dp(6), dp(16), dp(8));
      root.addView(plan, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

      LinearLayout actions = new LinearLayout(context);
      actions.setOrientation(LinearLayout.HORIZONTAL);
      actions.setPadding(dp(8), 0, dp(8), 0);
      actions.addView(buy, new LinearLayout.LayoutParams(0, dp(44), 1f));
      // Weights 1 : 1.25 : 1 split the row width, giving the middle button 1.25/3.25 of it, about
      // 38%.
      actions.addView(currentPlan, new LinearLayout.LayoutParams(0, dp(44), 1.25f));
      actions.addView(orders, new LinearLayout.LayoutParams(0, dp(44), 1f));
      root.addView(actions, new LinearLayout.LayoutParams(MATCH_PARENT, dp(44)));
    }

    root.addView(progress, new LinearLayout.LayoutParams(MATCH_PARENT, dp(3)));
    error.addView(errorText, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    retryParams.topMargin = dp(16);
    error.addView(retry, retryParams);

    FrameLayout content = new FrameLayout(activity);
    content.addView(web, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    // It is added after the WebView, so the error panel draws on top and covers the page when
    // visible.
    content.addView(error, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    // A height of zero with weight 1 lets the content area take whatever height the toolbar, plan
    // rows and progress bar leave.
    root.addView(content, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f));

    // Keep system padding at the root; the WebView owns the remaining space.
    ViewCompat.setOnApplyWindowInsetsListener(root,
        (view, insets) -> {
          Insets bars =
              insets.getInsets(
                  WindowInsetsCompat.Type.systemBars()
                      | WindowInsetsCompat.Type.displayCutout()
                      | WindowInsetsCompat.Type.ime());
          // Including ime() makes the bottom padding grow when the keyboard opens, so the content
          // area shrinks instead of being covered.
          view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
          // Returning CONSUMED keeps the insets from reaching children, so the WebView and other
          // rows do not pad themselves a second time.
          return WindowInsetsCompat.CONSUMED;
        });
  }

  @Override
  public final View getRoot() {
    return root;
  }

  public final int dp(int value) {
    // Scales by screen density and truncates toward zero: at density 2.75, dp(24) gives 66 and
    // dp(3) gives 8 (8.25 truncated).
    return (int) (value * context.getResources().getDisplayMetrics().density);
  }

  public final Button navigation(String text) {
    Button button = new Button(context);
    button.setText(text);
    button.setTextSize(12);
    button.setPadding(dp(2), 0, dp(2), 0);
    button.setMaxLines(1);
    return button;
  }
}
