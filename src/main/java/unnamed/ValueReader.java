package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A strict reader of one JSON value from text, for the editorial bundle: objects become
 * LinkedHashMap (a repeated key is refused), arrays ArrayList, integers Long, other numbers Double,
 * plus String, Boolean and null. Nesting deeper than 32 levels is refused. position is where
 * reading stopped; skipTrailing moves it past trailing whitespace.
 */
public final class ValueReader {
    private static final int MAX_DEPTH = 32;

    public final String text;
    public int position;

    public ValueReader(String text) {
        this.text = text;
    }

    public final Serializable readValue(int depth) {
        if (depth > MAX_DEPTH) {
            throw new IllegalArgumentException("EDITORIAL_DEPTH");
        }
        skipTrailing();
        if (position >= text.length()) {
            throw new IllegalArgumentException("EDITORIAL_JSON");
        }
        char c = text.charAt(position);
        switch (c) {
            case '{':
                return readObject(depth);
            case '[':
                return readArray(depth);
            case '"':
                return readString();
            case 't':
                expect("true");
                return Boolean.TRUE;
            case 'f':
                expect("false");
                return Boolean.FALSE;
            case 'n':
                expect("null");
                return null;
            default:
                if (c == '-' || (c >= '0' && c <= '9')) {
                    return readNumber();
                }
                throw new IllegalArgumentException("EDITORIAL_JSON");
        }
    }

    /** Skips spaces, tabs and line breaks. */
    public final void skipTrailing() {
        while (position < text.length()) {
            char c = text.charAt(position);
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
                return;
            }
            position++;
        }
    }

    private LinkedHashMap readObject(int depth) {
        LinkedHashMap map = new LinkedHashMap();
        position++;
        skipTrailing();
        if (peek() == '}') {
            position++;
            return map;
        }
        while (true) {
            skipTrailing();
            if (peek() != '"') {
                throw new IllegalArgumentException("EDITORIAL_JSON");
            }
            String key = readString();
            skipTrailing();
            take(':');
            Serializable value = readValue(depth + 1);
            if (map.containsKey(key)) {
                throw new IllegalArgumentException("EDITORIAL_JSON");
            }
            map.put(key, value);
            skipTrailing();
            if (peek() == ',') {
                position++;
                continue;
            }
            take('}');
            return map;
        }
    }

    private ArrayList readArray(int depth) {
        ArrayList list = new ArrayList();
        position++;
        skipTrailing();
        if (peek() == ']') {
            position++;
            return list;
        }
        while (true) {
            list.add(readValue(depth + 1));
            skipTrailing();
            if (peek() == ',') {
                position++;
                continue;
            }
            take(']');
            return list;
        }
    }

    private String readString() {
        take('"');
        StringBuilder out = new StringBuilder();
        while (true) {
            if (position >= text.length()) {
                throw new IllegalArgumentException("EDITORIAL_JSON");
            }
            char c = text.charAt(position++);
            if (c == '"') {
                return out.toString();
            }
            if (c < 0x20) {
                throw new IllegalArgumentException("EDITORIAL_JSON");
            }
            if (c != '\\') {
                out.append(c);
                continue;
            }
            if (position >= text.length()) {
                throw new IllegalArgumentException("EDITORIAL_JSON");
            }
            char e = text.charAt(position++);
            switch (e) {
                case '"': out.append('"'); break;
                case '\\': out.append('\\'); break;
                case '/': out.append('/'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'u':
                    if (position + 4 > text.length()) {
                        throw new IllegalArgumentException("EDITORIAL_JSON");
                    }
                    try {
                        out.append((char) Integer.parseInt(text.substring(position, position + 4), 16));
                    } catch (NumberFormatException ex) {
                        throw new IllegalArgumentException("EDITORIAL_JSON");
                    }
                    position += 4;
                    break;
                default:
                    throw new IllegalArgumentException("EDITORIAL_JSON");
            }
        }
    }

    private Serializable readNumber() {
        int start = position;
        if (peek() == '-') {
            position++;
        }
        boolean fraction = false;
        while (position < text.length()) {
            char c = text.charAt(position);
            if (c >= '0' && c <= '9') {
                position++;
            } else if (c == '.' || c == 'e' || c == 'E' || c == '+' || c == '-') {
                fraction = true;
                position++;
            } else {
                break;
            }
        }
        String number = text.substring(start, position);
        try {
            return fraction ? (Serializable) Double.valueOf(number) : (Serializable) Long.valueOf(number);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("EDITORIAL_JSON");
        }
    }

    private void expect(String word) {
        if (!text.startsWith(word, position)) {
            throw new IllegalArgumentException("EDITORIAL_JSON");
        }
        position += word.length();
    }

    private char peek() {
        return position < text.length() ? text.charAt(position) : '\0';
    }

    private void take(char c) {
        if (peek() != c) {
            throw new IllegalArgumentException("EDITORIAL_JSON");
        }
        position++;
    }
}
