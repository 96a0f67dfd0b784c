package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Short Italian labels for a moment: "Oggi", "Ieri", or the day and month, with the year when it is not this one. */
public final class DateLabels {
    public final Locale locale;

    public DateLabels(Locale locale) {
        this.locale = locale;
    }

    public DateLabels() {
        this(Locale.ITALIAN);
    }

    public final String format(long millis) {
        Calendar then = Calendar.getInstance(locale);
        then.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance(locale);
        if (sameDay(then, today)) {
            return "Oggi";
        }
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(then, today)) {
            return "Ieri";
        }
        String pattern = then.get(Calendar.YEAR) == Calendar.getInstance(locale).get(Calendar.YEAR) ? "d MMMM" : "d MMMM yyyy";
        return new SimpleDateFormat(pattern, locale).format(new Date(millis));
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
