/*
 * Reads a relay owner setup from a file descriptor stream. readSetup gathers at most 18432 bytes
 * and hands them to parseSetup. parseSetup checks the length, decodes CBOR under fixed limits and
 * requires the canonical encoding. It then reads a map whose key 0 holds a fixed tag string, key 1
 * a service record and key 2 a descriptor tied to that record. Buffers holding the input are
 * zeroed after use.
 */
package unnamed;

import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;

public abstract class PersonaRelayCodec {
    /**
     * CborLimits shared by decode and encode in parseSetup; 18432 matches the byte cap enforced in
     * readSetup.
     */
    public static final CborLimits FORMAT_PARAMS = new CborLimits(18432, 2, 8, 3, 0);

    public static final RelayOwnerSetup readSetup(ParcelFileDescriptor.AutoCloseInputStream stream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        RelayOwnerSetup setup;
        try {
            while (true) {
                // Reads one byte past the limit so oversized input is detected
                int read = stream.read(buffer, 0, Math.min(buffer.length, 18433 - output.size()));
                // End of stream finishes reading. A zero-byte read counts as a FORMAT error
                // instead of being retried; the requested length is at least 1 because output
                // never exceeds 18432 bytes.
                if (read < 0) {
                    break;
                }

                boolean notEmpty;
                if (read > 0) {
                    notEmpty = true;
                } else {
                    notEmpty = false;
                }

                if (!notEmpty) {
                    throw new RelayServiceException(ErrorKind2.FORMAT);
                }

                boolean fits;
                // Example: with 18000 bytes stored, a read of 433 makes 18433, which exceeds 18432
                // and raises CAPACITY.
                if (output.size() + read <= 18432) {
                    fits = true;
                } else {
                    fits = false;
                }

                if (!fits) {
                    throw new RelayServiceException(ErrorKind2.CAPACITY);
                }
                output.write(buffer, 0, read);
            }

            byte[] data = output.toByteArray();

            try {
                // The joined array is zeroed even if parsing throws, and the outer finally zeroes
                // the read buffer the same way.
                setup = parseSetup(data);
            } finally {
                Arrays.fill(data, 0, data.length, (byte) 0);
            }
        } finally {
            Arrays.fill(buffer, 0, 1024, (byte) 0);
        }

        return setup;
    }

    public static final RelayOwnerSetup parseSetup(byte[] bytes) {
        try {
            boolean validLength;
            if (1 <= bytes.length && bytes.length < 18433) {
                validLength = true;
            } else {
                validLength = false;
            }

            Preconditions.check(validLength);
            // Works on a copy, which is the array the returned RelayOwnerSetup receives, so
            // readSetup can zero its own array once this returns.
            byte[] copy = Arrays.copyOf(bytes, bytes.length);

            CborLimits limits = FORMAT_PARAMS;
            CborItem item = CborCodec.decode(copy, limits);
            // Only the canonical encoding is accepted
            Preconditions.check(Arrays.equals(CborCodec.encode(item, limits), copy));

            LinkedHashMap map = Preconditions.readMap(item, new IntInterval(0, 2, 1));
            Preconditions.check(Preconditions.textAt(map, 0).equals("DRARANEX-RELAY-OWNER-SETUP/1"));
            // The record is parsed first because the descriptor parser takes it as input; the two
            // byte fields have separate size intervals.
            AccountRecord2 record = RelayProtocol2.parseServiceRecord(Preconditions.bytesAt(map, 1, new IntInterval(1, 16384, 1)));
            RelayOwnerBinding binding = ServiceDescriptorParser.parseDescriptor(Preconditions.bytesAt(map, 2, new IntInterval(1, 1024, 1)), record);
            return new RelayOwnerSetup(record, binding, copy);
        } catch (RelayServiceException e) {
            throw e;
        } catch (Exception e) {
            ErrorReporter.raise(ErrorKind2.FORMAT);
            return null;
        }
    }
}
