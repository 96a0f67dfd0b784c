package unnamed;

/**
 * The text of a byte array with one char per byte (0 to 255), as the ASN.1 string types read
 * their contents.
 */
public final class Latin1Text {
    private Latin1Text() {
    }

    public static String a(byte[] bytes) {
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            chars[i] = (char) (bytes[i] & 0xff);
        }
        return new String(chars);
    }
}
