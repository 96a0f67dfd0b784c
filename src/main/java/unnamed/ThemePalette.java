package unnamed;

import android.content.Context;
import android.graphics.Color;

/**
 * The Tavolo screen's colours: the app theme's ink and accent, plus the paper of cards, notes
 * (biglietti) and gifts laid on the wooden table. Light and dark follow the system night mode.
 */
public final class ThemePalette {
    public final boolean dark;
    public final int inkColor;
    public final int mutedColor;
    public final int accentColor;
    public final int highlightColor;
    public final int dividerColor;
    public final int outlineColor;
    public final int surfaceColor;
    /** A card of paper on the table, its text and edge. */
    public final int cardColor;
    public final int cardFill;
    public final int cardInk;
    public final int cardStroke;
    /** A ticket note: pale yellow paper with dark ink. */
    public final int noteFill;
    public final int noteInk;
    public final int noteStroke;
    /** A gift: dashed outline, a small well and its icon. */
    public final int giftOutline;
    public final int giftWell;
    public final int giftIcon;

    public ThemePalette(Context context) {
        this(TableProtocol.getThemeColors(context));
    }

    public ThemePalette(ThemeColors colors) {
        boolean isDark = colors.dark;
        this.dark = isDark;
        this.inkColor = colors.onSurface;
        this.mutedColor = colors.onSurfaceMuted;
        this.accentColor = colors.accentMuted;
        this.highlightColor = colors.highlightColor;
        this.dividerColor = colors.border;
        this.outlineColor = colors.borderStrong;
        this.surfaceColor = colors.surfaceRaised;
        this.cardColor = colors.pickColor("#FFFDF8", "#2A2E2B");
        this.cardFill = this.cardColor;
        this.cardInk = colors.pickColor("#2B2A26", "#ECE7DB");
        this.cardStroke = colors.pickColor("#D9CFBD", "#3F453F");
        this.noteFill = colors.pickColor("#FFF3B8", "#4A4324");
        this.noteInk = colors.pickColor("#3A3320", "#F4ECCB");
        this.noteStroke = colors.pickColor("#E3CF7A", "#6B5F2E");
        this.giftOutline = colors.goldAccent;
        this.giftWell = isDark ? Color.argb(64, 207, 171, 92) : colors.goldSoft;
        this.giftIcon = isDark ? colors.goldSoft : colors.goldDeep;
    }
}
