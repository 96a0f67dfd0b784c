/*
 * Validates stored object payloads in three layers. isMimeAllowed checks the media type against
 * the variant and object kind. checkPayloadShape checks sizes and page metadata, and verifyPayload
 * then inspects the bytes themselves. Each failure goes through reject, which throws
 * RejectedOperationException with INVALID, so the throw null after it is never reached.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public abstract class PayloadValidator {
    public static final String EMPTY = Curve25519Field.digestOf(new byte[0]);

    /**
     * "none" is accepted for variant ordinals 1 and 2. Ordinal 1 accepts text/plain for kind 0 and
     * image/jpeg for kinds 1 and 3. Ordinal 2 accepts image/jpeg for kind 1 and x-dp/pages for
     * kind 3.
     */
    public static boolean isMimeAllowed(ObjectKind objectKind, ImageDetail variant, String mime) {
        boolean equals;
        int ordinal = variant.ordinal();
        // Variant ordinal 0 allows no media type, not even "none".
        if (ordinal != 0) {
            if (ordinal == 1) {
                if (mime.equals("none")) {
                    return true;
                }
                int kindOrdinal = objectKind.ordinal();
                if (kindOrdinal == 0) {
                    return mime.equals("text/plain");
                }
                if (kindOrdinal != 1) {
                    if (kindOrdinal == 2) {
                        return false;
                    }
                    if (kindOrdinal != 3) {
                        ThrowHelpers.throwNoWhenBranchMatched();
                        return false;
                    }
                    equals = mime.equals("image/jpeg");
                } else if (mime.equals("image/jpeg")) {
                    return true;
                } else {
                    return false;
                }
            } else if (ordinal == 2) {
                if (mime.equals("none")) {
                    return true;
                }
                int kindOrdinal = objectKind.ordinal();
                if (kindOrdinal == 0) {
                    equals = false;
                } else if (kindOrdinal != 1) {
                    if (kindOrdinal != 2) {
                        if (kindOrdinal != 3) {
                            ThrowHelpers.throwNoWhenBranchMatched();
                            return false;
                        } else if (mime.equals("x-dp/pages")) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    equals = mime.equals("image/jpeg");
                }
            } else {
                ThrowHelpers.throwNoWhenBranchMatched();
                return false;
            }
        } else {
            return false;
        }
        if (equals) {
            return true;
        }
        return false;
    }

    public static void verifyPayload(ObjectDescription objectDescription, ImageDetail variant, String mime, byte[] payload, List pageSizes, int pageCount) {
        checkPayloadShape(objectDescription, variant, mime, payload.length, pageSizes, pageCount);
        if (!mime.equals("none")) {
            if (mime.equals("text/plain")) {
                // Text payloads must hash to the digest recorded in the object description.
                if (!Curve25519Field.digestOf(payload).equals(objectDescription.digest)) {
                    reject();
                    throw null;
                }
            } else if (mime.equals("image/jpeg")) {
                // JPEG start-of-image and end-of-image markers
                if (payload.length < 5 || payload[0] != -1 || payload[1] != -40 || payload[2] != -1 || payload[payload.length - 2] != -1 || payload[payload.length - 1] != -39) {
                    reject();
                    throw null;
                }
            } else if (mime.equals("x-dp/pages")) {
                AtomicLong atomicLong = PngCodec.inflateCount;
                // Page payloads are checked by assembling them with the declared page sizes and
                // count.
                PngCodec.assemble(payload, pageSizes, pageCount);
            } else {
                reject();
                throw null;
            }
        }
    }

    public static void reject() {
        throw new RejectedOperationException(ErrorCode3.INVALID);
    }

    public static void checkPayloadShape(ObjectDescription objectDescription, ImageDetail variant, String mime, int size, List pageSizes, int pageCount) {
        if (!isMimeAllowed(objectDescription.media, variant, mime)) {
            reject();
            throw null;
        }
        // THUMB payloads may be up to 16384 bytes and others up to 65536; negative sizes are
        // rejected.
        if (size < 0 || size > (variant == ImageDetail.THUMB ? 16384 : 65536)) {
            reject();
            throw null;
        } else if (!mime.equals("x-dp/pages") && (!pageSizes.isEmpty() || pageCount != 0)) {
            reject();
            throw null;
        } else if (mime.equals("none")) {
            if (size != 0) {
                reject();
                throw null;
            }
        } else if (mime.equals("text/plain")) {
            // Text must be 1 to 4096 bytes and match the size recorded in the description.
            if (1 > size || size >= 4097 || size != objectDescription.size) {
                reject();
                throw null;
            }
        } else if (mime.equals("image/jpeg")) {
            if (size < 5) {
                reject();
                throw null;
            }
        } else if (!mime.equals("x-dp/pages")) {
            reject();
            throw null;
        } else if (1 > pageCount || pageCount >= 1000) {
            reject();
            throw null;
        } else {
            int pageListSize = pageSizes.size();
            // Between 1 and 4 page sizes may be listed, and never more than the declared count.
            if (1 > pageListSize || pageListSize >= 5 || pageSizes.size() > pageCount) {
                reject();
                throw null;
            }
            if (!pageSizes.isEmpty()) {
                Iterator it = pageSizes.iterator();
                while (it.hasNext()) {
                    int intValue = ((Number) it.next()).intValue();
                    if (1 > intValue || intValue >= 131073) {
                        reject();
                        throw null;
                    }
                }
            }
            // Each listed size must be 1 to 131072, and the first page may be at most 65536.
            if (((Number) pageSizes.get(0)).intValue() > 65536) {
                reject();
                throw null;
            }
            Iterator sumIterator = pageSizes.iterator();
            // The sizes are summed as a long and must equal the payload size. For example, sizes
            // 40000 and 20000 with a size of 60000 pass, while a size of 60001 is rejected.
            long total = 0;
            while (sumIterator.hasNext()) {
                total += (long) ((Number) sumIterator.next()).intValue();
            }
            if (total != size) {
                reject();
                throw null;
            }
        }
    }
}
