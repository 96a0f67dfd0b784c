/*
 * Transform that renders a card result into a container of the table activity, or a placeholder
 * when the card is null. Results whose startedAt no longer matches activeGiftId, or that arrive
 * while the activity is inactive, change nothing.
 */
package unnamed;

import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.draranex.app.DraraNexTavoloActivity;
import org.draranex.app.alpha4.R;

public final class TavoloCardRenderer implements Transform {
  public final long startedAt;
  public final DraraNexTavoloActivity activity;
  public final String key;
  public final int threshold;
  public final LinearLayout container;
  public final boolean compact;

  public TavoloCardRenderer(long startedAt, DraraNexTavoloActivity activity, String key, int threshold, LinearLayout container, boolean compact) {
    super();
    this.startedAt = startedAt;
    this.activity = activity;
    this.key = key;
    this.threshold = threshold;
    this.container = container;
    this.compact = compact;
  }

  @Override
  public final Object invoke(Object input) {
    SecureBuffer card = (SecureBuffer) input;
    DraraNexTavoloActivity activity = this.activity;
    if (this.startedAt != activity.activeGiftId) return Unit.INSTANCE;
    if (!activity.active) return Unit.INSTANCE;
    int threshold = this.threshold;
    LinearLayout container = this.container;
    if (card == null) {
      // A missing card drops key from rankMap; the placeholder text appears only when threshold is
      // at least 112, e.g. 96 adds nothing while 112 or 128 adds it.
      activity.rankMap.remove(this.key);
      if (threshold >= 112) {
        int placeholderColor = activity.getPalette().onSurfaceMuted;
        TextView placeholder = new TextView(activity);
        // Weight 400, not italic; getClass fails fast if the font lookup gave null.
        Typeface dmSansMedium = Typeface.create(activity.getResources().getFont(R.font.dm_sans), 400, false);
        dmSansMedium.getClass();
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the size follows the user's font scale.
        placeholder.setTextSize(2, 15.0F);
        placeholder.setTypeface(dmSansMedium);
        placeholder.setTextColor(placeholderColor);
        placeholder.setIncludeFontPadding(false);
        placeholder.setSaveEnabled(false);
        // 2 selects balanced line breaking; the next call's 0 turns hyphenation off.
        placeholder.setBreakStrategy(2);
        placeholder.setHyphenationFrequency(0);
        placeholder.setText("Non si vede. Riprova quando chi l\u2019ha portata \u00e8 seduto al tavolo.");
        container.addView(placeholder);
      }

    } else {
      int menuWaveColor = activity.getPalette().onSurface;
      DraraNexTavoloActivity.renderObjectWithDefaults(activity, card, container, this.compact, threshold, menuWaveColor, 176);
    }
    return Unit.INSTANCE;
  }
}
