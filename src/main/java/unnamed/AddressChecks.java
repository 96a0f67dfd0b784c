package unnamed;

/**
 * Syntax checks of IP address literals in relay endpoints.
 */
public final class AddressChecks {
    private AddressChecks() {
    }

    /** Whether text[start, end) is a dotted-quad IPv4 literal with octets 0..255. */
    public static boolean isIpv4(int start, int end, String text) {
        int parts = 0;
        int index = start;
        while (index <= end) {
            int partStart = index;
            int value = 0;
            while (index < end && Character.isDigit(text.charAt(index)) && index - partStart < 3) {
                value = value * 10 + (text.charAt(index) - '0');
                index++;
            }
            if (index == partStart || value > 255) {
                return false;
            }
            parts++;
            if (index == end) {
                return parts == 4;
            }
            if (text.charAt(index) != '.' || parts == 4) {
                return false;
            }
            index++;
        }
        return false;
    }

    /** Whether the text is an IPv6 literal (hex groups, at most one "::", optional IPv4 tail). */
    public static boolean isIpv6(String text) {
        int doubleColon = text.indexOf("::");
        if (doubleColon >= 0 && text.indexOf("::", doubleColon + 1) >= 0) {
            return false;
        }
        String body = text;
        int groups = 0;
        int lastColon = body.lastIndexOf(':');
        if (lastColon >= 0 && body.indexOf('.', lastColon) >= 0) {
            if (!isIpv4(lastColon + 1, body.length(), body)) {
                return false;
            }
            groups += 2;
            body = body.substring(0, lastColon + 1) + (body.endsWith("::") ? "" : "0");
            groups -= 1;
        }
        String[] pieces = body.split(":", -1);
        int offset = 0;
        for (int i = 0; i < pieces.length; i++) {
            String piece = pieces[i];
            int pieceStart = offset;
            offset += piece.length() + 1;
            if (piece.isEmpty()) {
                // Only the ends of "::" may be empty.
                boolean edge = doubleColon >= 0 && pieceStart >= doubleColon && pieceStart <= doubleColon + 2;
                if (!edge) {
                    return false;
                }
                continue;
            }
            if (piece.length() > 4) {
                return false;
            }
            for (int c = 0; c < piece.length(); c++) {
                if (Character.digit(piece.charAt(c), 16) < 0) {
                    return false;
                }
            }
            groups++;
        }
        return doubleColon >= 0 ? groups < 8 : groups == 8;
    }
}
