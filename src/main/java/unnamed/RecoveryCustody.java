/*
 * Owns one resource in one of two modes chosen by the constructor: kind 0 holds a sealed payload,
 * and kind 1 holds a buffer handle that useHandle creates or replaces to match the requested
 * offset and length. close releases what the current mode holds and marks the object closed. Once
 * closed, useHandle calls the illegal-state helper instead of running the action.
 */
package unnamed;

public final class RecoveryCustody
implements AutoCloseable {
    public boolean closed;
    public Object resource;
    public final int kind;

    public RecoveryCustody(SealedPayload sealedPayload) {
        this.kind = 0;
        this.resource = sealedPayload;
    }

    @Override
    public final void close() {
        switch (this.kind) {
            case 0: {
                // The closed flag makes repeated close calls close the payload only once.
                if (this.closed) return;
                this.closed = true;
                ((SealedPayload)this.resource).close();
                return;
            }
        }
        // Kind 1 path: releases the current handle if there is one and drops the reference, so a
        // second close finds null and releases nothing.
        BufferHandle bufferHandle = (BufferHandle)this.resource;
        if (bufferHandle != null) {
            bufferHandle.release();
        }
        this.resource = null;
        this.closed = true;
    }

    public Object useHandle(int offset, int length, Action2 action) {
        if (!this.closed) {
            BufferHandle bufferHandle = (BufferHandle)this.resource;
            // A stored handle is reused only when both offset and length match; otherwise the old
            // one is released and replaced, e.g. a stored (0, 16) handle and a request for (0, 32)
            // yields a new handle.
            if (bufferHandle == null || bufferHandle.offset != offset || bufferHandle.length != length) {
                if (bufferHandle != null) {
                    bufferHandle.release();
                }
                this.resource = null;
                bufferHandle = new BufferHandle(offset, length);
                this.resource = bufferHandle;
            }
            try {
                Object object = action.apply(bufferHandle);
                return object;
            }
            finally {
                // Runs whether the action returns or throws.
                bufferHandle.release();
            }
        }
        ThrowHelpers.throwIllegalState("Check failed.");
        return null;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0: {
                // The payload mode never prints its contents.
                return "MeetingRecoveryCustody(REDACTED)";
            }
        }
        return super.toString();
    }

    public RecoveryCustody() {
        this.kind = 1;
    }
}
