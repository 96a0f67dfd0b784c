package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ReadOnlyBufferException;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;

/**
 * Wraps a buffer so that each method here either forwards a read to the delegate or throws
 * ReadOnlyBufferException; nothing writes through.
 */
public final class ReadOnlyByteBuf extends WrappingBuffer {
    public final fc delegate;

    public ReadOnlyByteBuf(fc buffer) {
        super(buffer.k0());
        // Existing wrappers are unwrapped so reads go to the underlying buffer.
        if (!(buffer instanceof ReadOnlyByteBuf) && !(buffer instanceof ForwardingByteBuf)) {
            this.delegate = buffer;
        } else {
            this.delegate = buffer.d1();
        }
        // Both values come from the buffer as passed, not from the unwrapped delegate.
        S0(buffer.J0(), buffer.t1());
    }

    @Override
    public final short A1(int index) {
        // A1, B1, C1, v1, w1, x1, y1 and z1 make the same delegate calls as T, U, Y, G, M, P, Q
        // and R.
        return delegate.T(index);
    }

    @Override
    public final int B(int i) {
        return 1;
    }

    @Override
    public final short B1(int index) {
        return delegate.U(index);
    }

    @Override
    public final int C1(int index) {
        return delegate.Y(index);
    }

    @Override
    public final void D1(int index, int value) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final fc E(int i) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final void E1(int index, int value) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final int F(int index, int length, ByteVisitor visitor) {
        return delegate.F(index, length, visitor);
    }

    @Override
    public final void F1(int index, long value) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final byte G(int index) {
        return delegate.G(index);
    }

    @Override
    public final void G1(int index, int value) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final int H(int index, GatheringByteChannel channel, int length) throws IOException {
        return delegate.H(index, channel, length);
    }

    @Override
    public final void H1(int index, int value) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final fc J(int index, int dstIndex, int length, byte[] dst) {
        delegate.J(index, dstIndex, length, dst);
        // Returns this view rather than the delegate, so chained calls stay read-only.
        return this;
    }

    @Override
    public final fc K(int index, fc dst, int dstIndex, int length) {
        delegate.K(index, dst, dstIndex, length);
        return this;
    }

    @Override
    public final int M(int index) {
        return delegate.M(index);
    }

    @Override
    public final fc O0(int index, int value) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final int P(int index) {
        return delegate.P(index);
    }

    @Override
    public final int P0(int index, ScatteringByteChannel channel, int length) {
        // Filling the buffer from a channel is a write, so it is refused too.
        throw new ReadOnlyBufferException();
    }

    @Override
    public final long Q(int index) {
        return delegate.Q(index);
    }

    @Override
    public final fc Q0(int index, int srcIndex, int length, byte[] src) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final long R(int index) {
        return delegate.R(index);
    }

    @Override
    public final fc R0(int index, fc src, int srcIndex, int length) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final short T(int index) {
        return delegate.T(index);
    }

    @Override
    public final fc T0(int index, int value) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final short U(int index) {
        return delegate.U(index);
    }

    @Override
    public final fc U0(int index, long value) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final fc V0(int index, int value) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final fc W0(int index, int value) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final int Y(int index) {
        return delegate.Y(index);
    }

    @Override
    public final boolean a0() {
        return false;
    }

    @Override
    public final fc a1(int index, int length) {
        // Slices are wrapped again, so views derived from this one stay read-only.
        return new ReadOnlyByteBuf(delegate.a1(index, length));
    }

    @Override
    public final byte[] b() {
        // No byte array is handed out, not even for reading.
        throw new ReadOnlyBufferException();
    }

    @Override
    public final boolean b0() {
        return delegate.b0();
    }

    @Override
    public final fc d1() {
        return delegate;
    }

    @Override
    public final boolean g0() {
        return delegate.g0();
    }

    @Override
    public final int h() {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final boolean h0() {
        return true;
    }

    @Override
    public final fc i() {
        return this;
    }

    @Override
    public final boolean j0(int i) {
        return false;
    }

    @Override
    public final int l() {
        return delegate.l();
    }

    @Override
    public final long n0() {
        return delegate.n0();
    }

    @Override
    public final ByteBuffer p0(int index, int length) {
        // NIO views are converted with asReadOnlyBuffer, so writes through them throw
        // ReadOnlyBufferException.
        return delegate.p0(index, length).asReadOnlyBuffer();
    }

    @Override
    public final int q0() {
        return delegate.q0();
    }

    @Override
    public final fc r(int i) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final BufferAllocator s() {
        return delegate.s();
    }

    @Override
    public final ByteBuffer[] s0(int index, int length) {
        ByteBuffer[] buffers = delegate.s0(index, length);
        for (int i = 0; i < buffers.length; i++) {
            ByteBuffer byteBuffer = buffers[i];
            // Buffers that are already read-only are kept; the array from the delegate is changed
            // in place and returned.
            if (!byteBuffer.isReadOnly()) {
                buffers[i] = byteBuffer.asReadOnlyBuffer();
            }
        }
        return buffers;
    }

    @Override
    public final ByteOrder u0() {
        return delegate.u0();
    }

    @Override
    public final byte v1(int index) {
        return delegate.G(index);
    }

    @Override
    public final int w1(int index) {
        return delegate.M(index);
    }

    @Override
    public final fc x() {
        // The constructor unwraps this, so the new view sits directly on the same delegate instead
        // of nesting.
        return new ReadOnlyByteBuf(this);
    }

    @Override
    public final int x1(int index) {
        return delegate.P(index);
    }

    @Override
    public final long y1(int index) {
        return delegate.Q(index);
    }

    @Override
    public final long z1(int index) {
        return delegate.R(index);
    }
}
