/*
 * Immutable holder for a status code, a body byte array and a parser budget high-water value, with
 * value-based equality over all three.
 */
package unnamed;

import java.util.Arrays;

public final class HttpResponse {
    public final int status;

    public final byte[] body;
    public final int parserBudgetHighWater;

    /**
     * The caller's array is stored as passed, so changing it later changes this response's
     * equality, hash and printed body.
     */
    public HttpResponse(byte[] body, int status, int parserBudgetHighWater) {
        this.status = status;
        this.body = body;
        this.parserBudgetHighWater = parserBudgetHighWater;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpResponse)) {
            return false;
        }
        HttpResponse httpResponse = (HttpResponse) obj;
        // Bodies are compared by content through Arrays.equals, not by array identity.
        if (this.status != httpResponse.status || !Arrays.equals(this.body, httpResponse.body) || this.parserBudgetHighWater != httpResponse.parserBudgetHighWater) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The status is folded into the body hash with factor 31, and the high-water value is
        // added at the end.
        return Integer.hashCode(this.parserBudgetHighWater) + HashUtil.hashBytes(this.body, Integer.hashCode(this.status) * 31, 31);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GateBV2HttpResponse(status=");
        sb.append(this.status);
        sb.append(", body=");
        // Arrays.toString prints the bytes as a list of signed numbers.
        sb.append(Arrays.toString(this.body));
        sb.append(", parserBudgetHighWater=");
        sb.append(this.parserBudgetHighWater);
        sb.append(")");
        return sb.toString();
    }
}
