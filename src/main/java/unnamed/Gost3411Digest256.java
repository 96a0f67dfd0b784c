package unnamed;

public final class Gost3411Digest256 extends GostDigest2012Base {
    public static final byte[] IV = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    public Gost3411Digest256(byte[] digest) {
        super(digest);
    }

    @Override // unnamed.LinkedNode
    public final LinkedNode copy() {
        GostDigest2012Base copy = new Gost3411Digest256(IV);
        copy.restore(this);
        return copy;
    }

    @Override // unnamed.GostDigest2012Base
    public final int doFinal(int outOff, byte[] out) {
        byte[] bArr = new byte[64];
        int i = 64 - this.relay;
        for (int i10 = 0; i10 != 64 - i; i10++) {
            this.mode[i10] = 0;
        }
        byte[] bArr2 = this.mode;
        bArr2[63 - i] = 1;
        int i11 = this.relay;
        if (i11 != 64) {
            System.arraycopy(this.leasePolicy, i11, bArr2, 64 - i, i);
        }
        byte[] bArr3 = this.dialog;
        byte[] bArr4 = this.lockedViews;
        compress(bArr3, bArr4, bArr2);
        GostDigest2012Base.addCounter(i * 8, bArr4);
        byte[] bArr5 = this.clock;
        GostDigest2012Base.addToSum(bArr5, bArr2);
        byte[] bArr6 = GostDigest2012Base.ObserveException;
        compress(bArr3, bArr6, bArr4);
        compress(bArr3, bArr6, bArr5);
        int length = bArr3.length;
        for (int i12 = 0; i12 < length; i12++) {
            this.payloadKind[(length - 1) - i12] = bArr3[i12];
        }
        System.arraycopy(this.payloadKind, 0, bArr, 0, 64);
        reset();
        System.arraycopy(bArr, 32, out, outOff, 32);
        return 32;
    }

    @Override // unnamed.GostDigest2012Base
    public final int getDigestSize() {
        return 32;
    }

    @Override // unnamed.GostDigest2012Base
    public final String getAlgorithmName() {
        return "GOST3411-2012-256";
    }
}
