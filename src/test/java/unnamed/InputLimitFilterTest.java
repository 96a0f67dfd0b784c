package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannedString;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The table text field's filters: the 200 code point cap and the single-line replacements. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InputLimitFilterTest {

    @Test
    public void capKeepsOnlyWhatFitsAndNeverSplitsASurrogatePair() {
        InputLimitFilter cap = new InputLimitFilter(0);
        SpannedString kept = new SpannedString("a".repeat(190));
        // Each emoji is one code point but two chars; 15 pasted, 10 fit.
        String paste = "\uD83D\uDE00".repeat(15);
        CharSequence out = cap.filter(paste, 0, paste.length(), kept, 190, 190);
        assertEquals("\uD83D\uDE00".repeat(10), out.toString());
        // A full field takes nothing more; replacing a range frees room for it.
        SpannedString full = new SpannedString("a".repeat(200));
        assertEquals("", cap.filter("b", 0, 1, full, 200, 200).toString());
        assertNull(cap.filter("b", 0, 1, full, 0, 1));
    }

    @Test
    public void singleLineFilterTurnsBreaksIntoSpacesAndDropsControls() {
        InputLimitFilter line = new InputLimitFilter(1);
        SpannedString empty = new SpannedString("");
        String typed = "a\nb\tc\u0007";
        assertEquals("a b c", line.filter(typed, 0, typed.length(), empty, 0, 0).toString());
        assertNull(line.filter("plain", 0, 5, empty, 0, 0));
    }
}
