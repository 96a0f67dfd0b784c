/*
 * Builds the lock screen in code and shows the system BiometricPrompt while the app is locked.
 * onCreate lays out two WoodView panels behind a scrolling, centered column that holds the lock
 * badge, title, message, button and hint, then animates the badge in. onResume picks the state
 * each time the screen comes back. It finishes when AppLockGate reports no lock, asks for a screen
 * lock when the device has none, and otherwise starts the prompt. onPause and showBiometricPrompt
 * share cancellationSignal: onPause cancels and clears it, and showBiometricPrompt starts a prompt
 * only while it is null.
 */
package org.draranex.app;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Color;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsetsController;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import unnamed.AccessibilityHelper;
import unnamed.ActivityInsetsListener;
import unnamed.AppLockGate;
import unnamed.BackDispatcher;
import unnamed.ButtonAction;
import unnamed.ButtonStyle;
import unnamed.DispatchTask6;
import unnamed.ListFactory;
import unnamed.LockClickListener;
import unnamed.LockPromptCallback;
import unnamed.TableProtocol;
import unnamed.ThemeColors;
import unnamed.ThemeHelper;
import unnamed.ViewAnimations;
import unnamed.WindowCompat;
import unnamed.WoodView;

/**
 * App-level lock screen. Authenticates with the device's own biometric or device credential via
 * BiometricPrompt.
 */
public final class DraraNexLockActivity extends Activity {
  public static final int ROOT_FLAGS = 0;
  public TextView message;
  public Button action;
  public CancellationSignal cancellationSignal;
  public WoodView left;
  public WoodView right;
  public LinearLayout column;
  public ImageView shackle;
  public boolean unlocked;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ThemeColors colors = TableProtocol.getThemeColors(this);
    // The onSurface color tints both lock icons.
    int accentColor = colors.onSurface;
    FrameLayout overlay = new FrameLayout(this);
    overlay.setBackgroundColor(colors.background);

    LinearLayout podium = new LinearLayout(this);
    podium.setOrientation(LinearLayout.HORIZONTAL);

    WoodView leftView = new WoodView(0f, this, false);
    leftView.setElevation(0f);
    // Width 0 with weight 1 on both panels splits the width equally around the 1dp divider; height
    // -1 is MATCH_PARENT.
    podium.addView(leftView, new LinearLayout.LayoutParams(0, -1, 1f));
    left = leftView;

    View dvr = new View(this);
    dvr.setBackgroundColor(Color.argb(64, 90, 60, 20));
    podium.addView(dvr, new LinearLayout.LayoutParams(dpToPixels(this, 1), -1));

    WoodView rightView = new WoodView(0f, this, false);
    rightView.setElevation(0f);
    podium.addView(rightView, new LinearLayout.LayoutParams(0, -1, 1f));
    right = rightView;

    overlay.addView(podium, new FrameLayout.LayoutParams(-1, -1));

    LinearLayout content = new LinearLayout(this);
    content.setOrientation(LinearLayout.VERTICAL);
    content.setGravity(Gravity.CENTER);
    content.setPadding(dpToPixels(this, 30), dpToPixels(this, 30), dpToPixels(this, 30), dpToPixels(this, 30));
    column = content;

    FrameLayout lockBadge = new FrameLayout(this);
    int badgeMargin = dpToPixels(this, 54);
    // 54dp is half the 108dp badge size set below; the border is 1dp wide.
    lockBadge.setBackground(
        TableProtocol.createSolidDrawable(colors.surface, badgeMargin, colors.border, dpToPixels(this, 1)));
    lockBadge.setElevation(dpToPixels(this, 12));
    lockBadge.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    int iconMargin = dpToPixels(this, 46);
    // The body and shackle icons share size and centre, so the shackle is drawn over the body; the
    // shackle view is kept in a field.
    lockBadge.addView(
        TableProtocol.createIconView(this, "lock_body", accentColor, 46),
        new FrameLayout.LayoutParams(iconMargin, iconMargin, Gravity.CENTER));
    shackle = TableProtocol.createIconView(this, "lock_shackle", accentColor, 46);
    lockBadge.addView(shackle, new FrameLayout.LayoutParams(iconMargin, iconMargin, Gravity.CENTER));
    int totalBadgeMargin = dpToPixels(this, 108);
    LinearLayout.LayoutParams badgeLp =
        new LinearLayout.LayoutParams(totalBadgeMargin, totalBadgeMargin);
    badgeLp.bottomMargin = dpToPixels(this, 22);
    content.addView(lockBadge, badgeLp);

    TextView titleView = TableProtocol.createTitleTextWithDefaults(this, "DraraNex", "\u00e8 chiusa a chiave.", 0f, 8);
    titleView.setGravity(Gravity.CENTER);
    content.addView(titleView);

    TextView bodyText = TableProtocol.createBodyText(this, "");
    bodyText.setGravity(Gravity.CENTER);
    bodyText.setMaxWidth(dpToPixels(this, 290));
    message = bodyText;
    LinearLayout.LayoutParams bodyLp = new LinearLayout.LayoutParams(-2, -2);
    bodyLp.topMargin = dpToPixels(this, 12);
    content.addView(bodyText, bodyLp);

    Button btn = TableProtocol.createActionButton(this, "", ButtonStyle.PRIMARY, "lock-unlock",
            null, new ButtonAction(13), 48);
    btn.setMinWidth(dpToPixels(this, 180));
    btn.setMinimumWidth(dpToPixels(this, 180));
    action = btn;
    LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(-2, -2);
    btnLp.topMargin = dpToPixels(this, 22);
    content.addView(btn, btnLp);

    TextView hintView =
        TableProtocol.createStyledText(this, "Si richiude da sola dopo qualche minuto che non la usi.", 11f, 400, colors.onSurfaceFaint);
    hintView.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams hintLp = new LinearLayout.LayoutParams(-2, -2);
    hintLp.topMargin = dpToPixels(this, 14);
    content.addView(hintView, hintLp);

    // fillViewport stretches the column to the screen height so it stays centered, and it scrolls
    // when the content is taller.
    ScrollView scroll = new ScrollView(this);
    scroll.setFillViewport(true);
    scroll.setOnApplyWindowInsetsListener(new ActivityInsetsListener(2));
    scroll.addView(content, new FrameLayout.LayoutParams(-1, -2));
    overlay.addView(scroll, new FrameLayout.LayoutParams(-1, -1));
    setContentView(overlay);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      // In night mode the flags are 0; otherwise both bars get the light appearance, which draws
      // dark icons on light bars.
      int styleFlags =
          (getResources().getConfiguration().uiMode
                          & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                      == android.content.res.Configuration.UI_MODE_NIGHT_YES
                  ? 0
                  : WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                      | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
      WindowInsetsController ic = getWindow().getInsetsController();
      if (ic != null) {
        AccessibilityHelper.setBarsAppearance(ic, styleFlags);
      }
    }
    // Asks for insets again after the content is set, so the ScrollView's insets listener runs.
    scroll.requestApplyInsets();

    PathInterpolator interpolator = ViewAnimations.DECELERATE_INTERPOLATOR;
    List<View> animTargets = ListFactory.listOf(lockBadge);
    ViewAnimations.animateStaggeredScaleInDefaults(animTargets, 200L, 0L, 12);

    // On API 33 and up Back goes through the OnBackInvokedDispatcher; below that, onBackPressed
    // moves the task to the back instead of finishing, so Back never closes the lock screen.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      DispatchTask6 backCallback = new DispatchTask6(10, this);
      WindowCompat.registerFirstBackCallback(
          getOnBackInvokedDispatcher(), new BackDispatcher(1, backCallback));
    }
  }

  @Override
  public final void onBackPressed() {
    moveTaskToBack(true);
  }

  /**
   * When AppLockGate.isLocked is false, the screen finishes unless this instance already set
   * unlocked. Either way no prompt is shown.
   */
  @Override
  public final void onResume() {
    super.onResume();
    if (!AppLockGate.isLocked(this)) {
      if (!unlocked) finish();
      return;
    }
    KeyguardManager keyguard = getSystemService(KeyguardManager.class);
    // A missing KeyguardManager counts as an unsecured device.
    boolean deviceSecure = keyguard != null && keyguard.isDeviceSecure();
    // With no screen lock, no prompt starts; the button switches to LockClickListener mode 0 and
    // the screen waits for the next onResume.
    if (!deviceSecure) {
      message.setText(
          "Per proteggere il tuo account, DraraNex si apre solo dopo lo sblocco del telefono. Imposta un blocco schermo (PIN, sequenza, impronta o volto) nelle impostazioni del telefono, poi torna qui.");
      action.setText("Apri le impostazioni di sicurezza");
      action.setOnClickListener(new LockClickListener(this, 0));
      return;
    }

    message.setText(
        "Si apre con l\u2019impronta, il volto o il PIN del telefono. Solo per te, non per chi ce l\u2019ha in mano.");
    action.setText("Sblocca");
    // The button gets mode 1 and the prompt starts at once.
    action.setOnClickListener(new LockClickListener(this, 1));
    showBiometricPrompt();
  }

  @Override
  public final void onPause() {
    // Cancelling and clearing the signal lets the next onResume start a new prompt; left set, it
    // would make showBiometricPrompt return early.
    if (cancellationSignal != null) cancellationSignal.cancel();
    cancellationSignal = null;
    super.onPause();
  }

  public final void showBiometricPrompt() {
    // A non-null signal means a prompt is already running, so a tap or repeated resume does not
    // start a second one.
    if (cancellationSignal != null) return;
    BiometricPrompt.Builder builder = new BiometricPrompt.Builder(this)
        .setTitle("Sblocca DraraNex")
        .setSubtitle("Usa l\u2019impronta, il volto o il PIN del telefono");
    // On API 30 and up the helper sets the allowed authenticators; below that, device credentials
    // are allowed through setDeviceCredentialAllowed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      AccessibilityHelper.setAuthenticators(builder);
    } else {
      builder.setDeviceCredentialAllowed(true);
    }
    // The signal is stored before authenticate so onPause can cancel this prompt; getMainExecutor
    // delivers the callback results on the main thread.
    CancellationSignal sig = new CancellationSignal();
    cancellationSignal = sig;
    builder
        .build()
        .authenticate(sig, getMainExecutor(), new LockPromptCallback(this));
  }

  @Override
  public final void attachBaseContext(Context base) {
    // The base context is wrapped before super so the activity's resources use the themed context.
    super.attachBaseContext(ThemeHelper.themedContext(base));
  }

  public static final int dpToPixels(DraraNexLockActivity activity, int dp) {
    // Rounds to the nearest pixel: at density 2.625, 30dp gives 78.75 + 0.5 = 79.25, cast to 79.
    return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
  }
}
