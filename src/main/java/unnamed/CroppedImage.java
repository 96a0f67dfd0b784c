/*
 * Holds a luminance plane stored row by row, with stride bytes per row, and exposes the top-left
 * block that is left bytes wide and top rows tall. The constructor rejects a block larger than the
 * data. croppedData and getRow copy that block out, and toString draws it as text with one
 * character per byte.
 */
package unnamed;

public final class CroppedImage {
    public final byte[] data;
    public final int dataHeight;
    public final int left;
    public final int stride;
    public final int top;

    public CroppedImage(byte[] data, int stride, int dataHeight, int left, int top) {
        this.left = left;
        this.top = top;
        // Here left and top act as the block's width and height, so each may equal stride or
        // dataHeight but must not exceed it.
        if (left > stride || top > dataHeight) {
            ErrorReporter.illegalArgument("Crop rectangle does not fit within image data.");
            throw null;
        }
        this.data = data;
        this.stride = stride;
        this.dataHeight = dataHeight;
    }

    public final byte[] croppedData() {
        byte[] data = this.data;
        int left = this.left;
        int top = this.top;
        int stride = this.stride;
        // A block that covers the whole data returns the backing array itself, not a copy.
        if (left == stride && top == this.dataHeight) {
            return data;
        }
        int size = left * top;
        byte[] cropped = new byte[size];
        // When the width equals stride the wanted rows sit back to back, so a single copy of
        // left*top bytes is enough.
        if (left == stride) {
            System.arraycopy(data, 0, cropped, 0, size);
            return cropped;
        }
        int inputOffset = 0;
        // Otherwise each row is copied on its own; with stride 10, left 4 and top 3, four bytes
        // are taken from each of offsets 0, 10 and 20 into a 12-byte array.
        for (int row = 0; row < top; row++) {
            System.arraycopy(data, inputOffset, cropped, row * left, left);
            inputOffset += this.stride;
        }
        return cropped;
    }

    public final byte[] getRow(int row, byte[] buffer) {
        if (row < 0 || row >= this.top) {
            ErrorReporter.illegalArgument(ResourceUtils.concatWithInt(row, "Requested row is outside the image: "));
            return null;
        }
        int left = this.left;
        // The caller's buffer is reused when it holds at least left bytes, and only its first left
        // bytes are overwritten.
        if (buffer == null || buffer.length < left) {
            buffer = new byte[left];
        }
        System.arraycopy(this.data, this.stride * row, buffer, 0, left);
        return buffer;
    }

    @Override
    public final String toString() {
        int left = this.left;
        int top = this.top;
        byte[] data = new byte[left];
        StringBuilder sb = new StringBuilder(top * (left + 1));
        for (int row = 0; row < top; row++) {
            data = getRow(row, data);
            for (int column = 0; column < left; column++) {
                // Masking with 255 turns the signed byte into 0 to 255. Values 0-63 draw '#',
                // 64-127 '+', 128-191 '.' and 192 and up a space, so darker pixels get denser
                // marks.
                int luminance = data[column] & 255;
                sb.append(luminance < 64 ? '#' : luminance < 128 ? '+' : luminance < 192 ? '.' : ' ');
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
