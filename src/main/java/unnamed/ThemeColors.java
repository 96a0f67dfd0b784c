/*
 * Resolves a fixed palette of packed ARGB colors for either light or dark mode once, at
 * construction. Most fields come from pickColor, which parses the light or the dark hex string
 * according to the dark flag. A few fields are built from explicit alpha and RGB components
 * through Color.argb. Every field is final, so a mode change needs a new instance.
 */
package unnamed;

import android.graphics.Color;

public final class ThemeColors {
    public final boolean dark;

    public final int background;
    public final int surface;
    public final int surfaceRaised;
    public final int onSurface;
    public final int onSurfaceMuted;
    public final int onSurfaceFaint;
    public final int border;
    public final int borderStrong;
    public final int accent;
    public final int accentSoft;
    public final int accentTint;
    public final int accentMuted;
    public final int highlightColor;
    public final int scrimColor;
    public final int inputBackground;
    public final int iconColor;
    public final int hintColor;
    public final int disabledColor;
    public final int canvas;
    public final int warningColor;
    public final int warningText;
    public final int warningSurface;
    public final int goldSoft;
    public final int goldAccent;
    public final int goldDeep;
    public final int successColor;
    public final int errorColor;
    public final int textColor;
    public final int dividerSubtle;
    public final int cardOutline;
    public final int cardOutlineStrong;
    public final int scrimMuted;
    public final int overlay;
    public final int chipSurface;
    public final int navBackground;

    // Constructor to initialize fields based on theme mode
    public ThemeColors(boolean isDarkMode) {
        // dark must be set before the first pickColor call, because pickColor reads it to choose
        // between its two strings.
        dark = isDarkMode;

        // Define colors using the method
        this.pickColor("#E6E1D6", "#0F1110");
        this.background = this.pickColor("#F3F1EC", "#191C1A");
        this.surface = this.pickColor("#FFFFFF", "#232724");
        this.surfaceRaised = this.pickColor("#FBF8F1", "#1E221F");
        this.onSurface = this.pickColor("#22282A", "#ECE7DB");
        this.onSurfaceMuted = this.pickColor("#4F585B", "#BCB8AD");
        this.onSurfaceFaint = this.pickColor("#6E7679", "#8E8C84");
        this.border = this.pickColor("#E4DDD0", "#333833");
        this.borderStrong = this.pickColor("#D6CDBB", "#3F453F");
        this.accent = this.pickColor("#F3EADA", "#4B3B2A");
        this.accentSoft = this.pickColor("#EADFCB", "#3F3224");
        this.accentTint = this.pickColor("#DFD0B3", "#33291E");
        this.accentMuted = this.pickColor("#C6B48E", "#6B563A");
        // Color.argb takes alpha first on a 0 to 255 scale, so these two fields carry
        // transparency, while the six-digit hex colors from pickColor are fully opaque.
        this.highlightColor = isDarkMode ? Color.argb(18, 255, 214, 160) : Color.argb(22, 150, 122, 78);
        this.scrimColor = isDarkMode ? Color.argb(41, 255, 196, 120) : Color.argb(191, 255, 246, 222);

        // Additional colors
        this.inputBackground = this.pickColor("#FFFFFF", "#262A27");
        this.iconColor = this.pickColor("#22282A", "#ECE7DB");
        this.hintColor = this.pickColor("#A5ABAE", "#5E6562");
        this.disabledColor = this.pickColor("#8A9094", "#8B918D");
        this.canvas = this.pickColor("#F3F1EC", "#191C1A"); // Same values as background
        this.warningColor = this.pickColor("#D5A94F", "#E2BA6C");
        this.warningText = this.pickColor("#80601A", "#F2D59A");
        this.warningSurface = this.pickColor("#FFF8E8", "#2C2618");
        this.pickColor("#B97F22", "#C98F2E");
        this.pickColor("#8F5E12", "#9A6718");
        this.goldSoft = this.pickColor("#F0DAA6", "#CDB375");
        this.goldAccent = this.pickColor("#CFAB5C", "#A68A46");
        this.goldDeep = this.pickColor("#5E4610", "#33260A");
        this.successColor = this.pickColor("#2E6B58", "#86C9AB");
        this.errorColor = this.pickColor("#9B3A2C", "#E08A78");
        // textColor copies the value already resolved for onSurface instead of parsing again, so
        // the two always match.
        this.textColor = this.onSurface;

        // Surfaces and containers
        this.dividerSubtle = this.pickColor("#FFFFFF", "#D9D2C2");
        this.cardOutline = this.pickColor("#22282A", "#23292B");
        this.cardOutlineStrong = this.pickColor("#4F585B", "#4A5153");
        this.scrimMuted = this.pickColor("#7D8588", "#6E7375");
        // In light mode both strings are the same, so that branch gives one fixed color, while
        // dark mode uses black at alpha 56 built with Color.argb.
        this.overlay = isDarkMode ? Color.argb(56, 0, 0, 0) : this.pickColor("#E4DDD0", "#E4DDD0");
        this.chipSurface = this.pickColor("#F7F3EA", "#CBC3B1");

        // Navigation and additional
        this.pickColor("#1F2422", "#1A1E1B");
        this.navBackground = this.pickColor("#171A18", "#0B0C0B");
        this.pickColor("#20382D", "#F3EFE4");
    }

    // Helper method to choose color based on theme mode
    public final int pickColor(String lightColor, String darkColor) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so one
        // malformed hex value makes the constructor fail.
        return Color.parseColor(this.dark ? darkColor : lightColor);
    }
}
