package unnamed;

import org.bouncycastle.crypto.agreement.DHStandardGroups;

/**
 * The standard Diffie-Hellman groups that TLS accepts: the RFC 7919 ffdhe groups (ALT, named
 * groups 256 to 260), the RFC 3526 MODP groups and the RFC 5996 legacy groups.
 */
public final class DhGroups {
    public static final DhGroup GROUP_ALT_224 = DhGroup.of(DHStandardGroups.rfc7919_ffdhe2048);
    public static final DhGroup GROUP_ALT_256 = DhGroup.of(DHStandardGroups.rfc7919_ffdhe3072);
    public static final DhGroup GROUP_ALT_304 = DhGroup.of(DHStandardGroups.rfc7919_ffdhe4096);
    public static final DhGroup GROUP_ALT_352 = DhGroup.of(DHStandardGroups.rfc7919_ffdhe6144);
    public static final DhGroup GROUP_ALT_400 = DhGroup.of(DHStandardGroups.rfc7919_ffdhe8192);
    public static final DhGroup GROUP_200 = DhGroup.of(DHStandardGroups.rfc3526_1536);
    public static final DhGroup GROUP_224 = DhGroup.of(DHStandardGroups.rfc3526_2048);
    public static final DhGroup GROUP_256 = DhGroup.of(DHStandardGroups.rfc3526_3072);
    public static final DhGroup GROUP_304 = DhGroup.of(DHStandardGroups.rfc3526_4096);
    public static final DhGroup GROUP_352 = DhGroup.of(DHStandardGroups.rfc3526_6144);
    public static final DhGroup GROUP_400 = DhGroup.of(DHStandardGroups.rfc3526_8192);
    public static final DhGroup GROUP_LEGACY_1 = DhGroup.of(DHStandardGroups.rfc5996_768);
    public static final DhGroup GROUP_LEGACY_2 = DhGroup.of(DHStandardGroups.rfc5996_1024);

    private DhGroups() {
    }
}
