/*
 * Holds a media source with a private copy of its bytes; toString reports only the media kind and
 * the byte count, never the byte contents.
 */
package unnamed;

import java.util.Arrays;

public final class MediaPayload {
    public final ImageSource2 media;
    public final byte[] bytes;

    public MediaPayload(ImageSource2 media, byte[] bytes) {
        this.media = media;
        // Defensive copy of the caller's array.
        this.bytes = Arrays.copyOf(bytes, bytes.length);
    }

    @Override
    public final String toString() {
        DocumentType kind = this.media.kind;
        int length = this.bytes.length;
        return "PrivateContent(media=" + kind + ", bytes=" + length + ")";
    }
}
