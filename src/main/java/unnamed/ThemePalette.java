package unnamed;

import android.graphics.Color;

/** The wood of the table top: a three-stop gradient, lighter in the day theme, deeper at night. */
public final class ThemePalette {
    public final int gradientStart;
    public final int gradientMiddle;
    public final int gradientEnd;

    public ThemePalette(boolean dark) {
        this.gradientStart = dark ? Color.parseColor("#6B4A33") : Color.parseColor("#D9AE7A");
        this.gradientMiddle = dark ? Color.parseColor("#5A3E2B") : Color.parseColor("#C99A66");
        this.gradientEnd = dark ? Color.parseColor("#452E1F") : Color.parseColor("#A9784A");
    }
}
