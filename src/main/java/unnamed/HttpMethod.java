/*
 * Wraps a method name in an AsciiString and gives it value semantics. Equality, hashing, ordering
 * and toString all go through the name's String form, so two separately created instances with the
 * same text are equal. GET and POST are kept as shared constants.
 */
package unnamed;

public final class HttpMethod implements Comparable {
    public static final HttpMethod GET;
    public static final HttpMethod POST;
    public final AsciiString name;

    static {
        AsciiString.b("OPTIONS");
        GET = new HttpMethod(AsciiString.b("GET"));
        AsciiString.b("HEAD");
        POST = new HttpMethod(AsciiString.b("POST"));
        AsciiString.b("PUT");
        AsciiString.b("PATCH");
        AsciiString.b("DELETE");
        AsciiString.b("TRACE");
        AsciiString.b("CONNECT");
        AsciiString.b("QUERY");
    }

    public HttpMethod(AsciiString asciiString) {
        this.name = asciiString;
    }

    @Override
    public final int compareTo(Object other) {
        // The cast throws ClassCastException for any other argument type. Otherwise names are
        // ordered with String.compareTo, so GET sorts before POST.
        HttpMethod httpMethod = (HttpMethod) other;
        if (httpMethod == this) {
            return 0;
        }
        return this.name.toString().compareTo(httpMethod.name.toString());
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpMethod)) {
            return false;
        }
        HttpMethod httpMethod = (HttpMethod) obj;
        return this.name.toString().equals(httpMethod.name.toString());
    }

    @Override
    public final int hashCode() {
        return this.name.toString().hashCode();
    }

    @Override
    public final String toString() {
        return this.name.toString();
    }
}
