package unnamed;

/**
 * The HTTP/2 pseudo-header names. A reserved key (one starting with ':') is a pseudo-header and
 * goes ahead of every regular header.
 */
public enum TextUtils2 {
    METHOD(":method"),
    SCHEME(":scheme"),
    AUTHORITY(":authority"),
    PATH(":path"),
    STATUS(":status"),
    PROTOCOL(":protocol");

    public final String name;

    TextUtils2(String name) {
        this.name = name;
    }

    public static boolean isReservedKey(CharSequence key) {
        return key != null && key.length() > 0 && key.charAt(0) == ':';
    }
}
