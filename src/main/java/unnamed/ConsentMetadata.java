/*
 * Reads and validates the consent fields of a decoded record map. getConsentGeneration and
 * getBlockReason pull typed values out with defaults, and getBlockReason falls back to a legacy
 * boolean "blocked" flag. isConsentValid accepts a map with neither consent key. Once either key
 * is present, both keys must be well-formed and the "blocked" flag must agree with the reason.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class ConsentMetadata {
    /**
     * Having either of these keys switches isConsentValid from accepting outright to strict
     * checking.
     */
    public static final Set consentKeys = ByteArrays.setOf(new String[]{"consentGeneration", "blockReason"});
    public static final Set blockReasons = ByteArrays.setOf(new String[]{"NONE", "USER", "SECURITY", "REPLACED", "LEGACY_UNKNOWN"});

    /**
     * Returns 0 when the key is absent or holds anything but an integer.
     */
    public static final long getConsentGeneration(Map consent) {
        Object value = consent.get("consentGeneration");
        CborInteger generation = value instanceof CborInteger ? (CborInteger) value : null;
        if (generation != null) {
            return generation.value;
        }
        return 0L;
    }

    public static final String getBlockReason(Map consent) {
        Object value = consent.get("blockReason");
        StringValue2 reason = value instanceof StringValue2 ? (StringValue2) value : null;
        if (reason != null) {
            String string = reason.value;
            if (string != null) {
                return string;
            }
        }
        // Legacy path: a true "blocked" flag gives LEGACY_UNKNOWN, and a false or missing one
        // gives NONE.
        Object legacy = consent.get("blocked");
        CborBoolean blocked = legacy instanceof CborBoolean ? (CborBoolean) legacy : null;
        if (blocked != null && blocked.value) {
            return "LEGACY_UNKNOWN";
        }
        return "NONE";
    }

    public static final boolean isConsentValid(LinkedHashMap consent) {
        Set keys = consent.keySet();
        Set expected = consentKeys;
        // Example: a map holding only consentGeneration intersects to one key, which is not equal
        // to expected, so the method returns false.
        Set present = ListUtil.intersect(keys, expected);
        if (!present.isEmpty()) {
            // Once any consent key is present, both must be present and well-formed.
            if (present.equals(expected) && consent.get("consentGeneration") instanceof CborInteger
                    && consent.get("blockReason") instanceof StringValue2) {
                long generation = getConsentGeneration(consent);
                String reason = getBlockReason(consent);
                // Upper bound is 2^53.
                if (0L <= generation && generation < 9007199254740992L && blockReasons.contains(reason)) {
                    Object value = consent.get("blocked");
                    CborBoolean blocked = value instanceof CborBoolean ? (CborBoolean) value : null;
                    // The reason "USER" needs blocked true and "NONE" needs blocked false; a
                    // missing or non-boolean flag fails.
                    if (blocked != null && blocked.value == !reason.equals("NONE")) {
                        return true;
                    }
                }
            }
            return false;
        }
        // A map holding neither consent key passes without checking any other field.
        return true;
    }
}
