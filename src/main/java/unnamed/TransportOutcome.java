/*
 * Finished future whose kind selects failure or success: kind 0 treats payload as the failure
 * cause, any other kind as the resulting InetSocketAddress.
 */
package unnamed;

import java.io.Serializable;
import java.net.InetSocketAddress;

public final class TransportOutcome extends SucceededFuture {
    public final int kind;
    public final Serializable payload;

    public TransportOutcome(ExecutorHandle executor, Serializable payload, int kind) {
        super(executor);
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public Throwable cause() {
        switch (this.kind) {
            case 0:
                // Kind 0 requires an Exception payload; any other payload makes this cast throw
                // ClassCastException.
                return (Exception) this.payload;
            default:
                return null;
        }
    }

    @Override
    public boolean isSuccess() {
        switch (this.kind) {
            case 0:
                return false;
            default:
                return true;
        }
    }

    @Override
    public Object getNow() {
        switch (this.kind) {
            case 0:
                return null;
            default:
                // For success kinds the payload must be an InetSocketAddress, or this cast throws.
                return (InetSocketAddress) this.payload;
        }
    }
}
