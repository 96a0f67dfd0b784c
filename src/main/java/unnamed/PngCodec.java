/*
 * Validates, decodes and builds 2-bit greyscale or palette PNG images, checks JPEG files, and
 * packs several images into a container made of a tag, a small header and a table of sizes.
 * parseFrame walks one image's chunks or markers and records its format, size and compressed-data
 * ranges. inflateData then decompresses those ranges and checks each row, and decode and encode
 * convert between that row layout and one byte per pixel. parseImage, buildImage, assemble,
 * encodeFrames and extractFrames apply matching limits to the container. Errors surface as
 * RejectedOperationException with ErrorCode3.INVALID.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class PngCodec {
    /**
     * Incremented atomically once per inflateData call, so calls from several threads are all
     * counted.
     */
    public static final AtomicLong inflateCount = new AtomicLong();

    /**
     * Bytes that open every container; parseImage compares them one by one and encodeFrames copies
     * them in.
     */
    public static final byte[] headerTag = {68, 80, 80, 71};
    /**
     * Prefix that selects the PNG branch in parseFrame and is written first by encode.
     */
    public static final byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};
    /**
     * Palette chunk contents that parseFrame requires byte for byte for LIGHT_PNG and that encode
     * writes; its 12 bytes are four 3-byte entries.
     */
    public static final byte[] lightPalette = {0, 0, 0, 96, 96, 96, -32, -32, -32, -1, -1, -1};
    /**
     * Byte that decode emits for each 2-bit value 0..3 of a GREY_PNG image; lightLevels is used
     * instead for LIGHT_PNG.
     */
    public static final int[] greyLevels = {0, 85, 170, 255};
    public static final int[] lightLevels = {0, 96, 224, 255};
    /**
     * Marker values accepted between a JPEG's first and last markers; parseFrame checks the
     * frame-header and scan markers further and skips the rest by their length.
     */
    public static final Set<Integer> validMarkers = new LinkedHashSet<>(Arrays.asList(new Integer[]{
            224,
            219,
            196,
            221,
            192,
            193,
            194,
            218
    }));

    /**
     * Writes one PNG chunk: length, type, data and CRC.
     */
    public static void writeChunk(SizedOutputBuffer out, int type, byte[] data) throws IOException {
        // The CRC is fed from offset 4 of the header, so it covers the type and the data but not
        // the length, which is what parseFrame checks.
        byte[] header = new byte[8];
        writeInt32(header, 0, data.length);
        writeInt32(header, 4, type);
        CRC32 crc = new CRC32();
        crc.update(header, 4, 4);
        crc.update(data);
        byte[] trailer = new byte[4];
        // getValue holds an unsigned 32-bit value in a long; the cast keeps its low 32 bits for
        // writing.
        writeInt32(trailer, 0, (int) crc.getValue());
        out.write(header);
        out.write(data);
        out.write(trailer);
    }

    /**
     * Input: a single 2-bit PNG image.
     * Output: data decompressed to a byte per pixel, along with dimensions.
     */
    public static ByteQueue decode(byte[] input) {
        try {
            int length = input.length;
            // Inputs larger than 131072 bytes are rejected, the same per-frame limit the container
            // applies.
            if (1 > length || length >= 131073) {
                throwInvalid();
                throw null;
            }
            FrameInfo frame = parseFrame(input, 0, input.length);
            int height = frame.height;
            ImageFormat format = frame.format;
            int width = frame.width;
            // JPEG frames pass parseFrame but carry no 2-bit rows to unpack.
            if (format == ImageFormat.JPEG) {
                throwInvalid();
                throw null;
            }
            // keep=true leaves the inflated rows in the buffer for unpacking; the finally block
            // below zeroes them afterwards.
            byte[] buffer = inflateData(input, frame, true);
            try {
                int[] levels = format == ImageFormat.GREY_PNG ? greyLevels : lightLevels;
                // Four pixels fit in each byte, so width 5 gives rowLen 2; each row also has a
                // leading filter byte.
                int rowLen = (width + 3) / 4;
                byte[] result = new byte[width * height];

                for (int y = 0; y < height; ++y) {
                    // The +1 skips the row's filter byte: with rowLen 2, row 1's pixels start at
                    // index 4.
                    int pos = (rowLen + 1) * y + 1;

                    for (int x = 0; x < width; ++x) {
                        // Pixel x lies in byte x>>2, top pair first: x=0 is shifted by 6 and x=3
                        // by 0. The & 3 keeps only the two bits after the shift, so the byte's
                        // sign extension never reaches them.
                        int level = buffer[(x >> 2) + pos] >>> 6 - (x & 3) * 2 & 3;
                        result[y * width + x] = (byte) levels[level];
                    }
                }

                return new ByteQueue(result, width, height);
            } finally {
                Arrays.fill(buffer, 0, buffer.length, (byte) 0);
            }
        } catch (RejectedOperationException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throwInvalid();
            throw null;
        }
    }

    /**
     * Inflates the ranges in image.metadata as one zlib stream into H rows of rowLen+1 bytes. The
     * output must fill those rows exactly, and each row must have a zero filter byte and clear
     * padding bits. With keep false the buffer is zeroed before return, so the caller gets only
     * the checks.
     */
    public static byte[] inflateData(byte[] src, FrameInfo image, boolean keep) {
        inflateCount.incrementAndGet();
        int width = image.width;
        int rowLen = (width + 3) / 4;
        int H = image.height;
        int W = rowLen + 1;
        int exp = H * W;
        // One spare byte lets the inflater write past exp so that the tot > exp check can see it;
        // width 5 and height 2 give exp 6 and size 7.
        int size = exp + 1;
        byte[] buf = new byte[size];
        Inflater inf = new Inflater();
        int j = 0;
        int tot = 0;

        try {
            try {
                int[] segs = image.metadata;
                // metadata alternates offset and length, so each pass takes one pair.
                while (j < segs.length) {
                    int off = segs[j];
                    int bytes = segs[j + 1];
                    j += 2;
                    // Empty ranges are skipped before the finished check, so they may follow the
                    // stream's end.
                    if (bytes == 0) {
                        continue;
                    }

                    // A non-empty range after the stream has ended is extra data.
                    if (inf.finished()) {
                        throwInvalid();
                        throw null;
                    }

                    inf.setInput(src, off, bytes);

                    while (!inf.finished() && !inf.needsInput()) {
                        int l = inf.inflate(buf, tot, size - tot);
                        tot += l;
                        if (tot > exp) {
                            throwInvalid();
                            throw null;
                        }

                        // No output while the inflater neither wants input nor has finished, for
                        // example when it needs a preset dictionary, would loop forever, so it is
                        // rejected.
                        if (l == 0 && !inf.finished() && !inf.needsInput()) {
                            throwInvalid();
                            throw null;
                        }
                    }

                    // Bytes left in a range after the stream ends are trailing data.
                    if (inf.finished() && inf.getRemaining() != 0) {
                        throwInvalid();
                        throw null;
                    }
                }

                // The stream must end having produced exactly H*W bytes, which also rejects short
                // output.
                if (!inf.finished() || tot != exp) {
                    throwInvalid();
                    throw null;
                }

                // Every row must use filter type 0 and leave its padding bits clear.
                int mod = (rowLen * 4 - width) * 2;
                int deadBits = (1 << mod) - 1;

                for (int y = 0; y < H; ++y) {
                    int rowStart = y * W;
                    if (buf[rowStart] != 0) {
                        throwInvalid();
                        throw null;
                    }

                    // The row's last data byte is at rowStart + rowLen, because the data starts
                    // one byte after the filter byte.
                    if (mod > 0 && (buf[rowStart + rowLen] & deadBits) != 0) {
                        throwInvalid();
                        throw null;
                    }
                }
            } catch (DataFormatException ex) {
                throwInvalid();
                throw null;
            }
        } catch (Throwable ex) {
            // On any failure, the Inflater's native resources are released and partial output is
            // zeroed before the exception continues; the end() call below covers success.
            inf.end();
            Arrays.fill(buf, 0, size, (byte) 0);
            throw ex;
        }

        inf.end();
        if (!keep) {
            Arrays.fill(buf, 0, size, (byte) 0);
        }

        return buf;
    }

    /**
     * Declares no checked exceptions, so RejectedOperationException is unchecked; callers add
     * throw null only so that the compiler sees the path end.
     */
    public static void throwInvalid() {
        throw new RejectedOperationException(ErrorCode3.INVALID);
    }

    /**
     * Big-endian: 0x01020304 is stored as 1, 2, 3, 4 from offset.
     */
    public static void writeInt32(byte[] buf, int offset, int value) {
        buf[offset] = (byte) (value >>> 24);
        buf[offset + 1] = (byte) (value >>> 16);
        buf[offset + 2] = (byte) (value >>> 8);
        buf[offset + 3] = (byte) value;
    }

    // Parses a container blob; any unexpected failure becomes an invalid-data error.
    // Returns the list of frames if successful.
    public static BitReader parseSafe(boolean strict, byte[] bytes) {
        try {
            return parseImage(strict, bytes);
        } catch (RejectedOperationException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throwInvalid();
            throw null;
        }
    }

    /**
     * Reads the layout: tag at 0-3, byte 4 equal to 1, a 16-bit sequence at 5-6, a frame count at
     * 7, one 32-bit size per frame from offset 8, then the frames back to back. The 12-byte
     * minimum is the header plus one size entry.
     */
    public static BitReader parseImage(boolean strict, byte[] bytes) {
        if (bytes.length < 12 || bytes.length > 262144) {
            throwInvalid();
            throw null;
        }

        for (int i = 0; i < headerTag.length; ++i) {
            if (bytes[i] != headerTag[i]) {
                throwInvalid();
                throw null;
            }
        }

        if ((bytes[4] & 255) != 1) {
            throwInvalid();
            throw null;
        }

        int sequence = readUInt16(5, bytes);
        int frames = bytes[7] & 255;
        // sequence must be 1..999 and the count 1..12, with the count no larger than the sequence.
        if (!(1 <= sequence && sequence < 1000) || !(1 <= frames && frames < 13) || frames > sequence) {
            throwInvalid();
            throw null;
        }

        // Two frames give start 16: 8 header bytes plus 4 per size entry.
        int start = frames * 4 + 8;
        if (bytes.length < start) {
            throwInvalid();
            throw null;
        }

        long remaining = (long) start;
        int[] sizes = new int[frames];

        for (int i = 0; i < frames; ++i) {
            long size = readUInt32(i * 4 + 8, bytes);
            // Each frame is 1..131072 bytes, and the first is at most 65536.
            if (1L > size || size >= 131073L || i == 0 && size > 65536L) {
                throwInvalid();
                throw null;
            }
            remaining += size;
            sizes[i] = (int) size;
        }

        // The sizes must cover every byte: with start 16 and sizes 100 and 200, the blob must be
        // exactly 316 bytes long.
        if (remaining != (long) bytes.length) {
            throwInvalid();
            throw null;
        }

        // The strict flag decides whether each PNG frame is also decompressed.
        return buildImage(bytes, start, sizes, sequence, strict);
    }

    // Checks a single image completely, including its compressed data, and returns its metadata.
    // Output metadata for PNG images is an int array of (offset, size) pairs.
    public static FrameInfo readInfo(byte[] bytes) {
        try {
            if (!(1 <= bytes.length && bytes.length < 131073)) {
                throwInvalid();
                throw null;
            }

            FrameInfo img = parseFrame(bytes, 0, bytes.length);
            if (img.format != ImageFormat.JPEG) {
                // With keep false the rows are checked and then zeroed; only the parse result is
                // returned.
                inflateData(bytes, img, false);
            }

            return img;
        } catch (RejectedOperationException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throwInvalid();
            throw null;
        }
    }

    /**
     * Parses and checks one or more contiguous images in the given blob, returns their metadata.
     */
    public static BitReader buildImage(byte[] bytes, int offset, int[] sizes, int sequence, boolean strict) {
        // Frames are parsed in order from offset, each beginning where the previous one ended.
        // strict also inflates each PNG frame, while JPEG frames get only the marker walk.
        int offs = offset;
        ArrayList<FrameInfo> frames = new ArrayList<>(sizes.length);

        for (int s : sizes) {
            FrameInfo frame = parseFrame(bytes, offs, s);
            offs += s;
            frames.add(frame);
        }

        if (strict) {
            int count = frames.size();
            for (int i = 0; i < count; ++i) {
                FrameInfo frame = frames.get(i);
                if (frame.format != ImageFormat.JPEG) {
                    inflateData(bytes, frame, false);
                }
            }
        }

        return new BitReader(sequence, frames);
    }

    // Assembles contiguous images of the given sizes into a frame list and checks them fully.
    public static BitReader assemble(byte[] data, List sizes, final int version) {
        try {
            // Requires version 1..999, one to four sizes, no more sizes than the version, and at
            // most 65536 data bytes. Entries that are not Numbers fail the cast below and are
            // reported as invalid.
            if (!(1 <= version && version < 1000) || !(1 <= sizes.size() && sizes.size() < 5) || sizes.size() > version || data.length > 65536) {
                throwInvalid();
                throw null;
            }

            long tot = 0L;
            int index = 0;

            for (Object item : sizes) {
                int x = ((Number) item).intValue();
                if (!(1 <= x && x < 131073 && (index != 0 || x <= 65536))) {
                    throwInvalid();
                    throw null;
                }

                tot += (long) x;
                ++index;
            }

            // The sizes must add up to data.length exactly.
            if (tot != (long) data.length) {
                throwInvalid();
                throw null;
            }

            return buildImage(data, 0, toIntArray(sizes), version, true);
        } catch (RejectedOperationException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throwInvalid();
            throw null;
        }
    }

    /**
     * Parses bytes[start, start+len) as PNG when it begins with pngSignature, and otherwise as
     * JPEG. Returns format, dimensions and span, plus the PNG compressed-data ranges as
     * offset/length pairs; JPEG gets an empty array.
     */
    public static FrameInfo parseFrame(byte[] bytes, int start, int len) {
        // Input shorter than the signature cannot match it and goes to the JPEG path.
        boolean signatureMatches = len >= pngSignature.length;
        for (int i = 0; signatureMatches && i < pngSignature.length; ++i) {
            if (bytes[start + i] != pngSignature[i]) {
                signatureMatches = false;
            }
        }

        if (signatureMatches) {
            int end = start + len;
            int offs = start + pngSignature.length;
            ArrayList<Integer> idatRanges = new ArrayList<>();
            CRC32 crc = new CRC32();
            ImageFormat image = ImageFormat.GREY_PNG;
            int H = 0;
            int W = 0;
            // step is the state: 0 expects the header chunk, 1 the palette, 2 the first data
            // chunk, 3 more data or the end chunk, and 4 means finished.
            int step = 0;

            // Chunks must come in order: IHDR, PLTE (palette images only), IDAT..., IEND.
            while (offs < end) {
                int chunkStart = offs;
                int available = end - chunkStart;
                // Bytes after the end chunk are rejected, as is a remainder too short for length,
                // type and CRC.
                if (step == 4 || available < 12) {
                    throwInvalid();
                    throw null;
                }

                long payload = readUInt32(chunkStart, bytes);
                // The payload plus its 8-byte prefix and 4-byte CRC must fit in what remains; a
                // zero-length chunk takes 12 bytes.
                if (payload > (long) available - 12L) {
                    throwInvalid();
                    throw null;
                }

                int payloadLen = (int) payload;
                int dataStart = chunkStart + 8;
                crc.reset();
                // The CRC spans payloadLen + 4 bytes from the type field, so it covers the type
                // and the data.
                crc.update(bytes, chunkStart + 4, payloadLen + 4);
                long cksum = crc.getValue();
                int dataEnd = dataStart + payloadLen;
                if (cksum != readUInt32(dataEnd, bytes)) {
                    throwInvalid();
                    throw null;
                }

                int type = (int) readUInt32(chunkStart + 4, bytes);
                if (step == 0) {
                    // The first chunk must be the 13-byte header.
                    if (type != 1229472850 || payloadLen != 13) {
                        throwInvalid();
                        throw null;
                    }

                    long width = readUInt32(dataStart, bytes);
                    // chunkStart + 12 equals dataStart + 4, so the height follows the width.
                    long height = readUInt32(chunkStart + 12, bytes);
                    if (1L > width || width >= 1281L || 1L > height || height >= 1281L) {
                        throwInvalid();
                        throw null;
                    }

                    // Only bit depth 2 is accepted, and the three bytes after the colour type must
                    // be zero.
                    if ((bytes[chunkStart + 16] & 255) != 2
                            || (bytes[chunkStart + 18] & 255) != 0
                            || (bytes[chunkStart + 19] & 255) != 0
                            || (bytes[chunkStart + 20] & 255) != 0) {
                        throwInvalid();
                        throw null;
                    }

                    // Colour type 0 gives GREY_PNG; 3 gives LIGHT_PNG, which then needs the
                    // palette chunk.
                    int colorType = bytes[chunkStart + 17] & 255;
                    if (colorType != 0) {
                        if (colorType != 3) {
                            throwInvalid();
                            throw null;
                        }

                        image = ImageFormat.LIGHT_PNG;
                    } else {
                        image = ImageFormat.GREY_PNG;
                    }

                    W = (int) width;
                    H = (int) height;
                    step = image == ImageFormat.LIGHT_PNG ? 1 : 2;
                } else if (step == 1) {
                    // The palette must equal lightPalette exactly.
                    if (type != 1347179589 || payloadLen != lightPalette.length) {
                        throwInvalid();
                        throw null;
                    }

                    for (int i = 0; i < lightPalette.length; ++i) {
                        if (bytes[dataStart + i] != lightPalette[i]) {
                            throwInvalid();
                            throw null;
                        }
                    }

                    step = 2;
                } else if (type == 1229209940) {
                    idatRanges.add(dataStart);
                    idatRanges.add(payloadLen);
                    step = 3;
                } else {
                    // Anything else must be the end chunk, after at least one data chunk.
                    if (type != 1229278788 || step != 3) {
                        throwInvalid();
                        throw null;
                    }

                    if (payloadLen != 0) {
                        throwInvalid();
                        throw null;
                    }

                    step = 4;
                }

                // The next chunk starts after the 4-byte CRC.
                offs = dataEnd + 4;
            }

            if (step != 4) {
                throwInvalid();
                throw null;
            }

            return new FrameInfo(image, W, H, start, len, toIntArray(idatRanges));
        }

        // Not a PNG: must be a baseline or progressive JPEG.
        if (len < 4 || bytes[start] != -1 || bytes[start + 1] != -40) {
            throwInvalid();
            throw null;
        }

        int end = start + len;
        int eoiPos = end - 2;
        int lastPos = end - 1;
        // The byte -39 is 217 unsigned, the marker at which the segment loop below returns.
        if (bytes[eoiPos] != -1 || bytes[lastPos] != -39) {
            throwInvalid();
            throw null;
        }

        int pos = start + 2;
        int jpgH = 0;
        int hdr = 0;
        int scans = 0;
        int jpgW = 0;

        segments:
        while (pos < end && bytes[pos] == -1) {
            // Repeated -1 bytes before a marker are treated as fill.
            while (pos < end && bytes[pos] == -1) {
                ++pos;
            }

            if (pos >= end) {
                throwInvalid();
                throw null;
            }

            int marker = bytes[pos] & 255;
            int segStart = pos + 1;
            // Marker 217 is accepted only as the last byte, after exactly one frame header and at
            // least one scan.
            if (marker == 217) {
                if (segStart != end || hdr != 1 || scans < 1) {
                    throwInvalid();
                    throw null;
                }

                return new FrameInfo(ImageFormat.JPEG, jpgW, jpgH, start, len, new int[0]);
            }

            // The two length bytes must also fit before the final end marker.
            if (!validMarkers.contains(marker) || eoiPos - segStart < 2) {
                throwInvalid();
                throw null;
            }

            int segLen = readUInt16(segStart, bytes);
            int segEnd = segStart + segLen;
            // segLen counts its own two bytes, so 2 is the minimum.
            if (segLen < 2 || segEnd > eoiPos) {
                throwInvalid();
                throw null;
            }

            if (marker != 218) {
                switch (marker) {
                    case 192:
                    case 193:
                    case 194:
                        // Markers 192-194 each count as the frame header: only one is allowed, it
                        // must come before any scan, and it must reach the component count.
                        if (++hdr > 1 || scans > 0 || segLen < 8) {
                            throwInvalid();
                            throw null;
                        }

                        // pos is the marker byte, so the length sits at pos+1..2, height at
                        // pos+4..5, width at pos+6..7 and the component count at pos+8. The header
                        // is 8 bytes plus 3 per component, so one component needs segLen 11.
                        jpgH = readUInt16(pos + 4, bytes);
                        jpgW = readUInt16(pos + 6, bytes);
                        int components = bytes[pos + 8] & 255;
                        if (!(1 <= jpgH && jpgH < 1281) || !(1 <= jpgW && jpgW < 1281) || components < 1
                                || segLen != components * 3 + 8) {
                            throwInvalid();
                            throw null;
                        }
                        break;
                    default:
                        break;
                }

                pos = segEnd;
                continue;
            }

            // Marker 218 starts a scan; it needs the frame header first, and at most 16 scans are
            // allowed.
            if (hdr != 1 || ++scans > 16) {
                throwInvalid();
                throw null;
            }

            // Skip entropy-coded data up to the next marker that is not stuffing or a restart marker.
            pos = segEnd;
            // pos < lastPos keeps pos+1 in bounds. A -1 followed by 0 or by 208..215 is skipped as
            // a pair. Any other -1 ends the data and the outer loop resumes there, which is how
            // the final -1 leads to marker 217.
            while (pos < lastPos) {
                if (bytes[pos] == -1) {
                    int next = bytes[pos + 1] & 255;
                    if (next != 0 && (208 > next || next >= 216)) {
                        continue segments;
                    }

                    pos += 2;
                    continue;
                }

                ++pos;
            }

            throwInvalid();
            throw null;
        }

        throwInvalid();
        throw null;
    }

    /**
     * Returns the number of leading frames (at most 4) that fit in 64 KiB together,
     * gives an error if the first frame is too large.
     */
    public static int countUsableFrames(List frames) {
        int len = 0;

        // Adds lengths while the total stays within 65536 and fewer than four frames are taken.
        // Lengths 40000 and 30000 give 1, because 70000 is over the limit; five frames of 10000
        // give 4 because of the cap. An empty list gives 0 and is rejected.
        for (int totalAUnverified = 0; len < Math.min(4, frames.size()) && ((FrameInfo) frames.get(len)).length + totalAUnverified <= 65536; totalAUnverified += ((FrameInfo) frames.get(len)).length, ++len) {
        }

        if (len < 1) {
            throwInvalid();
            throw null;
        }

        return len;
    }

    // Copies the usable leading frames out of a container blob, along with their sizes and sequence.
    public static TablePages extractFrames(final byte[] bytes) {
        try {
            // Non-strict parsing checks structure only and decompresses nothing.
            BitReader image = parseImage(false, bytes);
            List frames = (List) image.data;
            int usableCount = countUsableFrames(frames);
            FrameInfo last = (FrameInfo) frames.get(usableCount - 1);
            int tableEnd = last.offset + last.length;
            // The copy runs from the first frame to the end of the last usable one, leaving out
            // the header, the size table and any later frames.
            byte[] verifiedWords = Arrays.copyOfRange(bytes, ((FrameInfo) frames.get(0)).offset, tableEnd);
            List header = frames.subList(0, usableCount);
            ArrayList<Integer> imageFrames = new ArrayList<>(usableCount);

            for (Object item : header) {
                imageFrames.add(((FrameInfo) item).length);
            }

            // byteIndex is passed on as the sequence.
            int sequence = image.byteIndex;
            return new TablePages(verifiedWords, imageFrames, sequence);
        } catch (RejectedOperationException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throwInvalid();
            throw null;
        }
    }

    public static int readUInt16(int offset, byte[] bytes) {
        // Big-endian unsigned: 0x12, 0x34 gives 0x1234; & 255 keeps bytes above 127 from being
        // sign-extended.
        return ((bytes[offset] & 255) << 8) + (bytes[offset + 1] & 255);
    }

    public static long readUInt32(int offset, byte[] bytes) {
        // Returned as a long so that values at or above 2^31 stay positive for range checks.
        return ((long) readUInt16(offset, bytes) << 16) + (long) readUInt16(offset + 2, bytes);
    }

    /**
     * Packs the given image blobs into a container with a header and size table,
     * then verifies the resulting blob.
     */
    public static byte[] encodeFrames(int sequence, ArrayList it) {
        int len;
        byte[] blob;
        try {
            // Uses the same bounds parseImage enforces; items that are not byte arrays fail their
            // cast and become invalid.
            if (!(1 <= sequence && sequence < 1000) || !(1 <= it.size() && it.size() < 13) || it.size() > sequence) {
                throwInvalid();
                throw null;
            }

            long headerLen = it.size() * 4L + 8L;
            long dataLen = 0L;
            for (int i = 0; i < it.size(); ++i) {
                dataLen += (long) ((byte[]) it.get(i)).length;
            }

            long totalLen = headerLen + dataLen;
            for (int i = 0; i < it.size(); ++i) {
                int frameLen = ((byte[]) it.get(i)).length;
                // The 65536-byte limit on the first frame is left to the strict parse below.
                if (1 > frameLen || frameLen >= 131073) {
                    throwInvalid();
                    throw null;
                }
            }

            if (totalLen > 262144L) {
                throwInvalid();
                throw null;
            }

            len = (int) totalLen;
            blob = new byte[len];
            System.arraycopy(headerTag, 0, blob, 0, headerTag.length);
            blob[4] = 1;
            // The sequence is split big-endian, so 300 becomes 1 and 44.
            blob[5] = (byte) (sequence >>> 8);
            blob[6] = (byte) sequence;
            blob[7] = (byte) it.size();
            int dataOffset = it.size() * 4 + 8;

            for (int j = 0; j < it.size(); ++j) {
                byte[] frame = (byte[]) it.get(j);
                writeInt32(blob, j * 4 + 8, frame.length);
                System.arraycopy(frame, 0, blob, dataOffset, frame.length);
                dataOffset += frame.length;
            }
        } catch (RejectedOperationException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throwInvalid();
            throw null;
        }

        try {
            // The blob is parsed strictly, so each frame is fully checked and decompressed; on
            // failure it is zeroed before the error propagates.
            parseImage(true, blob);
            return blob;
        } catch (RejectedOperationException ex) {
            Arrays.fill(blob, 0, len, (byte) 0);
            throw ex;
        } catch (RuntimeException ex) {
            Arrays.fill(blob, 0, len, (byte) 0);
            throwInvalid();
            throw null;
        }
    }

    /**
     * Encodes a matrix of pixels into a 2-bit PNG blob.
     * Input pixel values are one per byte and must be 0..3.
     */
    public static byte[] encode(int W, int H, byte[] src, ImageFormat level) {
        try {
            byte[] result;
            try {
                // W and H must be 1..1280, with one source byte per pixel and a PNG format.
                if (level == ImageFormat.JPEG || !(1 <= W && W < 1281) || !(1 <= H && H < 1281) || src.length != W * H) {
                    throwInvalid();
                    throw null;
                }

                // W 5 gives stride 3: one filter byte, left zero from allocation, plus two bytes
                // of four pixels each.
                int stride = (W + 3) / 4 + 1;
                int size = H * stride;
                byte[] buf = new byte[size];
                byte[] inBuf = new byte[16384];
                SizedOutputBuffer uncomp = new SizedOutputBuffer(16384, 1);
                byte[] compressed = new byte[0];
                SizedOutputBuffer comp = null;

                try {
                    for (int y = 0; y < H; ++y) {
                        int line = y * stride + 1;

                        for (int x = 0; x < W; ++x) {
                            byte pixel = src[y * W + x];
                            if (pixel < 0 || pixel >= 4) {
                                throwInvalid();
                                throw null;
                            }

                            // Pixel x goes into byte x>>2 with x=0 in the top two bits; padding
                            // pixels stay zero, as inflateData requires.
                            buf[line + (x >> 2)] |= pixel << 6 - (x & 3) * 2;
                        }
                    }

                    // Level 9 compresses the whole row buffer, drained 16384 bytes at a time until
                    // the deflater reports it has finished.
                    Deflater deflater = new Deflater(9);

                    try {
                        deflater.setInput(buf);
                        deflater.finish();

                        while (!deflater.finished()) {
                            uncomp.write(inBuf, 0, deflater.deflate(inBuf));
                        }
                    } finally {
                        deflater.end();
                    }

                    compressed = uncomp.toByteArray();
                    byte[] header = new byte[13];
                    writeInt32(header, 0, W);
                    writeInt32(header, 4, H);
                    header[8] = 2;
                    // Bit depth and colour type match what parseFrame accepts; the last three
                    // header bytes stay zero.
                    header[9] = (byte) (level == ImageFormat.GREY_PNG ? 0 : 3);
                    comp = new SizedOutputBuffer(compressed.length + 128, 1);
                    comp.write(pngSignature);
                    writeChunk(comp, 1229472850, header);
                    // The palette goes between the header and the data, the order parseFrame
                    // enforces.
                    if (level == ImageFormat.LIGHT_PNG) {
                        writeChunk(comp, 1347179589, lightPalette);
                    }

                    writeChunk(comp, 1229209940, compressed);
                    writeChunk(comp, 1229278788, new byte[0]);
                    result = comp.toByteArray();
                } finally {
                    Arrays.fill(buf, 0, size, (byte) 0);
                    Arrays.fill(inBuf, 0, 16384, (byte) 0);
                    Arrays.fill(compressed, 0, compressed.length, (byte) 0);
                    uncomp.wipe();
                    if (comp != null) {
                        comp.wipe();
                    }
                }
            } catch (RejectedOperationException ex) {
                throw ex;
            } catch (RuntimeException ex) {
                throwInvalid();
                throw null;
            }

            return result;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private static int[] toIntArray(List list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = ((Number) list.get(i)).intValue();
        }
        return result;
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing and the throwable is thrown as it is; the return
        // type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
