package unnamed;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Validated, bounded, in-memory copy of note content.
 */
public final class NoteContent implements AutoCloseable {

    public boolean closed;
    public final String noteId;
    public final String contentHash;
    public final String title;
    public final String kind;
    public final long version;
    public final byte[] data;
    public final int size;
    public final String checksum;

    public NoteContent(
        String noteId,
        String contentHash,
        String title,
        String kind,
        byte[] data,
        long version,
        boolean validated) {
        this.noteId = noteId;
        this.contentHash = contentHash;
        this.title = title;
        this.kind = kind;
        this.version = version;
        this.data = Arrays.copyOf(data, data.length);
        this.size = this.data.length;
        this.checksum = ByteArrays.joinToString(Clamp.digest(this.data), new ByteHexFormatter(28));
        boolean publicValidation = !validated;
        try {
            if (publicValidation) {
                // The id must be a canonical, non-nil UUID; any parse failure counts as invalid.
                boolean validId;
                try {
                    validId = UUID.fromString(noteId).toString().equals(noteId)
                        && !noteId.equals("00000000-0000-0000-0000-000000000000");
                } catch (Throwable failure) {
                    validId = false;
                }
                Clamp.require(validId);
                Clamp.require(contentHash.length() == 64 && contentHash.matches("[0-9a-f]{64}") && version == 1L);
                boolean titleValid = false;
                if (!StringUtils.isBlank(title)
                    && title.codePointCount(0, title.length()) <= 80) {
                    titleValid = true;
                    for (int i = 0; i < title.length(); i++) {
                        if (Character.isISOControl(title.charAt(i))) {
                            titleValid = false;
                            break;
                        }
                    }
                }
                Clamp.require(titleValid);
                Clamp.require(data.length >= 1
                    && data.length <= 262144
                    && ByteArrays.toSet(new String[] {"TEXT", "PHOTO", "PDF", "PAGES"}).contains(kind));
                TextCharsets.UTF_8.newEncoder().onMalformedInput(CodingErrorAction.REPORT).encode(CharBuffer.wrap(title));
                switch (kind) {
                    case "TEXT" -> {
                        Clamp.require(data.length <= 4000);
                        String text = TextCharsets.UTF_8
                            .newDecoder()
                            .onMalformedInput(CodingErrorAction.REPORT)
                            .decode(ByteBuffer.wrap(data))
                            .toString();
                        Clamp.require(!StringUtils.isBlank(text) && text.indexOf('\u0000') < 0);
                    }
                    case "PHOTO" -> {
                        Clamp.require(data.length >= 4
                            && (data[0] & 255) == 255
                            && (data[1] & 255) == 216
                            && (data[data.length - 2] & 255) == 255
                            && (data[data.length - 1] & 255) == 217);
                    }
                    case "PDF" -> {
                        int end = data.length;
                        // Trailing whitespace after the end marker is allowed.
                        while (end > 0 && ByteArrays.toSet(new Integer[] {9, 10, 12, 13, 32}).contains(data[end - 1] & 255)) end--;
                        Clamp.require(end >= 10
                            && Arrays.equals(ByteArrays.copyRange(data, 0, 5), "%PDF-".getBytes(TextCharsets.UTF_8))
                            && Arrays.equals(ByteArrays.copyRange(data, end - 5, end), "%%EOF".getBytes(TextCharsets.UTF_8)));
                    }
                    case "PAGES" -> {
                        Clamp.require(data.length <= 65560);
                        BitReader parsed = PngCodec.parseSafe(false, data);
                        Clamp.require(((List) parsed.data).size() <= 4 && parsed.bitIndex <= 65536);
                        PngCodec.parseSafe(true, data);
                    }
                    default -> {
                    }
                }
            }
        } catch (Exception failure) {
            ByteArrays.wipe(this.data);
            if (failure instanceof RejectedOperationException error) throw error;
            ThrowHelpers.throwWrapped(ErrorCode3.INVALID);
            throw null;
        }
    }
    public NoteContent(
        String noteId, String contentHash, String title, String kind, byte[] data, long version) {
        this(
            Objects.requireNonNull(noteId),
            Objects.requireNonNull(contentHash),
            Objects.requireNonNull(title),
            Objects.requireNonNull(kind),
            data,
            version,
            false);
    }
    public synchronized byte[] getBytes() {
        if (closed) {
            ThrowHelpers.throwWrapped(ErrorCode3.CLOSED);
            throw null;
        }
        return Arrays.copyOf(data, data.length);
    }
    @Override
        public synchronized void close() {
        closed = true;
        ByteArrays.wipe(data);
    }
    public synchronized NoteContent duplicate() {
        if (closed) {
            ThrowHelpers.throwWrapped(ErrorCode3.CLOSED);
            throw null;
        }
        return new NoteContent(noteId, contentHash, title, kind, data, version, true);
    }
    public NoteContent copy() {
        return duplicate();
    }
    @Override
        public String toString() {
        return "NoteContent(REDACTED)";
    }
}
