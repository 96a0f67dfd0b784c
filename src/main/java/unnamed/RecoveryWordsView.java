/*
 * Builds its whole UI in the constructor. It reads the recovery/bip39-english.txt asset into a
 * DualHolder, creates twelve masked EditTexts through the supplied Transform, and lays them in a
 * two- or three-column grid with a show-words checkbox and a status TextView below. wordFields
 * keeps the fields in word order, and clear2, getPhrase and setText each walk it from first to
 * last. getPhrase clears earlier errors, checks each word against the loaded word set, then
 * decodes the joined phrase to test it as a whole. Any failure in the constructor is rethrown
 * unchanged.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.alpha4.R;

/**
 * Entry for a 12-word recovery phrase: a grid of numbered, masked word cells, a
 * "Mostra le parole" toggle that shows or hides all the words, and a status line for
 * errors. {@link #getPhrase} checks the words against the word list and returns them
 * joined by spaces, or null after marking the problem.
 */
public final class RecoveryWordsView extends LinearLayout {
    /**
     * getPhrase casts first to the MnemonicCodec used for decoding and second to the Set of
     * accepted words.
     */
    public final DualHolder wordList;
    /**
     * Twelve EditTexts in word order: index i holds word i + 1, the order clear2, getPhrase and
     * setText rely on.
     */
    public final ArrayList wordFields;
    public final TextView statusView;

    public RecoveryWordsView(DraraNexAccountActivity ctx, String labelPrefix, Transform newEditText) {
        super(ctx);
        try {
            InputStream stream = ctx.getAssets().open("recovery/bip39-english.txt");
            DualHolder loaded;
            try {
                byte[] bytes = RelayProtocol2.readAllBytes(stream);
                try {
                    loaded = new DualHolder(bytes);
                } finally {
                    // the raw word list bytes are wiped once parsed
                    Arrays.fill(bytes, 0, bytes.length, (byte) 0);
                }
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    CloseUtils.closeFinally(stream, e);
                }
            }
            stream.close();
            wordList = loaded;
            // Supplies the numbers 1 to 12 used for each field's tag and content description.
            NumberRange range = new NumberRange(1, 12, 1);
            ArrayList fields = new ArrayList(CollectionUtil.sizeOrDefault(range));

            Iterator iterator = range.iterator();
            while (true) {
                IndexIterator indices = (IndexIterator) iterator;
                if (!indices.hasMore) {
                    break;
                }
                int it = indices.nextInt();
                // The Transform must return an EditText for each number, or the cast fails and the
                // constructor rethrows.
                EditText field = (EditText) newEditText.apply(it);
                // With prefix "restore", field 3 gets the tag "restore-word-3".
                field.setTag(labelPrefix + "-word-" + it);
                // Keeps typed words out of the view's saved instance state.
                field.setSaveEnabled(false);
                field.setInputType(524417);
                field.setSingleLine();
                // Words start masked; the show-words checkbox is the only control here that
                // changes this.
                field.setTransformationMethod(PasswordTransformationMethod.getInstance());
                field.setContentDescription("Parola " + it);
                fields.add(field);
            }
            wordFields = fields;

            statusView = CborCodec.createText(ctx, "", 13.0F, 500, TableProtocol.getThemeColors(ctx).errorColor);
            statusView.setSaveEnabled(false);
            // A polite live region makes accessibility services announce new error text without
            // interrupting.
            statusView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);

            setOrientation(LinearLayout.VERTICAL);
            setSaveEnabled(false);
            setImportantForAutofill(0x8); // IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
            ThemeColors theme = TableProtocol.getThemeColors(ctx);
            int facet = theme.onSurfaceFaint;
            int on = theme.onSurface;
            android.content.res.Configuration cfg2 = ctx.getResources().getConfiguration();
            // Three columns need at least 340dp of width and a font scale of at most 1.15. A 360dp
            // screen at scale 1.3 gets two columns.
            boolean wideEnough = cfg2.screenWidthDp >= 340 && !(ctx.getResources().getConfiguration().fontScale > 1.15F);
            int columns;

            if (wideEnough) {
                columns = 3;
            } else {
                columns = 2;
            }

            GridLayout grid = new GridLayout(ctx);
            grid.setColumnCount(columns);
            grid.setSaveEnabled(false);
            int idx = 0;
            Iterator cells = fields.iterator();

            while(cells.hasNext()) {
                EditText through = (EditText) cells.next();
                // i is zero-based for column math, while idx, already incremented, is the
                // one-based label; i < 0 only after int overflow.
                int i = idx++;
                if (i < 0) {
                    ListUtils.throwIndexOverflow();
                    throw null;
                }
                EditText wf = (EditText) through;
                wf.setBackground(null);
                wf.setMinHeight(dp(ctx, 44));
                wf.setMinimumHeight(dp(ctx, 44));
                wf.setPadding(dp(ctx, 6), 0, dp(ctx, 4), 0);
                wf.setTextSize(14.0F);
                LinearLayout cell = new LinearLayout(ctx);
                LinearLayout through1 = cell;
                cell.setGravity(16);
                LinearLayout cell2 = cell;
                cell.setPadding(dp(ctx, 8), 0, dp(ctx, 4), 0);
                cell2.setBackground(CborCodec.createSolidDrawable(theme.surface, dp(ctx, 10),
                    theme.border, dp(ctx, 1)));
                // Because idx was incremented above, the first cell is labeled "1" and the last
                // "12".
                TextView word = CborCodec.createText(ctx, String.valueOf(idx), 10.0F, 400, facet);
                TextView lbl = word;
                word.setGravity(8388613);
                lbl.setImportantForAccessibility(2);
                android.widget.LinearLayout.LayoutParams lblLp = new android.widget.LinearLayout.LayoutParams(dp(ctx, 14), -2);
                cell.addView((View)lbl, lblLp);
                android.widget.LinearLayout.LayoutParams wfLp = new android.widget.LinearLayout.LayoutParams(0, -2, 1.0F);
                cell.addView((View)wf, wfLp);
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                // Width 0 plus a column weight of 1.0 lets GridLayout split each row evenly across
                // the columns.
                lp.width = 0;
                lp.columnSpec = GridLayout.spec(Integer.MIN_VALUE, 1.0F);
                int col = (i % columns);
                // The outer edges get no side margin and inner edges 4dp; every cell gets 8dp on
                // top. With three columns, i = 4 falls in column 1 and gets 4dp on both sides.
                lp.setMargins(col == 0 ? 0 : dp(ctx, 4), dp(ctx, 8), col == columns - 1 ? 0 : dp(ctx, 4), 0);
                grid.addView((View)through1, (android.view.ViewGroup.LayoutParams)lp);
            }

            LinearLayout.LayoutParams gridLp = new LinearLayout.LayoutParams(-1, -2);
            this.addView((View) grid, gridLp);
            // A single toggle shows or hides all the words.
            CheckBox cb = new CheckBox(ctx);
            cb.setText("Mostra le parole");
            cb.setTag(labelPrefix.concat("-show-words"));
            cb.setSaveEnabled(false);
            Typeface dmSans = Typeface.create(ctx.getResources().getFont(R.font.dm_sans), 400, false);
            cb.setTypeface(dmSans);
            cb.setTextSize(14.0F);
            cb.setTextColor(on);
            cb.setMinHeight(dp(ctx, 48));
            // The checked state uses onSurface. The empty state set matches every other state, so
            // it must come last.
            ColorStateList tint = new ColorStateList((int[] [])(new int[][]{
                    new int[]{android.R.attr.state_checked}, new int[0]
            }), (int[])(new int[]{on, facet}));
            cb.setButtonTintList(tint);
            // The listener gets both the checkbox and this view to switch masking on all fields.
            cb.setOnCheckedChangeListener(new ShowWordsListener(cb, this));
            this.addView((View)cb);
            this.addView((View)statusView);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Rounds to the nearest pixel: 44dp at density 2.625 gives 115.5 + 0.5, truncated to 116.
     */
    public static final int dp(DraraNexAccountActivity activity, int dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        return (int)((float)dp * density + 0.5F);
    }

    /**
     * Empties every field's text, drops its error mark and blanks the status line.
     */
    public final void clear2() {
        Iterator iterator = wordFields.iterator();

        while(iterator.hasNext()) {
            EditText field = (EditText)iterator.next();
            field.getText().clear();
            field.setError((CharSequence) null);

        }
         statusView.setText((CharSequence)"");
    }

    /**
     * Errors from an earlier attempt are cleared first, so only the current problem is shown.
     */
    public final char[] getPhrase() {
        Iterator iterator = wordFields.iterator();

        while(iterator.hasNext()) {
            EditText field = (EditText)iterator.next();
            field.setError((CharSequence) null);

        }
         statusView.setText((CharSequence)"");
        ArrayList words = new ArrayList(CollectionUtil.sizeOrDefault(wordFields));
        Iterator fieldIterator = wordFields.iterator();

        while(fieldIterator.hasNext()) {
            EditText field = (EditText)fieldIterator.next();
            words.add(field.getText().toString());
        }
        DualHolder wordList = this.wordList;
        // With any other field count the call ends in ErrorReporter.fail.
        if (words.size() == 12) {
            // index of the first word missing from the word list, or -1
            int mismatch = 0;
            int position = 0;
            // mismatch counts accepted words until the first miss. If words 1 to 4 are listed and
            // word 5 is not, mismatch ends at 4 and word 5 is reported.
            while (true) {
                if (position >= words.size()) {
                    mismatch = -1;
                    break;
                }
                String word = (String) words.get(position);
                position++;
                if (!((Set)wordList.second).contains(word)) {
                    break;
                }
                mismatch++;
            }

            boolean checksumValid = false;
            WordCheckResult check;
            if (mismatch >= 0) {
                check = new WordCheckResult(mismatch + 1, false, 2);
            } else {
                try {
                    // Only success matters here: the decoded entropy is zeroed at once, and any
                    // exception leaves checksumValid false.
                    byte[] entropy = ((MnemonicCodec)wordList.first).decode(Lists.join(words, " ", null, 62));
                    Arrays.fill(entropy, 0, entropy.length, (byte) 0);
                    checksumValid = true;
                } catch (Exception e) {
                    // a phrase that does not decode stays invalid
                }
                check = new WordCheckResult(null, checksumValid, 1);
            }

            Number wordNumber = check.wordNumber;
            // A wordNumber is set only by a failed word lookup. It marks that field, focuses it
            // and returns null before the checksum message.
            if (wordNumber != null) {
                int number = wordNumber.intValue();
                int wordIdx1 = number - 1;
                ((EditText)wordFields.get(wordIdx1)).setError((CharSequence)("Controlla la parola " + number + "."));
                ((EditText)wordFields.get(wordIdx1)).requestFocus();
                return null;
            }

            if (!check.valid) {
                statusView.setText((CharSequence)"Le parole non formano una sequenza valida. Controlla l'ordine.");
                return null;
            }
            // The result is built again from wordFields rather than from the words list, then
            // handed back as a char array.
            String phrase = Lists.join(wordFields, " ", new MultiFunction(12), 30);
            return phrase.toCharArray();
        }
        // Reached only when wordFields does not hold exactly 12 entries.
        ErrorReporter.fail("Failed requirement.");
        return null;
    }

    public final void setText(char[] phrase) {
        // Splits on single spaces into at most 12 parts.
        List parts = StringUtils.split(new String(phrase), new char[]{' '}, 12, 2);
        int idx = 0;
        Iterator iterator = wordFields.iterator();

        while(iterator.hasNext()) {
            EditText through = (EditText)iterator.next();
            int i = idx++;
            if (i < 0) {
                ListUtils.throwIndexOverflow();
                throw null;
            }

            EditText it = (EditText)through;
            // Fields without a part are emptied, so "able baker" fills fields 1 and 2 and clears 3
            // to 12.
            it.setText((CharSequence)(i >= 0 && i < parts.size() ? parts.get(i) : ""));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
