package unnamed;

/**
 * Buffer over a byte array whose accessors all add epochMark to the caller's index. With epochMark
 * 16, getIntBE(4) reads array bytes 20 to 23.
 */
public final class ByteArrayBuffer extends ArrayByteBuffer {
    public static final ActionRunner RUNNER = new ActionRunner(
            new zk0(13)
    );

    @Override
    public final short getShortBE(final int index) {
        byte[] array = (byte[]) this.memory;
        return ByteArrayAccess.readShortBE(this.epochMark + index, array);
    }

    @Override
    public final short getShortLE(final int index) {
        byte[] array = (byte[]) this.memory;
        return ByteArrayAccess.readShortLE(this.epochMark + index, array);
    }

    @Override
    public final int getIntBE(final int index) {
        byte[] array = (byte[]) this.memory;
        return ByteArrayAccess.readIntBE(this.epochMark + index, array);
    }

    @Override
    public final void putByte(final int index, final int value) {
        byte[] array = (byte[]) this.memory;
        byte byteValue = (byte) value;
        int offset = this.epochMark;
        boolean enabled = ByteArrayAccess.ENABLED;
        Logger2 logger = ByteArrayConstants.LOGGER;
        ByteArrayConfig.setByte(array, offset + index, byteValue);
    }

    @Override
    public final void putInt(final int index, final int value) {
        ByteArrayAccess.writeInt((byte[]) this.memory, this.epochMark + index, value);
    }

    @Override
    public final void putLong(final int index, final long value) {
        ByteArrayAccess.writeLong(value, this.epochMark + index, (byte[]) this.memory);
    }

    @Override
    public final void putMedium(final int index, final int value) {
        ByteArrayAccess.writeMedium((byte[]) this.memory, this.epochMark + index, value);
    }

    @Override
    public final void putShort(final int index, final int value) {
        ByteArrayAccess.writeShort((byte[]) this.memory, this.epochMark + index, value);
    }

    /**
     * Views are NativeOrderBuffer when ByteArrayConfig.NATIVE_ORDER is set, otherwise eu1.
     */
    @Override
    public final eu1 newView() {
        Logger2 logger = ByteArrayConstants.LOGGER;
        if (ByteArrayConfig.NATIVE_ORDER) {
            return new NativeOrderBuffer(this, 1);
        }
        return new eu1(this);
    }

    /**
     * From platform version 7 the range is checked before the array is zeroed, so a bad range
     * fails with nothing written. Older platforms use the parent implementation.
     */
    @Override
    public final AbstractByteBuf fillZeros(final int index, final int length) {
        Logger2 logger = ByteArrayConstants.LOGGER;
        if (ByteArrayConfig.PLATFORM_VERSION >= 7) {
            checkRange(index, length);
            ByteArrayAccess.zero((byte[]) this.memory, this.epochMark + index, length);
            return this;
        }
        super.fillZeros(index, length);
        return this;
    }

    /**
     * Appends 255 zero bytes at the write position lockedViews after ensuring room for them. The
     * position then advances, so 10 becomes 265.
     */
    @Override
    public final AbstractByteBuf writeZeros() {
        Logger2 logger = ByteArrayConstants.LOGGER;
        if (ByteArrayConfig.PLATFORM_VERSION >= 7) {
            ensureWritable(255);
            int position = this.lockedViews;
            ByteArrayAccess.zero((byte[]) this.memory, this.epochMark + position, 255);
            this.lockedViews = position + 255;
            return this;
        }
        super.writeZeros();
        return this;
    }

    public ByteArrayBuffer(ValueObserver observer) {
        super(observer);
    }

    @Override
    public final byte getByte(final int index) {
        byte[] array = (byte[]) this.memory;
        int offset = this.epochMark;
        boolean enabled = ByteArrayAccess.ENABLED;
        return ByteArrayConstants.readByte(offset + index, array);
    }

    @Override
    public final int getIntLE(final int index) {
        byte[] array = (byte[]) this.memory;
        return ByteArrayAccess.readIntLE(this.epochMark + index, array);
    }

    @Override
    public final int getIntNative(final int index) {
        byte[] array = (byte[]) this.memory;
        return ByteArrayAccess.readIntNative(this.epochMark + index, array);
    }

    @Override
    public final long getLongNative(final int index) {
        byte[] array = (byte[]) this.memory;
        return ByteArrayAccess.readLongNative(this.epochMark + index, array);
    }

    @Override
    public final long getLongLE(final int index) {
        byte[] array = (byte[]) this.memory;
        return ByteArrayAccess.readLongLE(this.epochMark + index, array);
    }
}
