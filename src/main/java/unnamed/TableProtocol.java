/*
 * Builds, parses and checks the signed deterministic-CBOR table proposals and approvals of the
 * DRARANEX-SOCIAL profiles, a binary seat list, 512-byte note and relay records, DER signature
 * pairs and saved bootstrap state, and builds themed Android views. Parsing runs decodeCbor, which
 * admits only bytes that re-encode identically. It then pins each map to an exact key set and each
 * field to a length range, and verifies signed envelopes with a CerchiaLedger built from the
 * member keys. Scratch byte arrays are wiped in finally blocks. The view builders share
 * getThemeColors, applyTextStyle and dpToPx, and several take a defaults bit mask that swaps
 * chosen arguments for fixed values.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexTavoloActivity;
import org.draranex.app.alpha4.R;

/**
 * The class declares no instance fields, so DEFAULT and every INSTANCE_ constant behave the same
 * through the methods shown and differ only in identity.
 */
public final class TableProtocol implements SessionFactory, ParameterSet2, TokenChannel, ValueProvider, ResultCallback2, IndexLookup {

    public static final ThrowHelpers THROW_HELPERS;
    public static final TableProtocol INSTANCE_T;
    /** The pushed-request verifier an HTTP/2 decoder is built with: it holds no rule, so every promise passes. */
    public static final TableProtocol DEFAULT = new TableProtocol();
    public static final TableProtocol INSTANCE_U;
    public static final TableProtocol INSTANCE_V;
    public static final TableProtocol INSTANCE_W;
    public static final TableProtocol INSTANCE_X;
    public static final TableProtocol INSTANCE_Y;
    public static final TableProtocol INSTANCE_Z;
    public static final TableProtocol INSTANCE_A0;
    public static final TableProtocol INSTANCE_B0;
    public static final TableProtocol INSTANCE_C0;
    public static final TableProtocol INSTANCE_D0;
    public static final TableProtocol INSTANCE_E0;
    public static final TableProtocol INSTANCE_F0;
    public static final TableProtocol INSTANCE_G0_2;
    public static final TableProtocol INSTANCE_H0;
    public static final TableProtocol INSTANCE_I0;
    public static final TableProtocol INSTANCE_J0;
    public static final TableProtocol INSTANCE_K0;
    public static final TableProtocol INSTANCE_L0;
    public static final TableProtocol INSTANCE_M0;
    public static final TableProtocol INSTANCE_N0;
    public static final TableProtocol INSTANCE_O0;
    public static final TableProtocol INSTANCE_P0;
    public static final TableProtocol INSTANCE_Q0;
    public static final TableProtocol INSTANCE_R0;
    public static final TableProtocol INSTANCE_S0;
    public static final TableProtocol INSTANCE_T0;
    public static final TableProtocol INSTANCE_U0;
    public static final TableProtocol INSTANCE_V0;
    public static final TableProtocol INSTANCE_W0;
    public static final TableProtocol INSTANCE_X0;
    public static final TableProtocol INSTANCE_Y0;
    public static final TableProtocol INSTANCE_Z0;
    public static final TableProtocol INSTANCE_A1;
    public static final TableProtocol INSTANCE_B1;
    public static final TableProtocol INSTANCE_C1;
    public static final TableProtocol INSTANCE_D1;
    public static final TableProtocol INSTANCE_E1;
    public static final TableProtocol INSTANCE_F1;
    public static final TableProtocol INSTANCE_G1;
    public static final TableProtocol INSTANCE_H1;
    public static final TableProtocol INSTANCE_I1;
    public static final TableProtocol INSTANCE_J1;
    public static final TableProtocol INSTANCE_K1;
    public static final TableProtocol INSTANCE_L1;
    public static final TableProtocol INSTANCE_M1;
    public static final TableProtocol INSTANCE_N1;
    public static final TableProtocol INSTANCE_O1;
    public static final TableProtocol INSTANCE_P1;
    /**
     * Limits used by encodeFields, decodeCbor, encodeProposalBytes and the proposal builder and
     * parser; validateLimits must accept them or each of those calls fails.
     */
    public static final CborOptions DEFAULT_OPTIONS;
    public static final TableProtocol INSTANCE_R1;
    public static final TableProtocol INSTANCE_S1;

    static {
        // Runs once at class load. Each line creates an independent object, so their order does
        // not matter. DEFAULT is already set, because its initializer appears earlier in the
        // source and static initializers run in textual order.
        THROW_HELPERS = new ThrowHelpers(9);
        INSTANCE_T = new TableProtocol();
        INSTANCE_U = new TableProtocol();
        INSTANCE_V = new TableProtocol();
        INSTANCE_W = new TableProtocol();
        INSTANCE_X = new TableProtocol();
        INSTANCE_Y = new TableProtocol();
        INSTANCE_Z = new TableProtocol();
        INSTANCE_A0 = new TableProtocol();
        INSTANCE_B0 = new TableProtocol();
        INSTANCE_C0 = new TableProtocol();
        INSTANCE_D0 = new TableProtocol();
        INSTANCE_E0 = new TableProtocol();
        INSTANCE_F0 = new TableProtocol();
        INSTANCE_G0_2 = new TableProtocol();
        INSTANCE_H0 = new TableProtocol();
        INSTANCE_I0 = new TableProtocol();
        INSTANCE_J0 = new TableProtocol();
        INSTANCE_K0 = new TableProtocol();
        INSTANCE_L0 = new TableProtocol();
        INSTANCE_M0 = new TableProtocol();
        INSTANCE_N0 = new TableProtocol();
        INSTANCE_O0 = new TableProtocol();
        INSTANCE_P0 = new TableProtocol();
        INSTANCE_Q0 = new TableProtocol();
        INSTANCE_R0 = new TableProtocol();
        INSTANCE_S0 = new TableProtocol();
        INSTANCE_T0 = new TableProtocol();
        INSTANCE_U0 = new TableProtocol();
        INSTANCE_V0 = new TableProtocol();
        INSTANCE_W0 = new TableProtocol();
        INSTANCE_X0 = new TableProtocol();
        INSTANCE_Y0 = new TableProtocol();
        INSTANCE_Z0 = new TableProtocol();
        INSTANCE_A1 = new TableProtocol();
        INSTANCE_B1 = new TableProtocol();
        INSTANCE_C1 = new TableProtocol();
        INSTANCE_D1 = new TableProtocol();
        INSTANCE_E1 = new TableProtocol();
        INSTANCE_F1 = new TableProtocol();
        INSTANCE_G1 = new TableProtocol();
        INSTANCE_H1 = new TableProtocol();
        INSTANCE_I1 = new TableProtocol();
        INSTANCE_J1 = new TableProtocol();
        INSTANCE_K1 = new TableProtocol();
        INSTANCE_L1 = new TableProtocol();
        INSTANCE_M1 = new TableProtocol();
        INSTANCE_N1 = new TableProtocol();
        INSTANCE_O1 = new TableProtocol();
        INSTANCE_P1 = new TableProtocol();
        // The three values must fall inside the ranges validateLimits checks, or every encode and
        // decode that uses DEFAULT_OPTIONS throws; decodeCbor separately caps its input at 65536
        // bytes.
        DEFAULT_OPTIONS = new CborOptions(9, 384, 65536);
        INSTANCE_R1 = new TableProtocol();
        INSTANCE_S1 = new TableProtocol();
    }

    /**
     * Forwards to the float overload. For example, 16 dp at density 2.625 is 42.0, plus 0.5
     * truncates to 42 px.
     */
    public static int dpToPxInt(Context context, int dp) {
        return dpToPx(context, dp);
    }

    /**
     * Limits are validated before an encoder exists, so bad options fail before any byte is
     * written. The root value starts at nesting depth 0, and the encoder's buffer must be a
     * ByteArrayOutputStream for the cast to succeed.
     */
    public static byte[] encodeCbor(CborValue value, CborOptions options) {
        validateLimits(options);
        CborEncoder encoder = new CborEncoder(options);
        encoder.writeValue(value, 0);
        return ((ByteArrayOutputStream) encoder.buffer).toByteArray();
    }

    /**
     * Builds a DER SEQUENCE of two INTEGERs from r and s. Each value must be non-negative and,
     * when curveOrder is given, strictly below it; a null curveOrder leaves only the sign check.
     * With curveOrder 7, r = 6 passes but r = 7 goes to ErrorReporter.illegalArgument with "Value
     * out of range". decodeSignature calls this to compare its input with the canonical form.
     */
    public static byte[] encodeSignature(BigInteger curveOrder, BigInteger r, BigInteger s) throws IOException {
        Object integerType = Asn1Ints.class;
        if (r.signum() >= 0 && (curveOrder == null || r.compareTo(curveOrder) < 0)) {
            Asn1Ints first = new Asn1Ints(r);
            if (s.signum() >= 0 && (curveOrder == null || s.compareTo(curveOrder) < 0)) {
                Asn1Ints second = new Asn1Ints(s);
                return new DerSequence(first, second).getEncoded();
            }
            ErrorReporter.illegalArgument("Value out of range");
            return null;
        }
        ErrorReporter.illegalArgument("Value out of range");
        return null;
    }

    /**
     * Serializes seats into a compact binary layout: version byte, seat count byte, then per seat
     * a length-prefixed key hash, a 16-bit group id, the requireKeys flag, an attachment (version
     * 4 only), box key and ciphertext counts, the box keys, and each ciphertext as a one-byte key
     * index plus 96 bytes. Each broken requirement ends in "Failed requirement.", and the output
     * must fit 121915 bytes.
     */
    public static byte[] encodeTableProposal(List seats, int version) {
        try {
            // At most 17 seats, because the count is later written as a single byte.
            if (seats.size() <= 17) {
                ArrayList keyHashes = new ArrayList<>(CollectionUtil.sizeOrDefault(seats));
                Iterator iterator = seats.iterator();
                while (iterator.hasNext()) {
                    ExpiringKey keyHash = ((NotificationReceiveGroup) iterator.next()).header;
                    keyHashes.add(keyHash != null ? keyHash.value : null);
                }
                // Key hashes must be pairwise distinct, and nulls count too. Two seats that both
                // lack a header give a set of size 1 against 2 seats and are rejected, so at most
                // one seat may lack a key hash.
                if (Lists.toSet(keyHashes).size() == seats.size()) {
                    int withKeyHash = 0;
                    if (!seats.isEmpty()) {
                        Iterator seatIterator = seats.iterator();
                        while (seatIterator.hasNext()) {
                            if (((NotificationReceiveGroup) seatIterator.next()).header != null && ++withKeyHash < 0) {
                                ListUtils.throwCountOverflow();
                                throw null;
                            }
                        }
                    }
                    // No more than 16 seats may carry a key hash, so with 17 seats at least one
                    // must have none.
                    if (withKeyHash <= 16) {
                        // Sized to the same 121915-byte cap that is checked after each seat and
                        // again after close.
                        SizedOutputBuffer buffer = new SizedOutputBuffer(121915, 9);
                        try {
                            DataOutputStream out = new DataOutputStream(buffer);
                            try {
                                out.writeByte(version);
                                out.writeByte(seats.size());
                                Iterator it = seats.iterator();
                                int totalBoxKeys = 0;
                                int totalBoxCiphertexts = 0;
                                while (it.hasNext()) {
                                    NotificationReceiveGroup seat = (NotificationReceiveGroup) it.next();
                                    ExpiringKey keyHash = seat.header;
                                    byte[] keyHashBytes;
                                    if (keyHash != null) {
                                        keyHashBytes = keyHash.bytes();
                                    } else {
                                        keyHashBytes = null;
                                    }
                                    // A missing key hash is written as a zero length with no bytes
                                    // following.
                                    out.writeShort(keyHashBytes != null ? keyHashBytes.length : 0);
                                    if (keyHashBytes != null) {
                                        out.write(keyHashBytes);
                                    }
                                    out.writeShort(seat.groupId);
                                    out.writeBoolean(seat.requireKeys);
                                    ArrayList boxKeys = seat.copyPublicKeys();
                                    ArrayList boxCiphertexts = seat.copySignatures();
                                    // The attachment is copied with Arrays.copyOf, so wiping it in
                                    // the finally block leaves seat.secret intact.
                                    byte[] attachment = seat.secret != null ? Arrays.copyOf(seat.secret, seat.secret.length) : null;
                                    try {
                                        // Only version 4 has an attachment field. Under any other
                                        // version, a seat with a secret is rejected rather than
                                        // encoded without it.
                                        if (version == 4) {
                                            out.writeShort(attachment != null ? attachment.length : 0);
                                            if (attachment != null) {
                                                out.write(attachment);
                                            }
                                        } else if (attachment != null) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                        totalBoxKeys += boxKeys.size();
                                        totalBoxCiphertexts += boxCiphertexts.size();
                                        // The limits apply to running totals across all seats, not
                                        // per seat. Three seats with 50 box keys each reach 150 at
                                        // the third seat and fail the 128 limit. These bounds also
                                        // keep each per-seat count within one byte.
                                        if (totalBoxKeys > 128 || totalBoxCiphertexts > 144) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                        out.writeByte(boxKeys.size());
                                        out.writeByte(boxCiphertexts.size());
                                        // Each box key contributes 96 bytes starting at offset 1,
                                        // so every key must be at least 97 bytes long; its first
                                        // byte is not written.
                                        for (Object boxKey : boxKeys) {
                                            out.write((byte[]) boxKey, 1, 96);
                                        }
                                        // keyIds holds one lookup key per box key in the same
                                        // order, so a list index here equals that key's position
                                        // in the output.
                                        ArrayList keyIds = new ArrayList<>(CollectionUtil.sizeOrDefault(boxKeys));
                                        for (Object boxKey : boxKeys) {
                                            keyIds.add(ByteArrays.keyOf(CborCodec.keyId((byte[]) boxKey)));
                                        }
                                        for (Object item : boxCiphertexts) {
                                            byte[] boxCiphertext = (byte[]) item;
                                            // each ciphertext starts with the id of the box key it belongs to
                                            int index = keyIds.indexOf(ByteArrays.keyOf(ByteArrays.copyRange(boxCiphertext, 0, 32)));
                                            if (index < 0) {
                                                throw new IllegalArgumentException("Failed requirement.");
                                            }
                                            // indexOf returns the first match, so if two box keys
                                            // share an id, every matching ciphertext points at the
                                            // earlier key.
                                            out.writeByte(index);
                                            // The ciphertext's 32-byte id is replaced by the
                                            // one-byte index, and the 96 bytes from offset 32
                                            // follow. Each ciphertext must therefore be at least
                                            // 128 bytes.
                                            out.write(boxCiphertext, 32, 96);
                                        }
                                        // Checking after each seat stops an oversized input before
                                        // the remaining seats are encoded.
                                        if (buffer.size() > 121915) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                    } finally {
                                        // Runs whether the seat was encoded or rejected, so
                                        // material from a failed seat is cleared as well.
                                        for (Object boxKey : boxKeys) {
                                            ByteArrays.wipe((byte[]) boxKey);
                                        }
                                        for (Object boxCiphertext : boxCiphertexts) {
                                            ByteArrays.wipe((byte[]) boxCiphertext);
                                        }
                                        if (attachment != null) {
                                            Arrays.fill(attachment, 0, attachment.length, (byte) 0);
                                        }
                                    }
                                }
                            } catch (Throwable e) {
                                Objects2.addSuppressed(out, e);
                                throw e;
                            }
                            out.close();
                            if (buffer.size() > 121915) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            // The bytes are taken before the finally block zeroizes the buffer.
                            return buffer.toByteArray();
                        } finally {
                            buffer.zeroize();
                        }
                    }
                    ErrorReporter.illegalArgument("Failed requirement.");
                    return null;
                }
            }
            ErrorReporter.illegalArgument("Failed requirement.");
            return null;
        } catch (Throwable thrown) {
            // Any failure, including the IOException that DataOutputStream declares, leaves
            // through rethrowUnchecked without being wrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Produces the {fields, signature} CBOR shape that parseFields reads back.
     */
    public static byte[] encodeFields(Envelope fields) {
        return encodeCbor(encodeFieldMap(fields), DEFAULT_OPTIONS);
    }

    /**
     * Centers serif italic text (gravity 17 is CENTER) and adds a one-pixel-radius shadow offset
     * one dp downward. The dark theme gets a black shadow at alpha 115 and the light theme a white
     * one at alpha 178. At density 3, for example, the shadow sits 3 px below the glyphs.
     */
    public static TextView createShadowedText(Context context, String text, float textSize) {
        ThemeColors colors = getThemeColors(context);
        TextView view = new TextView(context);
        applyTextStyle(view, textSize, getSerifItalicTypeface(context), colors.onSurface);
        view.setText(text);
        view.setGravity(17);
        float density = view.getResources().getDisplayMetrics().density;
        int alpha;
        int channel;
        if (colors.dark) {
            alpha = 115;
            channel = 0;
        } else {
            alpha = 178;
            channel = 255;
        }
        view.setShadowLayer(1.0F, 0.0F, density, Color.argb(alpha, channel, channel, channel));
        return view;
    }

    /**
     * Upper-casing uses Locale.ROOT, so the label reads the same under every device locale; under
     * a Turkish locale "i" would otherwise map to a dotted capital. statusMode swaps the faint
     * on-surface color for the accent.
     */
    public static TextView createLabel(Context context, String text, boolean statusMode) {
        ThemeColors colors = getThemeColors(context);
        TextView view = new TextView(context);
        applyTextStyle(view, 10.5F, getDmSansTypeface(context, 600), statusMode ? colors.accent : colors.onSurfaceFaint);
        String upperCase = text.toUpperCase(Locale.ROOT);
        view.setText(upperCase);
        view.setLetterSpacing(0.17F);
        return view;
    }

    /**
     * Restyles an existing field in place: 16 sp DM Sans, at least 52 dp tall, 16 dp by 12 dp
     * padding, and a 14 dp rounded surface with a 1 dp stroke. The background tint is cleared so
     * the theme tint does not recolor the custom drawable. Autofill is switched off (2 is
     * IMPORTANT_FOR_AUTOFILL_NO).
     */
    public static void styleEditText(EditText editText) {
        Context context = editText.getContext();
        ThemeColors colors = getThemeColors(context);
        editText.setTextSize(2, 16.0F);
        editText.setTypeface(getDmSansTypeface(editText.getContext(), 400));
        editText.setTextColor(colors.onSurface);
        editText.setHintTextColor(colors.onSurfaceFaint);
        editText.setMinHeight(dpToPx(editText.getContext(), 52.0F));
        editText.setPadding(dpToPx(editText.getContext(), 16.0F), dpToPx(editText.getContext(), 12.0F),
                dpToPx(editText.getContext(), 16.0F), dpToPx(editText.getContext(), 12.0F));
        editText.setBackgroundTintList(null);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dpToPx(editText.getContext(), 14.0F));
        drawable.setColor(colors.surface);
        int strokeWidth = dpToPx(editText.getContext(), 1.0F);
        // The focused state must come first. The empty state set matches every state, so listing
        // it first would make the border color win even while focused.
        int[][] states = {{android.R.attr.state_focused}, new int[0]};
        int[] strokeColors = {colors.onSurfaceMuted, colors.border};
        drawable.setStroke(strokeWidth, new ColorStateList(states, strokeColors));
        editText.setBackground(drawable);
        editText.setImportantForAutofill(2);
    }

    /**
     * Requires a CBOR map whose keys are exactly the given set and returns its values keyed by key
     * text, in wire order. Comparing the entry count as well as the key set rejects duplicates.
     * Entries {a, a} against keys {a} collapse to one map key but count 2. {a, a} against {a, b}
     * has the right count but the wrong key set. Any value other than a CborMap fails through
     * SocialValidation.
     */
    public static LinkedHashMap expectMapKeys(CborValue value, Set keys) {
        CborMap map;
        if (value instanceof CborMap) {
            map = (CborMap) value;
        } else {
            map = null;
        }
        if (map == null) {
            SocialValidation.fail();
            throw null;
        }
        List entries = map.entries;
        // Capacity is raised to at least 16 for small maps.
        int capacity = Capacity.mapCapacity(CollectionUtil.sizeOrDefault(entries));
        LinkedHashMap result = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (CborMapEntry entry : (List<CborMapEntry>) entries) {
            result.put(entry.key.value, entry.value);
        }
        SocialValidation.requireValid(entries.size() == keys.size() && Objects2.equalsSafe(result.keySet(), keys));
        return result;
    }

    /**
     * Fills buffer from offset until it is full or the stream ends, and returns how many bytes
     * were read. cancellation is checked before each read and once more at the end, so a cancel
     * during the last read is still seen. For example, reads of 700 KiB leave 716,800 bytes
     * counted, then 1,433,600. That triggers one progress check and carries 385,024 forward.
     */
    public static int readFullyChunked(FileInputStream input, byte[] buffer, int offset, Task cancellation,
            Task progress) throws IOException {
        int sinceProgress = 0;
        int position = offset;
        while (position < buffer.length) {
            cancellation.check();
            int read = input.read(buffer, position, buffer.length - position);
            if (read < 0) {
                break;
            }
            position += read;
            sinceProgress += read;
            // report progress once per MiB read
            if (sinceProgress >= 1048576) {
                sinceProgress -= 1048576;
                progress.check();
            }
        }
        cancellation.check();
        return position - offset;
    }

    public static Typeface getSerifItalicTypeface(Context context) {
        return context.getResources().getFont(R.font.instrument_serif_italic);
    }

    /**
     * The line height is set after applyTextStyle, because setLineHeightFactor scales whatever
     * text size is already in place.
     */
    public static TextView createItalicText(Context context, String text, float textSize, int color) {
        TextView view = new TextView(context);
        applyTextStyle(view, textSize, getSerifItalicTypeface(context), color);
        view.setText(text);
        setLineHeightFactor(view, 1.08F);
        return view;
    }

    public static TextView createDisplayText(Context context, String text, float textSize) {
        TextView view = new TextView(context);
        applyTextStyle(view, textSize, getFrauncesTypeface(context, 450), getThemeColors(context).onSurface);
        // The optical size axis follows the requested size: 48 at 22 sp and above, 30 below. The
        // weight axis stays at 450 to match the typeface.
        view.setFontVariationSettings("'opsz' " + (textSize >= 22.0F ? 48 : 30) + ", 'wght' 450");
        view.setText(text);
        view.setAccessibilityHeading(true);
        view.setLetterSpacing(-0.015F);
        return view;
    }

    /**
     * Looks up the drawable resource named "forma_ic_" plus name in the app package. mutate()
     * gives this view its own drawable state, so the tint does not spread to other users of the
     * same resource. The view is square at sizeDp and hidden from accessibility services (2 is
     * IMPORTANT_FOR_ACCESSIBILITY_NO). It shows nothing when no drawable comes back.
     */
    public static ImageView createIconView(Context context, String name, int tint, int sizeDp) {
        int resId = context.getResources()
                .getIdentifier("forma_ic_".concat(name), "drawable", context.getPackageName());
        ImageView view = new ImageView(context);
        Drawable drawable = context.getDrawable(resId);
        Drawable icon;
        if (drawable != null && (icon = drawable.mutate()) != null) {
            icon.setTint(tint);
        } else {
            icon = null;
        }
        view.setImageDrawable(icon);
        view.setImportantForAccessibility(2);
        float size = sizeDp;
        view.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(context, size), dpToPx(context, size)));
        return view;
    }

    /**
     * Uses the same lookup and tint as createIconView, but returns the drawable itself with square
     * bounds of sizeDp. setCompoundDrawablesRelative needs those bounds because it does not size
     * drawables itself. Returns null when no drawable is found, which leaves that side of a button
     * empty.
     */
    public static Drawable createIconDrawable(Context context, String name, int tint, int sizeDp) {
        Drawable drawable = context.getDrawable(context.getResources()
                .getIdentifier("forma_ic_".concat(name), "drawable", context.getPackageName()));
        if (drawable != null) {
            Drawable icon = drawable.mutate();
            if (icon != null) {
                icon.setTint(tint);
                float size = sizeDp;
                icon.setBounds(0, 0, dpToPx(context, size), dpToPx(context, size));
                return icon;
            }
        }
        return null;
    }

    /**
     * Shows the first code point, upper-cased, so a surrogate pair is never split. A blank name
     * shows empty text. The text size is 42% of the diameter; 40dp gives 16.8.
     */
    // The meeting screens build the same views under shorter names.

    public static TextView avatar(Context context, String name, int sizeDp) {
        return createMonogram(context, name, sizeDp);
    }

    public static TextView headline(Context context, String text, float textSize) {
        return createDisplayText(context, text, textSize);
    }

    public static TextView caption(Context context, String text, float textSize) {
        return createBodyTextSmall(context, text, textSize);
    }

    public static LinearLayout.LayoutParams marginParams(Context context, int topMarginDp, int bottomMarginDp, int height, int defaults) {
        return createMarginParams(context, topMarginDp, bottomMarginDp, height, defaults);
    }

    /**
     * Delegates to readBoundedBytes, which applies the size cap and wipes its scratch chunks.
     */
    public static byte[] readFully(FileInputStream input, long size, Task cancellation, Task progress) {
        return readBoundedBytes(input, size, cancellation, progress);
    }

    /**
     * Starts from createDisplayText, then clears that view's heading flag and replaces its color
     * with the muted tone. The minimum width and height are sizeDp in dp. The background radius is
     * half of sizeDp. The defaults value 4 leaves bit 2 clear, so createRoundedBackground keeps
     * that radius instead of 6, which draws a circle on a square view.
     */
    public static TextView createMonogram(Context context, String name, int sizeDp) {
        ThemeColors colors = getThemeColors(context);
        String trimmed = StringUtils.trim(name).toString();
        String initial;
        if (trimmed.length() == 0) {
            initial = "";
        } else {
            char[] chars = Character.toChars(trimmed.codePointAt(0));
            initial = new String(chars).toUpperCase(Locale.ROOT);
        }
        float size = sizeDp;
        TextView view = createDisplayText(context, initial, 0.42F * size);
        view.setGravity(17);
        view.setAccessibilityHeading(false);
        view.setImportantForAccessibility(2);
        view.setTextColor(colors.onSurfaceMuted);
        view.setBackground(createRoundedBackground(context, size / 2.0F, 4));
        view.setMinWidth(dpToPx(context, size));
        view.setMinHeight(dpToPx(context, size));
        view.setElevation(dpToPx(context, 1.0F));
        return view;
    }

    /**
     * Starts a reducer with no saved state. The record holds the expected role, the identity's
     * person id and digest, and the installation id, in phase EMPTY. Every optional bundle, key
     * and invitation field is null, the expiry is 0, and there is no control state.
     * restoreBootstrapState builds the same reducer type from stored bytes instead.
     */
    public static BootstrapReducer createBootstrapState(Role expectedRole, String prefixHex, IdentityKeyPair identity,
            String installationId) {
        IdentityRecord info = identity.identity;
        return new BootstrapReducer(expectedRole, prefixHex, identity, installationId,
                new BootstrapRecord(expectedRole, info.personId.value, info.identityDigest().value, installationId,
                        SessionPhase.EMPTY, null, null, null, null, null, null, null, 0L, null, null),
                null);
    }

    public static TextView createStyledText(Context context, String text, float textSize, int weight, int color) {
        TextView view = new TextView(context);
        applyTextStyle(view, textSize, getDmSansTypeface(context, weight), color);
        view.setText(text);
        return view;
    }

    /**
     * Bit 8 of defaults forces weight 400 whatever weight was passed; the color is always the
     * theme's on-surface tone.
     */
    public static TextView createTextWithDefaults(Context context, String text, float textSize, int weight, int defaults) {
        return createStyledText(context, text, textSize, (defaults & 8) != 0 ? 400 : weight, getThemeColors(context).onSurface);
    }

    /**
     * Builds a tile button: an 11.5 sp DM Sans label under a 20 dp icon tinted like the text,
     * since the icon goes in the top slot of setCompoundDrawablesRelative. It is at least 52 dp by
     * 64 dp with 6 dp padding. Clearing the state list animator drops the press elevation
     * animation a themed button would add. The ripple draws over a 16 dp rounded surface with a 1
     * dp border.
     */
    public static Button createPrimaryButton(DraraNexTavoloActivity activity, String text, String iconName, String tag,
            Transform action) {
        ThemeColors colors = getThemeColors(activity);
        Button button = new Button(activity);
        button.setText(text);
        button.setTag(tag);
        button.setAllCaps(false);
        button.setSaveEnabled(false);
        button.setStateListAnimator(null);
        button.setTextSize(2, 11.5F);
        button.setTypeface(getDmSansTypeface(activity, 500));
        button.setIncludeFontPadding(false);
        int textColor = colors.onSurface;
        button.setTextColor(textColor);
        button.setMinHeight(dpToPx(activity, 52.0F));
        button.setMinimumHeight(dpToPx(activity, 52.0F));
        button.setMinWidth(dpToPx(activity, 64.0F));
        button.setMinimumWidth(dpToPx(activity, 64.0F));
        button.setPadding(dpToPx(activity, 6.0F), dpToPx(activity, 6.0F), dpToPx(activity, 6.0F), dpToPx(activity, 6.0F));
        button.setCompoundDrawablesRelative(null, createIconDrawable(activity, iconName, textColor, 20), null, null);
        button.setCompoundDrawablePadding(dpToPx(activity, 2.0F));
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(438446122),
                createSolidDrawable(colors.surface, dpToPx(activity, 16.0F), colors.border, dpToPx(activity, 1.0F)), null));
        button.setOnClickListener(new ClickActionListener(action, 1));
        return button;
    }

    /**
     * Sets 15 sp regular DM Sans in the muted tone, with a line height of 1.52 times the text
     * size.
     */
    public static TextView createBodyText(Context context, String text) {
        TextView view = new TextView(context);
        applyTextStyle(view, 15.0F, getDmSansTypeface(context, 400), getThemeColors(context).onSurfaceMuted);
        view.setText(text);
        setLineHeightFactor(view, 1.52F);
        return view;
    }

    /**
     * Reads the current pixel text size, so it must run after the size is set. Rounding goes up:
     * 15 sp at density 2 is 30 px, and 30 × 1.52 = 45.6, giving a 46 px line height.
     */
    public static void setLineHeightFactor(TextView view, float factor) {
        view.setLineHeight((int) (float) Math.ceil(view.getTextSize() * factor));
    }

    /**
     * Keys become CBOR text strings and values are used as given, in argument order. A first
     * element that is not a String, or a second that is not a CborValue, fails the cast.
     */
    public static CborMap buildMap(ValuePair... entries) {
        ArrayList list = new ArrayList<>(entries.length);
        for (ValuePair pair : entries) {
            list.add(new CborMapEntry(new CborString((String) pair.first), (CborValue) pair.second));
        }
        return new CborMap(list);
    }

    /**
     * Bits in defaults override arguments: 2 zeroes the top margin, 4 zeroes the bottom margin, 8
     * makes the width MATCH_PARENT (-1) instead of WRAP_CONTENT (-2), and 0x10 makes the height
     * WRAP_CONTENT. For example, defaults 10 (8 | 2) gives a full-width row with no top margin and
     * the given bottom margin and height.
     */
    public static LinearLayout.LayoutParams createMarginParams(Context context, int topMarginDp, int bottomMarginDp,
            int height, int defaults) {
        int top = (defaults & 2) != 0 ? 0 : topMarginDp;
        int bottom = (defaults & 4) != 0 ? 0 : bottomMarginDp;
        int width = (defaults & 8) != 0 ? -1 : -2;
        int resolvedHeight = (defaults & 0x10) != 0 ? -2 : height;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, resolvedHeight);
        params.topMargin = dpToPx(context, top);
        params.bottomMargin = dpToPx(context, bottom);
        return params;
    }

    /**
     * Returns the largest member count a profile allows: 3 for DRARANEX-SOCIAL/1 and 12 for /2 and
     * /3. It bounds the members array in parseProposal and the approvals array in parseApproval,
     * and buildProposal takes min(10, it). Any other profile text fails through
     * SocialValidation.fail().
     */
    public static int getSocialVersionCount(String profile) {
        switch (profile) {
            case "DRARANEX-SOCIAL/1":
                return 3;
            case "DRARANEX-SOCIAL/2":
                return 12;
            case "DRARANEX-SOCIAL/3":
                return 12;
            default:
                break;
        }
        SocialValidation.fail();
        throw null;
    }

    /**
     * defaults 2 sets only bit 2, so styleCard keeps radius 8 and 1 dp elevation but turns the
     * grain off. Orientation 1 is VERTICAL.
     */
    public static LinearLayout createCardLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(1);
        styleCard(layout, 8.0F, 1.0F, 2);
        layout.setPadding(dpToPx(context, 18.0F), dpToPx(context, 18.0F), dpToPx(context, 18.0F), dpToPx(context, 18.0F));
        return layout;
    }

    /**
     * Dark mode is read from the night bits of the configuration (uiMode & 0x30 equal to 0x20,
     * UI_MODE_NIGHT_YES). A new ThemeColors is built on each call, so views built after a
     * configuration change pick it up.
     */
    public static ThemeColors getThemeColors(Context context) {
        return new ThemeColors((context.getResources().getConfiguration().uiMode & 0x30) == 32);
    }

    /**
     * Bit 2 of defaults replaces radius with 6; the drawable is built with grain off either way.
     */
    public static GrainDrawable createRoundedBackground(Context context, float radius, int defaults) {
        float resolvedRadius = (defaults & 2) != 0 ? 6.0F : radius;
        return new GrainDrawable(resolvedRadius, context, false);
    }

    /**
     * Checks a received proposal end to end and returns it as a Controller. The bytes must be
     * canonical CBOR holding exactly body and authorization. The body's profile picks the size
     * cap, the allowed body keys and the member limit. Members, roster and authorization are then
     * checked against each other. Most failures go through SocialValidation. A roster envelope of
     * the wrong shape or signer is thrown as UNAUTHORIZED, and bad roster contents as INVALID.
     */
    public static Controller parseProposal(IdentityKeyPair self, byte[] proposalBytes) {
        LinkedHashMap top = expectMapKeys(decodeCbor(proposalBytes), ByteArrays.setOf(new String[]{"body", "authorization"}));
        CborValue body = (CborValue) MapUtil.getValueOrThrow(top, "body");
        CborMap bodyMap;
        if (body instanceof CborMap) {
            bodyMap = (CborMap) body;
        } else {
            bodyMap = null;
        }
        CborValue profileValue;
        if (bodyMap != null) {
            // the only entry keyed "profile"; none when it is missing or repeated
            Object match = null;
            boolean found = false;
            for (Object item : bodyMap.entries) {
                if (!Objects2.equalsSafe(((CborMapEntry) item).key.value, "profile")) {
                    continue;
                }
                if (found) {
                    match = null;
                    break;
                }
                match = item;
                found = true;
            }
            CborMapEntry profileEntry = (CborMapEntry) match;
            if (profileEntry != null) {
                profileValue = profileEntry.value;
            } else {
                profileValue = null;
            }
        } else {
            profileValue = null;
        }
        CborString profileString;
        if (profileValue instanceof CborString) {
            profileString = (CborString) profileValue;
        } else {
            profileString = null;
        }
        String profile = profileString != null ? profileString.value : null;
        if (profile == null) {
            SocialValidation.fail();
            throw null;
        }
        // Called only for its check: an unknown profile fails here, before getMaxSize is
        // consulted.
        getSocialVersionCount(profile);
        SocialValidation.requireValid(proposalBytes.length <= getMaxSize(profile));
        // The body's key set must match the profile exactly. /1 has the six base keys, /2 adds
        // aliases, and /3 adds aliases and relay, so a /2 body carrying relay is rejected.
        Set baseKeys = ByteArrays.setOf(new String[]{"profile", "name", "previous", "members", "roster", "routing"});
        boolean legacy = profile.equals("DRARANEX-SOCIAL/1");
        Set noKeys = EmptySet.INSTANCE;
        LinkedHashMap fields = expectMapKeys(body,
                SetOps.plus(SetOps.plus(baseKeys, !legacy ? ProtocolUtil.singletonSet("aliases") : noKeys),
                        profile.equals("DRARANEX-SOCIAL/3") ? ProtocolUtil.singletonSet("relay") : noKeys));
        String name = getStringField("name", fields);
        checkNameValid(name);
        String previousHash = getStringField("previous", fields);
        boolean noPrevious = previousHash.equals("-");
        String noRelay = null;
        // previous is either "-" for no predecessor, or 64 lowercase hex digits.
        SocialValidation.requireValid(noPrevious || HashUtil.matchesRegex("[0-9a-f]{64}", previousHash));
        // The member count runs from 2 to the profile's limit, for example 2 to 3 under /1.
        List memberValues = checkArrayLength((CborValue) MapUtil.getValueOrThrow(fields, "members"),
                new IntInterval(2, getSocialVersionCount(profile), 1));
        ArrayList members = new ArrayList<>(CollectionUtil.sizeOrDefault(memberValues));
        for (CborValue memberValue : (Iterable<CborValue>) memberValues) {
            LinkedHashMap entry = expectMapKeys(memberValue, ByteArrays.setOf(new String[]{"descriptor", "certificate"}));
            members.add(new Entry(getBytesField(entry, "descriptor", new IntInterval(1, 512, 1)),
                    getBytesField(entry, "certificate", new IntInterval(1, 2048, 1))));
        }
        ArrayList digests = new ArrayList<>(CollectionUtil.sizeOrDefault(members));
        for (Object member : members) {
            digests.add(((Entry) member).digest);
        }
        // Two member entries with the same digest are rejected.
        SocialValidation.requireValid(Lists.toSet(digests).size() == members.size());
        ArrayList memberIds = new ArrayList<>(CollectionUtil.sizeOrDefault(members));
        for (Object member : members) {
            memberIds.add(((Entry) member).certificate.signerKey.keys.personId.value);
        }
        ArrayList orderedMemberIds = new ArrayList<>(CollectionUtil.sizeOrDefault(members));
        for (Object member : members) {
            orderedMemberIds.add(((Entry) member).certificate.signerKey.keys.personId.value);
        }
        // Person ids must arrive in ascending order. The list is compared with a sorted copy
        // rather than sorted in place.
        SocialValidation.requireValid(memberIds.equals(Lists.toList(Lists.sortedCopy(orderedMemberIds))));
        ArrayList ledgerMembers = new ArrayList<>(CollectionUtil.sizeOrDefault(members));
        for (Object member : members) {
            ledgerMembers.add(((Entry) member).certificate.signerKey.keys);
        }
        // The verifyInbound calls below use this ledger, built from the proposal's own member
        // keys.
        CerchiaLedger ledger = new CerchiaLedger(self, ledgerMembers);
        Envelope rosterEnvelope = parseFields((CborValue) MapUtil.getValueOrThrow(fields, "roster"));
        // The claimed sender is read before verification so it can be matched against the verified
        // fields.
        String sender = (String) rosterEnvelope.fields.get("sender");
        if (sender == null) {
            SocialValidation.fail();
            throw null;
        }
        Map rosterFields = ledger.verifyInbound(rosterEnvelope);
        // The verified roster must have exactly these six fields and kind ROSTER. Its sender must
        // equal its recipient and the unverified claim, and must be 64 hex digits. Otherwise the
        // proposal is UNAUTHORIZED.
        if (Objects2.equalsSafe(rosterFields.keySet(),
                ByteArrays.setOf(new String[]{"kind", "circle", "roster", "sender", "recipient", "members"}))
                && (Objects2.equalsSafe(rosterFields.get("kind"), "ROSTER") && Objects2.equalsSafe(rosterFields.get("sender"), sender)
                && Objects2.equalsSafe(rosterFields.get("recipient"), sender) && HashUtil.matchesRegex("[0-9a-f]{64}", sender))) {
            String circle = (String) MapUtil.getValueOrThrow(rosterFields, "circle");
            String rosterIdText = (String) MapUtil.getValueOrThrow(rosterFields, "roster");
            // Roster ids are accepted only in plain decimal form. "7" passes; "07" parses to 7 but
            // fails the String.valueOf comparison.
            Long parsedRosterId = StringsBase.parseLongOrNull(rosterIdText);
            ErrorCode3 invalid = ErrorCode3.INVALID;
            if (parsedRosterId != null) {
                long rosterId = parsedRosterId;
                CharSequence memberText = (CharSequence) MapUtil.getValueOrThrow(rosterFields, "members");
                char[] separators = {','};
                List memberList = StringUtils.split(memberText, separators, 0, 6);
                Set memberSet = Lists.toSet(memberList);
                if (HashUtil.matchesRegexBoth("[A-Za-z0-9_-]{1,64}", circle, circle) && rosterId >= 1L
                        && Objects2.equalsSafe(String.valueOf(rosterId), rosterIdText)) {
                    int memberCount = memberSet.size();
                    // The member text must list 2 to 12 distinct ids, including the sender.
                    // Comparing the list with the order-preserving set rejects duplicates such as
                    // "a,b,a".
                    if (2 <= memberCount && memberCount < 13 && memberList.equals(Lists.toList(memberSet)) && memberSet.contains(sender)) {
                        if (!memberSet.isEmpty()) {
                            for (String memberId : (Set<String>) memberSet) {
                                if (HashUtil.matchesRegexBoth("[0-9a-f]{64}", memberId, memberId)) {
                                    continue;
                                }
                                ThrowHelpers.throwWrapped(invalid);
                                return null;
                            }
                        }
                        RosterMessage parsedRoster = new RosterMessage(circle, rosterId, sender, memberSet, rosterEnvelope);
                        parsedRoster.sendRoster(ledger);
                        // The circle must also be a lowercase UUID-shaped string, which satisfies
                        // the looser token pattern checked above as well.
                        Pattern pattern = Pattern.compile("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
                        SocialValidation.requireValid(pattern.matcher(circle).matches());
                        Set rosterMembers = (Set) parsedRoster.memberIds;
                        ArrayList certificateIds = new ArrayList<>(CollectionUtil.sizeOrDefault(members));
                        for (Object member : members) {
                            certificateIds.add(((Entry) member).certificate.signerKey.keys.personId.value);
                        }
                        // The roster's members must be exactly the certificate signers, and roster
                        // ids run from 1 to 16.
                        SocialValidation.requireValid(rosterMembers.equals(Lists.toSet(certificateIds)) && 1L <= rosterId && rosterId < 17L);
                        // Roster 1 and a previous hash of "-" go together. Roster 1 must have "-",
                        // and any later roster must name a previous hash.
                        SocialValidation.requireValid(rosterId != 1L || previousHash.equals("-"));
                        SocialValidation.requireValid(rosterId == 1L || !previousHash.equals("-"));
                        // The authorization must verify and then equal, field for field, the six
                        // expected values. These include a digest computed as the SHA-256 hex of
                        // the body re-encoded under DEFAULT_OPTIONS.
                        Map authorization = ledger.verifyInbound(parseFields((CborValue) MapUtil.getValueOrThrow(top, "authorization")));
                        ValuePair[] expected = new ValuePair[6];
                        expected[0] = new ValuePair("kind", "TABLE_PROPOSAL");
                        expected[1] = new ValuePair("circle", (String) parsedRoster.circle);
                        expected[2] = new ValuePair("roster", String.valueOf(rosterId));
                        expected[3] = new ValuePair("sender", sender);
                        expected[4] = new ValuePair("recipient", sender);
                        String digest = ByteArrays.hexEncode(SocialValidation.sha256(
                                encodeCbor((CborValue) MapUtil.getValueOrThrow(top, "body"), DEFAULT_OPTIONS)), new ByteEncoder(9));
                        expected[5] = new ValuePair("digest", digest);
                        SocialValidation.requireValid(authorization.equals(MapUtil.mapOf(expected)));
                        // routing is a byte field of 1 to 16384 bytes.
                        byte[] routingHash = getBytesField(fields, "routing", new IntInterval(1, 16384, 1));
                        Map aliases;
                        if (profile.equals("DRARANEX-SOCIAL/1")) {
                            aliases = Empty2.INSTANCE;
                        } else {
                            CborValue aliasValue = (CborValue) MapUtil.getValueOrThrow(fields, "aliases");
                            CborMap aliasMap;
                            if (aliasValue instanceof CborMap) {
                                aliasMap = (CborMap) aliasValue;
                            } else {
                                aliasMap = null;
                            }
                            if (aliasMap == null) {
                                SocialValidation.fail();
                                throw null;
                            }
                            List aliasEntries = aliasMap.entries;
                            // Aliases may not outnumber members, and each value must be text. A
                            // duplicate key shrinks the collected map and fails the size check
                            // below.
                            SocialValidation.requireValid(aliasEntries.size() <= members.size());
                            int capacity = Capacity.mapCapacity(CollectionUtil.sizeOrDefault(aliasEntries));
                            Map collected = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
                            for (CborMapEntry entry : (List<CborMapEntry>) aliasEntries) {
                                String key = entry.key.value;
                                CborValue value = entry.value;
                                CborString text;
                                if (value instanceof CborString) {
                                    text = (CborString) value;
                                } else {
                                    text = null;
                                }
                                if (text != null) {
                                    String alias = text.value;
                                    if (alias != null) {
                                        collected.put(key, alias);
                                        continue;
                                    }
                                }
                                SocialValidation.fail();
                                throw null;
                            }
                            SocialValidation.requireValid(collected.size() == aliasEntries.size());
                            aliases = ProtocolCodec.sanitizeAttributes(members, collected);
                        }
                        // Only /3 carries relay, which must be exactly 32 bytes and is returned as
                        // hex; the other profiles return a null relay.
                        String relayHex = profile.equals("DRARANEX-SOCIAL/3")
                                ? ByteArrays.hexEncode(getBytesField(fields, "relay", new IntInterval(32, 32, 1)), new ByteEncoder(9))
                                : noRelay;
                        return new Controller(parsedRoster, name, previousHash, members, routingHash, proposalBytes, aliases,
                                profile, relayHex);
                    }
                }
                ThrowHelpers.throwWrapped(invalid);
                return null;
            }
            ThrowHelpers.throwWrapped(invalid);
            return null;
        }
        ThrowHelpers.throwWrapped(ErrorCode3.UNAUTHORIZED);
        return null;
    }

    /**
     * Byte cap for an encoded proposal: 32768 under /1 and 57344 under /2 and /3. buildProposal
     * applies it to the envelope it emits. Unknown profiles fail.
     */
    public static int getMaxSize(String profile) {
        switch (profile) {
            case "DRARANEX-SOCIAL/1":
                return 32768;
            case "DRARANEX-SOCIAL/2":
                return 57344;
            case "DRARANEX-SOCIAL/3":
                return 57344;
            default:
                break;
        }
        SocialValidation.fail();
        throw null;
    }

    /**
     * Reads a whole file into one array of at most 20710770 bytes, using size only as a first
     * allocation hint. Empty input gives UNREADABLE, and input beyond the cap gives TOO_LARGE. The
     * finally block wipes every scratch chunk other than the returned array, whether the read
     * succeeds or fails.
     */
    public static byte[] readBoundedBytes(FileInputStream input, long size, Task cancellation, Task progress) {
        try {
            int defaultLimit = FileLimits.DEFAULT;
            ErrorCodeEnum tooLarge = ErrorCodeEnum.TOO_LARGE;
            if (size > 20710770L) {
                throw new ErrorCodeException(tooLarge);
            }
            ArrayList chunks = new ArrayList<>();
            ErrorCodeEnum unreadable = ErrorCodeEnum.UNREADABLE;
            byte[] result = null;
            try {
                read: {
                    int lastSize;
                    if (size > 0L) {
                        // With a positive hint, one array of exactly that size is filled first. A
                        // short read returns a trimmed copy, and a zero-byte read counts as
                        // unreadable.
                        int initialSize = (int) size;
                        byte[] initial = new byte[initialSize];
                        chunks.add(initial);
                        int read = readFullyChunked(input, initial, 0, cancellation, progress);
                        if (read < initialSize) {
                            if (read == 0) {
                                throw new ErrorCodeException(unreadable);
                            }
                            result = new byte[read];
                            ByteArrays.copyInto(0, 0, read, initial, result);
                            break read;
                        }
                        cancellation.check();
                        // One extra byte tells a file that matched the hint from one that grew. At
                        // end of stream the filled array is returned without copying; otherwise
                        // the byte starts a second chunk.
                        int next = input.read();
                        if (next < 0) {
                            result = initial;
                            break read;
                        }
                        // If the hint already equals the cap and one more byte exists, the file is
                        // over the cap.
                        if (initialSize + 1L > 20710770L) {
                            throw new ErrorCodeException(tooLarge);
                        }
                        byte[] extra = new byte[Math.min(1048576, 20710770 - initialSize)];
                        chunks.add(extra);
                        extra[0] = (byte) next;
                        lastSize = readFullyChunked(input, extra, 1, cancellation, progress) + 1;
                    } else {
                        lastSize = 0;
                    }
                    long allocated = 0L;
                    for (Object chunk : chunks) {
                        allocated += (long) ((byte[]) chunk).length;
                    }
                    byte[] tail = (byte[]) Lists.lastOrNull(chunks);
                    // total counts every earlier chunk in full plus the used part of the last.
                    // After the hint path that is initialSize + lastSize; with no hint it is 0.
                    long total = allocated - (tail != null ? tail.length : 0) + lastSize;
                    // keep reading in chunks of up to 1 MiB while the last chunk was filled
                    while (true) {
                        if (chunks.isEmpty() || lastSize == ((byte[]) Lists.lastOrNull(chunks)).length) {
                            // At the cap one probe byte is read, and any byte there means
                            // TOO_LARGE. With no hint, a 2.5 MiB file fills two 1 MiB chunks and
                            // half of a third, ending the loop with total 2,621,440.
                            if (total >= 20710770L) {
                                cancellation.check();
                                if (input.read() >= 0) {
                                    throw new ErrorCodeException(tooLarge);
                                }
                            } else {
                                int chunkSize = (int) Math.min(1048576L, 20710770L - total);
                                byte[] chunk = new byte[chunkSize];
                                chunks.add(chunk);
                                lastSize = readFullyChunked(input, chunk, 0, cancellation, progress);
                                total += (long) lastSize;
                                if (lastSize >= chunkSize) {
                                    continue;
                                }
                            }
                        }
                        break;
                    }
                    if (total == 0L) {
                        throw new ErrorCodeException(unreadable);
                    }
                    // A trailing chunk that read nothing is dropped. With no hint and a file of
                    // exactly 1 MiB, the second chunk reads 0 bytes and is removed, and the next
                    // test returns the full first chunk directly.
                    if (lastSize == 0 && chunks.size() > 1) {
                        chunks.remove(chunks.size() - 1);
                        lastSize = ((byte[]) Lists.lastOrNull(chunks)).length;
                    }
                    if (chunks.size() == 1 && lastSize == ((byte[]) chunks.get(0)).length) {
                        result = (byte[]) chunks.get(0);
                        break read;
                    }
                    // Otherwise all chunks are joined; only the last contributes less than its
                    // full length.
                    byte[] combined = new byte[(int) total];
                    int index = 0;
                    int offset = 0;
                    for (Object item : chunks) {
                        int nextIndex = index + 1;
                        if (index < 0) {
                            ListUtils.throwIndexOverflow();
                            throw null;
                        }
                        byte[] chunk = (byte[]) item;
                        int length;
                        if (index == chunks.size() - 1) {
                            length = lastSize;
                        } else {
                            length = chunk.length;
                        }
                        ByteArrays.copyInto(offset, 0, length, chunk, combined);
                        offset += length;
                        index = nextIndex;
                    }
                    result = combined;
                }
            } finally {
                // The comparison is by reference, so the one array handed back is kept and every
                // other chunk is wiped, on failure as well.
                for (Object item : chunks) {
                    byte[] chunk = (byte[]) item;
                    if (chunk != result) {
                        ByteArrays.wipe(chunk);
                    }
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Reads a signed envelope: a map of exactly fields and signature. fields holds 5 to 32
     * text-to-text entries kept in wire order, and signature is exactly 64 bytes. A non-text value
     * fails through SocialValidation. The signature is not checked by this method; parseProposal
     * hands such envelopes to CerchiaLedger.verifyInbound.
     */
    public static Envelope parseFields(CborValue value) {
        LinkedHashMap top = expectMapKeys(value, ByteArrays.setOf(new String[]{"fields", "signature"}));
        Object fieldsValue = top.get("fields");
        CborMap fieldsMap;
        if (fieldsValue instanceof CborMap) {
            fieldsMap = (CborMap) fieldsValue;
        } else {
            fieldsMap = null;
        }
        if (fieldsMap == null) {
            SocialValidation.fail();
            throw null;
        }
        List entries = fieldsMap.entries;
        int size = entries.size();
        SocialValidation.requireValid(5 <= size && size < 33);
        int capacity = Capacity.mapCapacity(CollectionUtil.sizeOrDefault(entries));
        Map fields = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (CborMapEntry entry : (List<CborMapEntry>) entries) {
            String key = entry.key.value;
            CborValue entryValue = entry.value;
            CborString text;
            if (entryValue instanceof CborString) {
                text = (CborString) entryValue;
            } else {
                text = null;
            }
            if (text != null) {
                String fieldValue = text.value;
                if (fieldValue != null) {
                    fields.put(key, fieldValue);
                    continue;
                }
            }
            SocialValidation.fail();
            throw null;
        }
        byte[] signature = getBytesField(top, "signature", new IntInterval(64, 64, 1));
        return new Envelope(fields, signature);
    }

    /**
     * Parses an approved-table bundle: canonical CBOR with exactly profile, proposal and
     * approvals. The bundle may be 32768 bytes under /1 and 65536 otherwise; the nested proposal
     * may be 24576 under /1 or the profile's getMaxSize. parseProposal fully checks the proposal,
     * which must carry the same profile. Then 2 up to the member limit approvals are parsed with
     * parseFields. Returns the Controller paired with the approval envelopes.
     */
    public static ValuePair parseApproval(IdentityKeyPair identity, byte[] approvalBytes) {
        LinkedHashMap top = expectMapKeys(decodeCbor(approvalBytes), ByteArrays.setOf(new String[]{"profile", "proposal", "approvals"}));
        String profile = getStringField("profile", top);
        int length = approvalBytes.length;
        int limit = profile.equals("DRARANEX-SOCIAL/1") ? 32768 : 65536;
        SocialValidation.requireValid(length <= limit);
        int proposalLimit = profile.equals("DRARANEX-SOCIAL/1") ? 24576 : getMaxSize(profile);
        Controller parsed = parseProposal(identity, getBytesField(top, "proposal", new IntInterval(1, proposalLimit, 1)));
        SocialValidation.requireValid(Objects2.equalsSafe(parsed.profile, profile));
        List approvalValues = checkArrayLength((CborValue) MapUtil.getValueOrThrow(top, "approvals"),
                new IntInterval(2, getSocialVersionCount(profile), 1));
        ArrayList approvals = new ArrayList<>(CollectionUtil.sizeOrDefault(approvalValues));
        for (CborValue approvalValue : (Iterable<CborValue>) approvalValues) {
            approvals.add(parseFields(approvalValue));
        }
        ArrayList senders = new ArrayList<>(CollectionUtil.sizeOrDefault(approvals));
        for (Object approval : approvals) {
            senders.add((String) MapUtil.getValueOrThrow(((Envelope) approval).fields, "sender"));
        }
        ArrayList orderedSenders = new ArrayList<>(CollectionUtil.sizeOrDefault(approvals));
        for (Object approval : approvals) {
            orderedSenders.add((String) MapUtil.getValueOrThrow(((Envelope) approval).fields, "sender"));
        }
        // Each approval needs a sender field, and the senders must already be in ascending order.
        // The list is compared with a sorted copy, not reordered; encodeProposalBytes sorts
        // approvals before writing.
        SocialValidation.requireValid(senders.equals(Lists.toList(Lists.sortedCopy(orderedSenders))));
        return new ValuePair(parsed, approvals);
    }

    /**
     * Parses a 512-byte relay record: an 8-byte magic, a kind of 1 to 6 at offset 8, and
     * big-endian longs at offsets 57, 65 and 73 for note id, expiry and sequence. Kind 4 with zero
     * note id and expiry has no lease and must have zeroed lease and second token areas. Any other
     * record gets a primary lease and an optional secondary one. Every failure goes to failWith
     * with PROTOCOL.
     */
    public static ParsedRecord parseRecord(byte[] packet) {
        int length = packet.length;
        ConnectionErrorCode protocol = ConnectionErrorCode.PROTOCOL;
        if (length == 512) {
            byte[] magic = ByteArrays.copyRange(packet, 0, 8);
            byte[] expectedMagic = "DPNRPL3\0".getBytes(TextCharsets.TAG_CHARSET);
            if (Arrays.equals(magic, expectedMagic)) {
                byte kind = packet[8];
                if (1 <= kind && kind < 7) {
                    ByteBuffer buffer = ByteBuffer.wrap(packet);
                    byte routeType = packet[8];
                    long noteId = buffer.getLong(57);
                    long expiresAt = buffer.getLong(65);
                    long sequence = buffer.getLong(73);
                    // The sequence must lie between 0 and 2^53 − 1, the largest integer a double
                    // holds exactly.
                    if (sequence < 0L || sequence > 9007199254740991L) {
                        RelayProtocol2.failWith(protocol);
                        throw null;
                    }
                    if (routeType == 4 && noteId == 0L && expiresAt == 0L) {
                        // without a lease the lease and the second token area must be all zeros
                        IntSpan leaseArea = Ranges.rangeOf(9, 73);
                        if (!(leaseArea instanceof Collection) || !((Collection) leaseArea).isEmpty()) {
                            SpanIterator iterator = (SpanIterator) leaseArea.iterator();
                            while (iterator.hasMore) {
                                if (packet[iterator.nextInt()] != 0) {
                                    RelayProtocol2.failWith(protocol);
                                    throw null;
                                }
                            }
                        }
                        IntSpan secondArea = Ranges.rangeOf(81, 113);
                        if (!(secondArea instanceof Collection) || !((Collection) secondArea).isEmpty()) {
                            SpanIterator iterator = (SpanIterator) secondArea.iterator();
                            while (iterator.hasMore) {
                                if (packet[iterator.nextInt()] != 0) {
                                    RelayProtocol2.failWith(protocol);
                                    throw null;
                                }
                            }
                        }
                        return new ParsedRecord(routeType, null, null, sequence);
                    }
                    // The primary and secondary leases share the bytes from 9 to 25 and the same
                    // note id and expiry. They differ only in the token range: 25 to 57 for the
                    // primary, 81 to 113 for the secondary.
                    NoteLease primary = new NoteLease(noteId, expiresAt, ByteArrays.copyRange(packet, 9, 25),
                            ByteArrays.copyRange(packet, 25, 57));
                    // The sequence must fall in the lease window, from noteId inclusive to
                    // expiresAt exclusive. With note id 100 and expiry 200, sequence 199 passes
                    // and 200 fails.
                    if (sequence < noteId || sequence >= expiresAt) {
                        RelayProtocol2.failWith(protocol);
                        throw null;
                    }
                    IntSpan secondArea = Ranges.rangeOf(81, 113);
                    NoteLease secondary;
                    // A secondary lease exists when any byte of the second token range is nonzero;
                    // an all-zero range means none.
                    found: {
                        if (!(secondArea instanceof Collection) || !((Collection) secondArea).isEmpty()) {
                            SpanIterator iterator = (SpanIterator) secondArea.iterator();
                            while (iterator.hasMore) {
                                if (packet[iterator.nextInt()] == 0) {
                                    continue;
                                }
                                secondary = new NoteLease(noteId, expiresAt, ByteArrays.copyRange(packet, 9, 25),
                                        ByteArrays.copyRange(packet, 81, 113));
                                break found;
                            }
                        }
                        secondary = null;
                    }
                    // Kinds 3 and 6 require the secondary lease.
                    if (ByteArrays.setOf(new Integer[]{3, 6}).contains((int) routeType) && secondary == null) {
                        RelayProtocol2.failWith(protocol);
                        throw null;
                    }
                    return new ParsedRecord(routeType, primary, secondary, sequence);
                }
            }
        }
        RelayProtocol2.failWith(protocol);
        throw null;
    }

    /**
     * Builds a 512-byte note record. After the magic come the route code byte, route id hash,
     * session id, outbox tag, inbox tag, handle token, lease note id and expiry, invite token,
     * receipt tag and push token hash. With 32-byte tokens these add 1 + 32 + 32 + 16 + 32 + 32 +
     * 8 + 8 + 32 + 32 + 32 = 257 bytes. Bad sizes or a route code outside 1 to 8 fail with CONFIG.
     */
    public static byte[] buildNoteBytes(int routeTypeCode, byte[] routeIdHash, byte[] sessionId, byte[] outboxTag,
            byte[] inboxTag, NoteLease handle, NoteLease invite, byte[] receiptTag, byte[] pushTokenHash, int defaults) {
        // bits of defaults select zero-filled or absent values for omitted arguments
        if ((defaults & 2) != 0) {
            // Bit 2 zero-fills routeIdHash, 0x10 inboxTag, 0x80 receiptTag and 0x100
            // pushTokenHash; 0x20 and 0x40 drop handle and invite. sessionId and outboxTag have no
            // default.
            routeIdHash = new byte[32];
        }
        if ((defaults & 0x10) != 0) {
            inboxTag = new byte[32];
        }
        if ((defaults & 0x20) != 0) {
            handle = null;
        }
        if ((defaults & 0x40) != 0) {
            invite = null;
        }
        if ((defaults & 0x80) != 0) {
            receiptTag = new byte[32];
        }
        if ((defaults & 0x100) != 0) {
            pushTokenHash = new byte[32];
        }
        if (1 <= routeTypeCode && routeTypeCode < 9) {
            // All five of these must be exactly 32 bytes, and the outbox tag below exactly 16.
            List fixedSizeParts = ListUtils.listOf(new byte[][]{routeIdHash, sessionId, inboxTag, receiptTag, pushTokenHash});
            if (!fixedSizeParts.isEmpty()) {
                Iterator iterator = fixedSizeParts.iterator();
                while (iterator.hasNext()) {
                    if (((byte[]) iterator.next()).length != 32) {
                        RelayProtocol2.failWith(ConnectionErrorCode.CONFIG);
                        throw null;
                    }
                }
            }
            if (outboxTag.length == 16) {
                NoteLease lease;
                // The lease note id and expiry come from handle when present and from invite
                // otherwise; with neither, both are written as 0.
                if (handle == null) {
                    lease = invite;
                } else {
                    lease = handle;
                }
                // unused space keeps the random fill
                byte[] record = new byte[512];
                new SecureRandom().nextBytes(record);
                ByteBuffer buffer = ByteBuffer.wrap(record);
                byte[] magic = "DPNOTE3\0".getBytes(TextCharsets.TAG_CHARSET);
                ByteBuffer afterTags = buffer.put(magic).put((byte) routeTypeCode).put(routeIdHash).put(sessionId)
                        .put(outboxTag).put(inboxTag);
                // Tokens are copied before writing. An absent handle or invite writes 32 zero
                // bytes in its token slot.
                byte[] handleToken;
                if (handle != null) {
                    byte[] token = handle.secret;
                    handleToken = Arrays.copyOf(token, token.length);
                } else {
                    handleToken = new byte[32];
                }
                ByteBuffer afterLease = afterTags.put(handleToken).putLong(lease != null ? lease.noteId : 0L)
                        .putLong(lease != null ? lease.expiresAt : 0L);
                byte[] inviteToken;
                if (invite != null) {
                    byte[] token = invite.secret;
                    inviteToken = Arrays.copyOf(token, token.length);
                } else {
                    inviteToken = new byte[32];
                }
                afterLease.put(inviteToken).put(receiptTag).put(pushTokenHash);
                return record;
            }
        }
        RelayProtocol2.failWith(ConnectionErrorCode.CONFIG);
        throw null;
    }

    /**
     * Rebuilds a BootstrapReducer from durable bytes. The bootstrap blob is parsed field by field
     * and validated. It must then equal, byte for byte, what BootstrapCodec.computeDigest returns
     * for the parsed record and version. A parse failure other than InvalidInputException is
     * logged as INVALID_DURABLE_STATE and yields null. A role other than expectedRole is logged as
     * ROLE_MISMATCH and also yields null. The reducer must pass validateDurableState before it is
     * returned.
     */
    public static BootstrapReducer restoreBootstrapState(Role expectedRole, String prefixHex, IdentityKeyPair identity,
            String installationId, PortDurableState durableSnapshot) {
        try {
            byte[] bootstrapBytes = durableSnapshot.bootstrapState;
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(bootstrapBytes));
            int version;
            Role role;
            BootstrapRecord bootstrapRecord;
            try {
                try {
                    byte[] header = BootstrapCodec.HEADER;
                    byte[] magic = new byte[4];
                    input.readFully(magic);
                    if (!Arrays.equals(magic, header)) {
                        BootstrapCodec.fail();
                        throw null;
                    }
                    version = input.readInt();
                    // Two layouts are read. Version 1 ends after the content key; version 2 adds
                    // an expiry, an outer bundle fingerprint and an optional invitation record.
                    if (version != 1 && version != 2) {
                        BootstrapCodec.fail();
                        throw null;
                    }
                    int roleCode = input.readInt();
                    role = null;
                    // Role, phase, invitation kind and outcome are stored as int codes and matched
                    // against each enum's code field. An unknown code fails rather than falling
                    // back to a default.
                    for (Role candidate : Role.values()) {
                        if (candidate.code == roleCode) {
                            role = candidate;
                            break;
                        }
                    }
                    if (role == null) {
                        BootstrapCodec.fail();
                        throw null;
                    }
                    String fingerprint = BootstrapCodec.readString(input);
                    String deviceId = BootstrapCodec.readString(input);
                    String peerBundleHash = BootstrapCodec.readString(input);
                    int stateCode = input.readInt();
                    SessionPhase exchangeState = null;
                    for (SessionPhase candidate : SessionPhase.values()) {
                        if (candidate.code == stateCode) {
                            exchangeState = candidate;
                            break;
                        }
                    }
                    if (exchangeState == null) {
                        BootstrapCodec.fail();
                        throw null;
                    }
                    // Byte fields are read with per-field caps: 8192 bytes, or 128 for the
                    // installation id. A null result is kept as an absent field.
                    byte[] outerBundleBytes = BootstrapCodec.readBytesLimited(input, 8192);
                    byte[] verifiedBundleBytes = BootstrapCodec.readBytesLimited(input, 8192);
                    byte[] canonicalBytes = BootstrapCodec.readBytesLimited(input, 8192);
                    byte[] installationIdRaw = BootstrapCodec.readBytesLimited(input, 128);
                    String storedInstallationId;
                    if (installationIdRaw != null) {
                        storedInstallationId = new String(installationIdRaw, StandardCharsets.UTF_8);
                    } else {
                        storedInstallationId = null;
                    }
                    if (installationIdRaw != null) {
                        // the stored text must survive a decode and re-encode unchanged
                        byte[] reencoded = storedInstallationId.getBytes(TextCharsets.STATE_CHARSET);
                        if (!Arrays.equals(reencoded, installationIdRaw)) {
                            BootstrapCodec.fail();
                            throw null;
                        }
                    }
                    byte[] importedBundleBytes = BootstrapCodec.readBytesLimited(input, 8192);
                    byte[] confirmationBytes = BootstrapCodec.readBytesLimited(input, 8192);
                    byte[] contentKey = BootstrapCodec.readBytesLimited(input, 8192);
                    String outerBundleFingerprint;
                    long expiresAtEpochMs;
                    RetiredEpoch invitation;
                    // Version 1 stored no expiry or fingerprint, so both are derived. The expiry
                    // is 1 when an outer bundle exists and 0 otherwise, and the fingerprint is the
                    // digest of the parsed outer bundle.
                    if (version == 1) {
                        expiresAtEpochMs = outerBundleBytes == null ? 0L : 1L;
                        if (outerBundleBytes != null) {
                            SecureRandom random = BootstrapCodec.RANDOM;
                            outerBundleFingerprint = BootstrapCodec.offerDigest(BootstrapCodec.parseOffer(outerBundleBytes)).value;
                        } else {
                            outerBundleFingerprint = null;
                        }
                        invitation = null;
                    } else {
                        expiresAtEpochMs = input.readLong();
                        outerBundleFingerprint = BootstrapCodec.readOptionalString(input);
                        if (input.readBoolean()) {
                            String importedAtUtc = BootstrapCodec.readString(input);
                            String verified = BootstrapCodec.readString(input);
                            String optionalText = BootstrapCodec.readOptionalString(input);
                            int kindCode = input.readInt();
                            RetirementKind inviteKind = null;
                            for (RetirementKind candidate : RetirementKind.values()) {
                                if (candidate.code == kindCode) {
                                    inviteKind = candidate;
                                    break;
                                }
                            }
                            if (inviteKind == null) {
                                BootstrapCodec.fail();
                                throw null;
                            }
                            long reviewedAt = input.readLong();
                            String reviewedHash = BootstrapCodec.readOptionalString(input);
                            String reviewLabel = BootstrapCodec.readString(input);
                            int outcomeCode = input.readInt();
                            RetirementReason outcome = null;
                            for (RetirementReason candidate : RetirementReason.values()) {
                                if (candidate.code == outcomeCode) {
                                    outcome = candidate;
                                    break;
                                }
                            }
                            if (outcome == null) {
                                BootstrapCodec.fail();
                                throw null;
                            }
                            invitation = new RetiredEpoch(importedAtUtc, verified, optionalText, inviteKind, reviewedAt,
                                    reviewedHash, reviewLabel, outcome);
                        } else {
                            invitation = null;
                        }
                    }
                    // Any byte after the last field makes the blob invalid.
                    if (input.read() != -1) {
                        BootstrapCodec.fail();
                        throw null;
                    }
                    bootstrapRecord = new BootstrapRecord(role, fingerprint, deviceId, peerBundleHash, exchangeState,
                            outerBundleBytes, verifiedBundleBytes, canonicalBytes, storedInstallationId, importedBundleBytes,
                            confirmationBytes, contentKey, expiresAtEpochMs, outerBundleFingerprint, invitation);
                    BootstrapCodec.validateBootstrap(bootstrapRecord);
                } catch (Throwable e) {
                    Objects2.addSuppressed(input, e);
                    throw e;
                }
                input.close();
            } catch (InvalidInputException e) {
                throw e;
            } catch (Exception e) {
                ErrorReporter.log("INVALID_DURABLE_STATE", "Bootstrap state is malformed", e);
                return null;
            }
            // MessageDigest.isEqual runs in time that does not depend on where the arrays first
            // differ. The expected bytes are zeroed whatever the outcome.
            byte[] expectedBytes = BootstrapCodec.computeDigest(bootstrapRecord, version);
            try {
                if (!MessageDigest.isEqual(bootstrapBytes, expectedBytes)) {
                    BootstrapCodec.fail();
                    throw null;
                }
            } finally {
                Arrays.fill(expectedBytes, 0, expectedBytes.length, (byte) 0);
            }
            if (role == expectedRole) {
                byte[] controlBytes = durableSnapshot.controlState;
                DurableReliabilityState controlState;
                if (controlBytes != null) {
                    // The control bytes are decoded from a copy, so the copy can be zeroed
                    // afterwards without changing the snapshot.
                    byte[] encoded = Arrays.copyOf(controlBytes, controlBytes.length);
                    try {
                        controlState = ProtocolCodecs.decodeDurableState(encoded);
                    } finally {
                        Arrays.fill(encoded, 0, encoded.length, (byte) 0);
                    }
                } else {
                    controlState = null;
                }
                BootstrapReducer reducer = new BootstrapReducer(expectedRole, prefixHex, identity, installationId,
                        bootstrapRecord, controlState);
                reducer.validateDurableState();
                return reducer;
            }
            ErrorReporter.log("ROLE_MISMATCH", "Bootstrap role mismatch", null);
            return null;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Fields become text-to-text pairs in the map's iteration order, and the signature becomes a
     * byte string; parseFields reads this shape back.
     */
    public static CborMap encodeFieldMap(Envelope entry) {
        Map fields = entry.fields;
        ArrayList list = new ArrayList<>(fields.size());
        for (Map.Entry field : (Set<Map.Entry>) fields.entrySet()) {
            list.add(new CborMapEntry(new CborString((String) field.getKey()), new CborString((String) field.getValue())));
        }
        ValuePair[] pairs = new ValuePair[2];
        pairs[0] = new ValuePair("fields", new CborMap(list));
        pairs[1] = new ValuePair("signature", new CborByteString(entry.signature()));
        return buildMap(pairs);
    }

    /**
     * A null border draws no stroke, and borderWidth is then ignored.
     */
    public static GradientDrawable createSolidDrawable(int color, float radius, Integer border, int borderWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        if (border != null) {
            drawable.setStroke(borderWidth, border.intValue());
        }
        return drawable;
    }

    /**
     * Encodes the bundle that parseApproval reads: the profile, a copy of the stored proposal
     * bytes, and the approvals. The approvals are ordered with KeyComparator before encoding.
     * parseApproval rejects any sender order other than ascending, so the two orders must agree.
     */
    public static byte[] encodeProposalBytes(Controller parsed, List approvals) {
        ValuePair profile = new ValuePair("profile", new CborString(parsed.profile));
        byte[] proposalBytes = parsed.proposalBytes;
        ValuePair proposal = new ValuePair("proposal", new CborByteString(Arrays.copyOf(proposalBytes, proposalBytes.length)));
        Iterable sorted = Lists.sortedWith(approvals, new KeyComparator(1));
        ArrayList encoded = new ArrayList<>(CollectionUtil.sizeOrDefault(sorted));
        for (Envelope approval : (Iterable<Envelope>) sorted) {
            encoded.add(encodeFieldMap(approval));
        }
        ValuePair[] pairs = new ValuePair[3];
        pairs[0] = profile;
        pairs[1] = proposal;
        pairs[2] = new ValuePair("approvals", new CborArray(encoded));
        return encodeCbor(buildMap(pairs), DEFAULT_OPTIONS);
    }

    /**
     * Typeface.create(family, weight, italic) picks the requested weight from the font resource,
     * upright.
     */
    public static Typeface getDmSansTypeface(Context context, int weight) {
        return Typeface.create(context.getResources().getFont(R.font.dm_sans), weight, false);
    }

    /**
     * Requires a CBOR array whose length lies in the inclusive range from first to last, and
     * returns its items; anything else fails through SocialValidation.
     */
    public static List checkArrayLength(CborValue value, IntInterval range) {
        CborArray array;
        if (value instanceof CborArray) {
            array = (CborArray) value;
        } else {
            array = null;
        }
        if (array == null) {
            SocialValidation.fail();
            throw null;
        }
        List items = array.items;
        int first = range.first;
        int last = range.last;
        int size = items.size();
        SocialValidation.requireValid(first <= size && size <= last);
        return items;
    }

    public static Typeface getFrauncesTypeface(Context context, int weight) {
        return Typeface.create(context.getResources().getFont(R.font.fraunces), weight, false);
    }

    /**
     * Shared base for the text builders. The size is in sp (unit 2), and extra font padding is off
     * so layouts align on the glyphs. State saving is off, line breaking is balanced (2), and
     * hyphenation is disabled (0).
     */
    public static void applyTextStyle(TextView view, float textSize, Typeface typeface, int color) {
        view.setTextSize(2, textSize);
        view.setTypeface(typeface);
        view.setTextColor(color);
        view.setIncludeFontPadding(false);
        view.setSaveEnabled(false);
        view.setBreakStrategy(2);
        view.setHyphenationFrequency(0);
    }

    /**
     * Adds a pill-shaped message with inverted theme colors, centered horizontally at topMargin
     * pixels from the top (gravity 49 is TOP | CENTER_HORIZONTAL). A polite live region lets
     * accessibility services announce it. With animators disabled it appears at once and a
     * FadeOutRemover is posted after 2600 ms. Otherwise it fades in over 260 ms while sliding down
     * 8 dp, and a FadeOutRemover is posted after 2200 ms.
     */
    public static void showToast(FrameLayout layout, String message, int topMargin) {
        Context context = layout.getContext();
        ThemeColors colors = getThemeColors(context);
        TextView toast = createStyledText(layout.getContext(), message, 13.0F, 500, colors.surfaceRaised);
        toast.setBackground(createSolidDrawable(colors.onSurface, dpToPx(toast.getContext(), 14.0F), null, 0));
        toast.setPadding(dpToPx(toast.getContext(), 14.0F), dpToPx(toast.getContext(), 9.0F),
                dpToPx(toast.getContext(), 14.0F), dpToPx(toast.getContext(), 9.0F));
        toast.setElevation(12.0F * toast.getResources().getDisplayMetrics().density);
        toast.setAccessibilityLiveRegion(1);
        toast.setGravity(17);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 49);
        params.topMargin = topMargin;
        params.leftMargin = dpToPx(layout.getContext(), 24.0F);
        params.rightMargin = dpToPx(layout.getContext(), 24.0F);
        layout.addView(toast, params);
        if (!ValueAnimator.areAnimatorsEnabled()) {
            layout.postDelayed(new FadeOutRemover(layout, toast, 0), 2600L);
            return;
        }
        toast.setAlpha(0.0F);
        toast.setTranslationY(-8.0F * toast.getResources().getDisplayMetrics().density);
        toast.animate().alpha(1.0F).translationY(0.0F).setDuration(260L).setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR).start();
        layout.postDelayed(new FadeOutRemover(toast, layout), 2200L);
    }

    public static void showTopToast(FrameLayout layout, String message) {
        Context context = layout.getContext();
        // Places the toast 64 dp from the top, rounded to whole pixels. At density 1.33 that is
        // 85.12 + 0.5, truncated to 85.
        showToast(layout, message, (int) (64.0F * context.getResources().getDisplayMetrics().density + 0.5F));
    }

    /**
     * Builds a themed button from a style. In defaults, 8 drops the tag, 0x10 drops the icon and
     * 0x20 turns off compact mode, so compact is the default. Compact means 14 sp text, a 48 dp
     * minimum height, 12 dp corners, 14 dp by 8 dp padding and a 4 dp vertical inset. Otherwise
     * the button uses 15.5 sp, 52 dp, 16 dp corners and 22 dp by 12 dp padding.
     */
    public static Button createActionButton(Context context, String text, ButtonStyle style, String tag, String iconName,
            Transform action, int defaults) {
        String resolvedTag = (defaults & 8) != 0 ? null : tag;
        String resolvedIcon = (defaults & 0x10) != 0 ? null : iconName;
        boolean compact = (defaults & 0x20) == 0;
        ThemeColors colors = getThemeColors(context);
        int ink = colors.onSurface;
        // Palette by style ordinal, as background, text and border. 0 is ink with surfaceRaised
        // text. 1 is surface with ink text and a border. 2 is the warning color with fixed dark
        // text per theme. 3 has a zero, fully transparent background with muted text. 4 is the
        // navigation background with white (-1) text. Any other ordinal goes to throwNoWhenBranch.
        int ordinal = style.ordinal();
        ValueTriple palette;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        if (ordinal != 4) {
                            ThrowHelpers.throwNoWhenBranch();
                            return null;
                        }
                        palette = new ValueTriple(colors.navBackground, -1, null);
                    } else {
                        palette = new ValueTriple(0, colors.onSurfaceMuted, null);
                    }
                } else {
                    palette = new ValueTriple(colors.warningColor, Color.parseColor(colors.dark ? "#2C2618" : "#2A2005"), null);
                }
            } else {
                palette = new ValueTriple(colors.surface, ink, colors.border);
            }
        } else {
            palette = new ValueTriple(ink, colors.surfaceRaised, null);
        }
        int background = ((Number) palette.first).intValue();
        int textColor = ((Number) palette.second).intValue();
        Integer border = (Integer) palette.third;
        Button button = new Button(context);
        button.setText(text);
        button.setTag(resolvedTag);
        button.setAllCaps(false);
        button.setSaveEnabled(false);
        button.setTextSize(2, compact ? 14.0F : 15.5F);
        button.setTypeface(getDmSansTypeface(context, 500));
        button.setLetterSpacing(-0.005F);
        button.setIncludeFontPadding(false);
        button.setStateListAnimator(null);
        button.setMinHeight(dpToPx(context, compact ? 48 : 52));
        button.setMinimumHeight(button.getMinHeight());
        button.setMinWidth(dpToPx(context, 48.0F));
        button.setMinimumWidth(dpToPx(context, 48.0F));
        // Disabled text keeps the text color's RGB at alpha 140. The not-enabled entry must
        // precede the empty state set, which matches every state.
        button.setTextColor(new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, new int[0]},
                new int[]{Color.argb(140, Color.red(textColor), Color.green(textColor), Color.blue(textColor)), textColor}));
        GradientDrawable shape = createSolidDrawable(background, dpToPx(context, compact ? 12 : 16), border,
                border != null ? dpToPx(context, 1.0F) : 0);
        ButtonStyle primary = ButtonStyle.PRIMARY;
        // PRIMARY gets its own ripple color; every other style shares one.
        Drawable ripple = new RippleDrawable(ColorStateList.valueOf(style == primary ? 872415231 : 438446122), shape, null);
        button.setBackground(compact ? new InsetDrawable(ripple, 0, dpToPx(context, 4.0F), 0, dpToPx(context, 4.0F)) : ripple);
        int horizontalPadding = dpToPx(context, compact ? 14 : 22);
        button.setPadding(horizontalPadding, dpToPx(context, compact ? 8 : 12), horizontalPadding, dpToPx(context, compact ? 8 : 12));
        // PRIMARY and AMBER are raised 2 dp. Their outline is taken from the rounded background,
        // so the shadow follows the corners.
        if (style == primary || style == ButtonStyle.AMBER) {
            button.setElevation(dpToPx(context, 2.0F));
            button.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        }
        // The icon sits at the start, 18 dp, tinted like the text. GHOST buttons align content to
        // the start and center it vertically (8388627 is START | CENTER_VERTICAL). The other
        // styles use balanced breaks and a ButtonLayoutListener given the horizontal padding.
        if (resolvedIcon != null) {
            button.setCompoundDrawablesRelative(createIconDrawable(context, resolvedIcon, textColor, 18), null, null, null);
            ButtonStyle ghost = ButtonStyle.GHOST;
            button.setCompoundDrawablePadding(dpToPx(context, style == ghost ? 10 : 9));
            if (style == ghost) {
                button.setGravity(8388627);
            } else {
                button.setBreakStrategy(2);
                button.addOnLayoutChangeListener(new ButtonLayoutListener(context, horizontalPadding));
            }
        }
        button.setOnClickListener(new ClickActionListener(action, 0));
        return button;
    }

    /**
     * Requires a 32-byte key. The signer is reset before the digest is written, and computeMac
     * then produces the result from the key parameters. Any other key length goes to
     * ErrorReporter.illegalArgument.
     */
    public static byte[] signDigest(byte[] key, byte[] digest) throws IOException {
        if (key.length == 32) {
            SizedOutputBuffer signer = new SizedOutputBuffer(4);
            SeedHolder params = new SeedHolder(key);
            if (!((Object) params instanceof KeyUsage2)) {
                TlsProviders.ensureLoaded();
                signer.reset();
                signer.write(digest, 0, digest.length);
                return signer.computeMac(params);
            }
            ErrorReporter.illegalArgument("params should not be CryptoServicePurpose");
            return null;
        }
        ErrorReporter.illegalArgument("Failed requirement.");
        return null;
    }

    /**
     * Requires a CBOR byte string under key, with a length in the inclusive range from first to
     * last; a signature, for example, uses 64 to 64. A missing key or another value type fails.
     */
    public static byte[] getBytesField(LinkedHashMap map, String key, IntInterval size) {
        Object value = map.get(key);
        CborByteString byteString;
        if (value instanceof CborByteString) {
            byteString = (CborByteString) value;
        } else {
            byteString = null;
        }
        if (byteString == null) {
            SocialValidation.fail();
            throw null;
        }
        byte[] bytes = byteString.getBytes();
        int first = size.first;
        int last = size.last;
        int length = bytes.length;
        SocialValidation.requireValid(first <= length && length <= last);
        return bytes;
    }

    public static TextView createBodyTextSmall(Context context, String text, float textSize) {
        TextView view = new TextView(context);
        applyTextStyle(view, textSize, getDmSansTypeface(context, 400), getThemeColors(context).onSurfaceMuted);
        view.setText(text);
        setLineHeightFactor(view, 1.45F);
        return view;
    }

    /**
     * In defaults, bit 2 turns the grain off, 4 replaces the radius with 6, and 8 replaces the
     * elevation with 2 dp. The elevation is rounded to whole pixels, and the outline follows the
     * background so the shadow matches its shape.
     */
    public static void styleCard(ViewGroup group, float radius, float elevationDp, int defaults) {
        boolean grain = (defaults & 2) == 0;
        float resolvedRadius = (defaults & 4) != 0 ? 6.0F : radius;
        float resolvedElevation = (defaults & 8) != 0 ? 2.0F : elevationDp;
        Context context = group.getContext();
        group.setBackground(new GrainDrawable(resolvedRadius, context, grain));
        Context elevationContext = group.getContext();
        group.setElevation((int) (resolvedElevation * elevationContext.getResources().getDisplayMetrics().density + 0.5F));
        group.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
    }

    /**
     * Returns the text under key; a missing key, a non-text value or null text fails through
     * SocialValidation. The key comes first here, the reverse of getBytesField's argument order.
     */
    public static String getStringField(String key, LinkedHashMap map) {
        Object value = map.get(key);
        CborString text;
        if (value instanceof CborString) {
            text = (CborString) value;
        } else {
            text = null;
        }
        if (text != null) {
            String result = text.value;
            if (result != null) {
                return result;
            }
        }
        SocialValidation.fail();
        throw null;
    }

    /**
     * A valid table name is not blank, has at most 80 code points and contains no ISO control
     * character. Counting code points lets 80 emoji pass even though they take 160 chars, while a
     * name containing a newline or tab fails.
     */
    public static void checkNameValid(String name) {
        boolean blank = StringUtils.isBlank(name);
        boolean valid = false;
        if (!blank && name.codePointCount(0, name.length()) <= 80) {
            int i = 0;
            while (true) {
                if (i >= name.length()) {
                    valid = true;
                    break;
                }
                if (Character.isISOControl(name.charAt(i))) {
                    break;
                }
                i++;
            }
        }
        SocialValidation.requireValid(valid);
    }

    /**
     * Without titleItalic, only titleMain is shown. Otherwise the italic part goes on a new line
     * in the serif italic face at 1.07 times the size. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so
     * text inserted at either edge is not styled.
     */
    public static TextView createTitleText(Context context, String titleMain, String titleItalic, float textSize) {
        ThemeColors colors = getThemeColors(context);
        TextView view = new TextView(context);
        applyTextStyle(view, textSize, getFrauncesTypeface(context, 430), colors.onSurface);
        view.setFontVariationSettings("'opsz' 96, 'wght' 430");
        view.setLetterSpacing(-0.022F);
        setLineHeightFactor(view, 1.06F);
        view.setAccessibilityHeading(true);
        if (titleItalic == null) {
            view.setText(titleMain);
            return view;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(titleMain).append('\n');
        int start = text.length();
        text.append(titleItalic);
        text.setSpan(new TypefaceSpan(getSerifItalicTypeface(context)), start, text.length(), 33);
        text.setSpan(new RelativeSizeSpan(1.07F), start, text.length(), 33);
        view.setText(text);
        return view;
    }

    /**
     * Resolves the live relay option for callback and delivers it through an InviteActionLambda.
     * The vault and the relay catalog are each loaded by blocking on tasks submitted to the
     * application. checkReady runs after each wait and just before delivery, so a lock or store
     * change during a wait aborts as setup-changed. A RelaySetupChangedException, a null catalog,
     * a catalog for another relay, or a mismatched expected relay id abort the same way.
     */
    public static void loadAndNotify(DraraNexApplication application, String relayId, Challenge2 callback,
            RelayOption expected, LinkedHashSet setCache, Task task) {
        try {
            SecureVault vault = (SecureVault) application.submitTask(new MultiFunction2(14)).get();
            checkReady(task, vault, application, callback);
            RelayCatalog catalog;
            try {
                CatalogLoad mapper = new CatalogLoad(true);
                catalog = (RelayCatalog) application.submitTask(new SwitchTask2(application, mapper, 12)).get();
            } catch (ExecutionException e) {
                if (!(e.getCause() instanceof RelaySetupChangedException)) {
                    throw e;
                }
                ThrowHelpers.throwSetupChanged();
                return;
            }
            if (catalog != null) {
                InviteActionLambda action = new InviteActionLambda(application, vault, callback, setCache, task, 1);
                checkReady(task, vault, application, callback);
                if (catalog.relay.equals(callback)) {
                    if (expected != null && !Objects2.equalsSafe(expected.relayId, relayId)) {
                        ThrowHelpers.throwSetupChanged();
                        return;
                    }
                    // With a null relayId, or an id the catalog does not list, the method returns
                    // without delivering anything.
                    if (relayId != null) {
                        RelayOption liveEntry = catalog.findEntry(relayId);
                        if (liveEntry != null) {
                            // The live entry must be enabled and have key material. When expected
                            // was given, it must also be the catalog's equivalent of expected;
                            // otherwise the call aborts as setup-changed.
                            if (liveEntry.enabled && liveEntry.keyMaterial != null
                                    && (expected == null || Objects2.equalsSafe(catalog.findEquivalent(expected), liveEntry))) {
                                checkReady(task, vault, application, callback);
                                action.deliver(liveEntry);
                                return;
                            }
                            ThrowHelpers.throwSetupChanged();
                            return;
                        }
                    }
                    return;
                }
                ThrowHelpers.throwSetupChanged();
                return;
            }
            ThrowHelpers.throwSetupChanged();
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static TextView createTitleTextWithDefaults(Context context, String titleMain, String titleItalic, float textSize,
            int defaults) {
        // Bit 4 drops the italic line, and bit 8 replaces the size with 35 sp.
        return createTitleText(context, titleMain, (defaults & 4) != 0 ? null : titleItalic, (defaults & 8) != 0 ? 35.0F : textSize);
    }

    /**
     * Checks task first, then opens the default store. Only a READY store on an unlocked app is
     * bound to callback; anything else raises setup-changed.
     */
    public static final void checkReady(Task task, SecureVault vault, DraraNexApplication application, Challenge2 callback) {
        task.check();
        AccountSnapshot snapshot = vault.openDefaultStore(null);
        if (snapshot.status == KitState.READY && !AppLockGate.isLocked(application)) {
            callback.bind(snapshot);
            return;
        }
        ThrowHelpers.throwSetupChanged();
    }

    /**
     * Accepts depth 0 to 512, items 1 to 1,000,000 and bytes 1 to 67,108,864 (64 MiB), all
     * inclusive. Any value outside raises an INVALID_LIMIT coding error. A depth of 0 is allowed,
     * but zero items or zero bytes are not.
     */
    public static void validateLimits(CborOptions options) {
        int maxDepth = options.maxDepth;
        if (maxDepth >= 0 && maxDepth < 513) {
            int maxItems = options.maxItems;
            if (1 <= maxItems && maxItems < 1000001) {
                int maxBytes = options.maxBytes;
                if (1 <= maxBytes && maxBytes < 67108865) {
                    return;
                }
            }
        }
        ThrowHelpers.throwCharacterCoding(CborError.INVALID_LIMIT, "Invalid deterministic-CBOR limits", null);
    }

    /**
     * Builds and signs a new proposal shaped to pass parseProposal. The profile is /2 without a
     * relay recipient and /3 with one, so /1 is never produced. Members are capped at min(10, 12)
     * = 10. The body's SHA-256 hex digest goes into a TABLE_PROPOSAL authorization signed by
     * sender, with roster.peer as both sender and recipient. The final envelope must fit
     * getMaxSize(profile), 57344 bytes.
     */
    public static Controller buildProposal(RosterMessage roster, String name, String previousGroupHash, List members,
            byte[] routingHash, CerchiaLedger sender, Map extraAttributes, String outerSealRecipientHex) {
        checkNameValid(name);
        int routingLength = routingHash.length;
        SocialValidation.requireValid(1 <= routingLength && routingLength < 16385);
        String profile;
        if (outerSealRecipientHex == null) {
            profile = "DRARANEX-SOCIAL/2";
        } else {
            profile = "DRARANEX-SOCIAL/3";
        }
        ProtocolUtil.requireHexDigest(outerSealRecipientHex);
        SocialValidation.requireValid(profile.equals("DRARANEX-SOCIAL/3") == (outerSealRecipientHex != null));
        Map cleanAttributes = ProtocolCodec.sanitizeAttributes(members, extraAttributes);
        int maxMembers = Math.min(10, getSocialVersionCount(profile));
        int memberCount = members.size();
        SocialValidation.requireValid(2 <= memberCount && memberCount <= maxMembers
                && (!profile.equals("DRARANEX-SOCIAL/1") || cleanAttributes.isEmpty()));
        ValuePair profilePair = new ValuePair("profile", new CborString(profile));
        ValuePair namePair = new ValuePair("name", new CborString(name));
        ValuePair previousPair = new ValuePair("previous", new CborString(previousGroupHash));
        ArrayList memberMaps = new ArrayList<>(CollectionUtil.sizeOrDefault(members));
        Iterator iterator = members.iterator();
        while (iterator.hasNext()) {
            ValuePair[] memberPairs = new ValuePair[2];
            Entry entry = (Entry) iterator.next();
            memberPairs[0] = new ValuePair("descriptor", new CborByteString(IdentityRecoveryCodec.serializeAccountDescriptor(entry.descriptor)));
            memberPairs[1] = new ValuePair("certificate", new CborByteString(IdentityRecoveryCodec.serializeDeviceEpochCertificate(entry.certificate)));
            memberMaps.add(buildMap(memberPairs));
        }
        ValuePair[] head = new ValuePair[6];
        head[0] = profilePair;
        head[1] = namePair;
        head[2] = previousPair;
        head[3] = new ValuePair("members", new CborArray(memberMaps));
        head[4] = new ValuePair("roster", encodeFieldMap((Envelope) roster.entries));
        head[5] = new ValuePair("routing", new CborByteString(routingHash));
        // The body keys keep this order, followed by aliases and, for /3, relay. Since the profile
        // is never /1 here, aliases is present even when empty.
        ArrayList bodyPairs = ListUtils.mutableListOf(head);
        if (!profile.equals("DRARANEX-SOCIAL/1")) {
            ArrayList aliasEntries = new ArrayList<>(cleanAttributes.size());
            for (Map.Entry alias : (Set<Map.Entry>) cleanAttributes.entrySet()) {
                aliasEntries.add(new CborMapEntry(new CborString((String) alias.getKey()), new CborString((String) alias.getValue())));
            }
            bodyPairs.add(new ValuePair("aliases", new CborMap(aliasEntries)));
        }
        if (profile.equals("DRARANEX-SOCIAL/3")) {
            // The recipient hex is decoded two digits at a time into 32 bytes, so it must supply
            // at least 64 hex digits; "0a", for example, becomes byte 10.
            byte[] relay = new byte[32];
            for (int i = 0; i < 32; i++) {
                if (outerSealRecipientHex == null) {
                    ThrowHelpers.throwIllegalState("Required value was null.");
                    return null;
                }
                int start = i * 2;
                String hexPair = outerSealRecipientHex.substring(start, start + 2);
                RadixUtil.checkRadix(16);
                relay[i] = (byte) Integer.parseInt(hexPair, 16);
            }
            bodyPairs.add(new ValuePair("relay", new CborByteString(relay)));
        }
        ValuePair[] envelopePairs = new ValuePair[2];
        ValuePair[] authorizationFields = new ValuePair[6];
        ValuePair[] bodyArray = (ValuePair[]) bodyPairs.toArray(new ValuePair[0]);
        CborMap body = buildMap(Arrays.copyOf(bodyArray, bodyArray.length));
        CborOptions options = DEFAULT_OPTIONS;
        String digest = ByteArrays.hexEncode(SocialValidation.sha256(encodeCbor(body, options)), new ByteEncoder(9));
        authorizationFields[0] = new ValuePair("kind", "TABLE_PROPOSAL");
        authorizationFields[1] = new ValuePair("circle", (String) roster.circle);
        authorizationFields[2] = new ValuePair("roster", String.valueOf(roster.rosterId));
        String peer = (String) roster.peer;
        authorizationFields[3] = new ValuePair("sender", peer);
        authorizationFields[4] = new ValuePair("recipient", peer);
        authorizationFields[5] = new ValuePair("digest", digest);
        Envelope authorization = sender.signMessage(MapUtil.mapOf(authorizationFields));
        envelopePairs[0] = new ValuePair("body", body);
        envelopePairs[1] = new ValuePair("authorization", encodeFieldMap(authorization));
        byte[] wireEnvelope = encodeCbor(buildMap(envelopePairs), options);
        SocialValidation.requireValid(wireEnvelope.length <= getMaxSize(profile));
        // The Controller keeps the exact wire bytes, which encodeProposalBytes later embeds
        // unchanged.
        return new Controller(roster, name, previousGroupHash, members, routingHash, wireEnvelope, cleanAttributes, profile,
                outerSealRecipientHex);
    }

    /**
     * Returns true only when verifyTag reports a match for a 32-byte key and a 64-byte signature.
     * Wrong lengths return false before any work, and any exception during verification also
     * becomes false.
     */
    public static boolean verifySignature(byte[] keyBytes, byte[] message, byte[] signature) {
        if (keyBytes.length == 32 && signature.length == 64) {
            Object outcome;
            try {
                SizedOutputBuffer verifier = new SizedOutputBuffer(4);
                Ed25519PublicKey keyParams = new Ed25519PublicKey(keyBytes);
                if ((Object) keyParams instanceof KeyUsage2) {
                    throw new IllegalArgumentException("params should not be CryptoServicePurpose");
                }
                TlsProviders.ensureLoaded();
                verifier.reset();
                verifier.write(message, 0, message.length);
                outcome = verifier.verifyTag(keyParams, signature);
            } catch (Throwable e) {
                outcome = new Failure(e);
            }
            Boolean rejected = Boolean.FALSE;
            return (Boolean) (outcome instanceof Failure ? rejected : outcome);
        }
        return false;
    }

    public static CborValue decodeCbor(byte[] bytes) {
        int length = bytes.length;
        // Input must be 1 to 65536 bytes. After decoding, the value is re-encoded and compared
        // with the input, so two different encodings of one value cannot both pass.
        SocialValidation.requireValid(1 <= length && length <= 65536);
        CborOptions options = DEFAULT_OPTIONS;
        CborValue value = decodeCborLimited(bytes, options);
        // only the canonical encoding is accepted
        SocialValidation.requireValid(Arrays.equals(encodeCbor(value, options), bytes));
        return value;
    }

    /**
     * Decodes one root value under the given limits. Input longer than maxBytes is refused before
     * decoding with a LIMIT_EXCEEDED message naming both sizes, such as "CBOR input has 70000
     * bytes; limit is 65536". Bytes left after the root value give TRAILING_BYTES.
     */
    public static CborValue decodeCborLimited(byte[] bytes, CborOptions options) {
        validateLimits(options);
        int length = bytes.length;
        int maxBytes = options.maxBytes;
        if (length <= maxBytes) {
            CborDecoder decoder = new CborDecoder(bytes, options);
            CborValue value = decoder.decodeValue(0);
            if (decoder.position == bytes.length) {
                return value;
            }
            ThrowHelpers.throwCharacterCoding(CborError.TRAILING_BYTES, "Bytes remain after the root CBOR value", null);
            return null;
        }
        String message = "CBOR input has " + bytes.length + " bytes; limit is " + maxBytes;
        ThrowHelpers.throwCharacterCoding(CborError.LIMIT_EXCEEDED, message, null);
        return null;
    }

    /**
     * Parses a DER SEQUENCE of exactly two INTEGERs and range-checks r and s as encodeSignature
     * does. Re-encoding them must then reproduce the input exactly, so only the one DER form of a
     * given pair is accepted. Any other shape ends in "Malformed signature".
     */
    public static BigInteger[] decodeSignature(BigInteger curveOrder, byte[] signature) throws IOException {
        Asn1Sequence sequence = (Asn1Sequence) Asn1Object.fromBytes(signature);
        if (sequence.size() == 2) {
            BigInteger r = ((Asn1Ints) sequence.getObjectAt(0)).value;
            if (r.signum() < 0 || curveOrder != null && r.compareTo(curveOrder) >= 0) {
                ErrorReporter.illegalArgument("Value out of range");
                return null;
            }
            BigInteger s = ((Asn1Ints) sequence.getObjectAt(1)).value;
            if (s.signum() < 0 || curveOrder != null && s.compareTo(curveOrder) >= 0) {
                ErrorReporter.illegalArgument("Value out of range");
                return null;
            }
            if (Arrays.equals(encodeSignature(curveOrder, r, s), signature)) {
                return new BigInteger[]{r, s};
            }
        }
        ErrorReporter.illegalArgument("Malformed signature");
        return null;
    }

    /**
     * Adds 0.5 before truncating, which rounds positive values half up. 1 dp at density 2.625 is
     * 2.625 + 0.5 = 3.125, giving 3 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Returns its argument unchanged, as readByte does.
     */
    @Override
    public int writeByte(int num) {
        return num;
    }

    @Override
    public int readByte(int num) {
        return num;
    }

    /**
     * Returns a new WriteTask around observer on every call.
     */
    @Override
    public Object resolve(ValueObserver observer) {
        return new WriteTask(observer);
    }

    /**
     * Decodes keyHex two digits at a time into length / 2 bytes, so an odd final digit is not
     * read. It collects the signer keys from the description's approvals as Entry values and
     * passes them, with the roster, callback, cache and dispatch, to a SecureSessionBundle wrapped
     * in a LegacyTableBackend.
     */
    @Override
    public ResourceSource createSession(IdentityKeyPair clientIdentity, Controller remoteSessionDescription,
            ThrowHelpers callback, EncryptedStore clientSessionCache, DispatchTask3 dispatch) {
        String keyHex = remoteSessionDescription.keyHex;
        int size = keyHex.length() / 2;
        byte[] key = new byte[size];
        for (int i = 0; i < size; i++) {
            int start = i * 2;
            String hexPair = keyHex.substring(start, start + 2);
            RadixUtil.checkRadix(16);
            key[i] = (byte) Integer.parseInt(hexPair, 16);
        }
        Iterable approvals = remoteSessionDescription.approvals;
        ArrayList members = new ArrayList<>(CollectionUtil.sizeOrDefault(approvals));
        for (Entry entry : (Iterable<Entry>) approvals) {
            members.add(entry.certificate.signerKey.keys);
        }
        RosterMessage roster = remoteSessionDescription.roster;
        SecureSessionBundle bundle = new SecureSessionBundle(clientIdentity, members, roster, callback, clientSessionCache, key, dispatch);
        return new LegacyTableBackend(bundle);
    }

    /**
     * Reports closed on every call.
     */
    @Override
    public boolean isOpen() {
        return false;
    }

    /**
     * sequence and version are ignored. The payload is copied into a new array after 5 leading
     * bytes that stay zero, and the record length is len + 5. For len 10 the array is 15 bytes,
     * with the payload at indexes 5 to 14.
     */
    @Override
    public SealedRecord sendRequest(long sequence, short contentType, SuiteNames version, byte[] data, int off, int len) {
        // five bytes of header room ahead of the payload
        int total = 5 + len;
        byte[] buf = new byte[total];
        System.arraycopy(data, off, buf, 5, len);
        return new SealedRecord(buf, total, contentType);
    }

    /**
     * Throws CodedException2 with code 80 on every call, as flush does.
     */
    @Override
    public void reset() throws CodedException2 {
        throw new CodedException2((short) 80, null, null);
    }

    /**
     * Passes buf, off and len to TlsPacket as given; sequence and version are not used.
     */
    @Override
    public TlsPacket receiveResponse(long sequence, short contentType, SuiteNames version, byte[] buf, int off, int len) {
        return new TlsPacket(off, len, contentType, buf);
    }

    @Override
    public void flush() throws CodedException2 {
        throw new CodedException2((short) 80, null, null);
    }

    /**
     * A SizedMessage counts as its size plus 9, capped at Integer.MAX_VALUE: size 2147483640 gives
     * 2147483649, which is capped to 2147483647. Any other message counts as 9.
     */
    @Override
    public int indexOf(Object message) {
        if (message instanceof SizedMessage) {
            return (int) Math.min(2147483647L, ((SizedMessage) message).size + 9L);
        }
        return 9;
    }

    /**
     * Drains the queue of the channel held by ref.
     */
    @Override
    public void onResult(StreamRef ref) {
        ref.channel.drainQueue();
    }

    /**
     * Throws thrown as given. T is erased, so the cast is unchecked and checked exceptions leave
     * without wrapping. It never returns normally; callers write throw rethrowUnchecked(...) so
     * the compiler treats that path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
