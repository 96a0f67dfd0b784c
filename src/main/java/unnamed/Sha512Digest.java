/*
 * SHA-512 digest built on DigestBase2, which holds the eight 64-bit chaining words h0 to h7.
 * finish pads the message, writes the 64-byte result and resets, so one instance can hash one
 * message after another. next and setNext copy state between instances, so a partial hash can be
 * forked or restored.
 */
package unnamed;

public final class Sha512Digest extends DigestBase2 {

    public Sha512Digest() {
        super();
        Errors.openSession(this);
        Providers.install();
        reset();
    }

    /**
     * Copies the running state and, unlike the default constructor, does not reset it.
     */
    public Sha512Digest(Sha512Digest sha512Digest) {
        super(sha512Digest);
        Errors.openSession(this);
        Providers.install();
    }

    @Override
    public final LinkedNode next() {
        return new Sha512Digest(this);
    }

    @Override
    public final int finish(int i, byte[] bArr) {
        padMessage();
        ProtocolCodecs.writeLong(this.h0, i, bArr);
        ProtocolCodecs.writeLong(this.h1, i + 8, bArr);
        ProtocolCodecs.writeLong(this.h2, i + 16, bArr);
        ProtocolCodecs.writeLong(this.h3, i + 24, bArr);
        ProtocolCodecs.writeLong(this.h4, i + 32, bArr);
        ProtocolCodecs.writeLong(this.h5, i + 40, bArr);
        ProtocolCodecs.writeLong(this.h6, i + 48, bArr);
        ProtocolCodecs.writeLong(this.h7, i + 56, bArr);
        reset();
        return 64;
    }

    @Override
    public final String algorithmName() {
        return "SHA-512";
    }

    @Override
    public final void setNext(LinkedNode fv) {
        // Only a Sha512Digest can be passed; anything else fails the cast.
        copyFrom((Sha512Digest) fv);
    }

    @Override
    public final int digestSize() {
        return 64;
    }

    @Override
    public final void reset() {
        super.reset();
        // Sets the eight chaining words to their fixed starting values after the base class resets
        // its own state.
        this.h0 = 7640891576956012808L;
        this.h1 = -4942790177534073029L;
        this.h2 = 4354685564936845355L;
        this.h3 = -6534734903238641935L;
        this.h4 = 5840696475078001361L;
        this.h5 = -7276294671716946913L;
        this.h6 = 2270897969802886507L;
        this.h7 = 6620516959819538809L;
    }
}
