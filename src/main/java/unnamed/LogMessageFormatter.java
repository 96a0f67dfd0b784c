package unnamed;

/**
 * Fills "{}" anchors of a log message with its arguments. The result pairs the message with the
 * throwable to log: a trailing Throwable argument that no anchor takes. A "\{}" anchor is kept as
 * text.
 */
public final class LogMessageFormatter {
    private LogMessageFormatter() {
    }

    public static ValuePair formatSingle(Object arg, String format) {
        return arrayFormat(format, new Object[]{arg});
    }

    public static ValuePair format(String format, Object arg1, Object arg2) {
        return arrayFormat(format, new Object[]{arg1, arg2});
    }

    public static ValuePair arrayFormat(String format, Object[] args) {
        if (args == null || args.length == 0) {
            return new ValuePair(format, null);
        }
        Throwable throwable = args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
        if (format == null) {
            return new ValuePair(null, throwable);
        }
        StringBuilder sb = new StringBuilder(format.length() + 50);
        int start = 0;
        int used = 0;
        while (used < args.length) {
            int anchor = format.indexOf("{}", start);
            if (anchor < 0) {
                break;
            }
            if (anchor > 0 && format.charAt(anchor - 1) == '\\') {
                sb.append(format, start, anchor - 1).append("{}");
                start = anchor + 2;
                continue;
            }
            sb.append(format, start, anchor);
            appendValue(sb, args[used++]);
            start = anchor + 2;
        }
        sb.append(format, start, format.length());
        // A trailing throwable taken by an anchor is not also logged as the cause.
        return new ValuePair(sb.toString(), used < args.length ? throwable : null);
    }

    private static void appendValue(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value.getClass().isArray()) {
            if (value instanceof Object[]) {
                sb.append(java.util.Arrays.deepToString((Object[]) value));
            } else if (value instanceof byte[]) {
                sb.append(java.util.Arrays.toString((byte[]) value));
            } else if (value instanceof int[]) {
                sb.append(java.util.Arrays.toString((int[]) value));
            } else if (value instanceof long[]) {
                sb.append(java.util.Arrays.toString((long[]) value));
            } else {
                sb.append(value);
            }
        } else {
            try {
                sb.append(value);
            } catch (Throwable t) {
                sb.append("[FAILED toString()]");
            }
        }
    }
}
