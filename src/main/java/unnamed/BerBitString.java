/*
 * Encodes a BER bit string whose contents are a leading pad-bit byte followed by data bytes, held
 * whole or joined from nested bit strings by x. When nested strings are kept or contents exceed
 * 1000 bytes, it uses the constructed form with indefinite length: the tag with 0x20 set, 0x80,
 * the nested or chunked segments, then two zero bytes. encodedLength must count exactly the bytes
 * encode writes, so a change to either must be mirrored in the other.
 */
package unnamed;

import java.io.IOException;

public final class BerBitString extends BitStringBase
{
    /**
     * Joins nested bit strings into one contents array: the data bytes of every segment in order,
     * headed by the last segment's pad byte. Every segment but the last must have pad 0, else fail
     * is reported and null returned. Example: {0,a,b} and {3,c} give {3,a,b,c}. No input gives
     * {0}; one input returns that segment's own array, not a copy.
     */
    public static byte[] x(BitStringBase[] bitStrings)
    {
        switch (bitStrings.length)
        {
        case 0:
            return new byte[]{0};
        case 1:
            return bitStrings[0].contents;
        default:
            int last = bitStrings.length - 1;
            int length = 0;
            int padBits = 0;

            for (int i = 0; i < last; ++i)
            {
                byte[] s = bitStrings[i].contents;
                int pad = s[0];
                if (pad != 0)
                {
                    ErrorReporter.fail("only the last nested bitstring can have padding");
                    return null;
                }
                length += s.length - 1;
            }

            byte[] last_s = bitStrings[last].contents;
            padBits = last_s[0];
            length += last_s.length;

            byte[] bytes = new byte[length];

            bytes[0] = (byte)padBits;
            int dest = 1;
            for (int i = 0; i < bitStrings.length; ++i)
            {
                byte[] s = bitStrings[i].contents;
                int count = s.length - 1;
                System.arraycopy(s, 1, bytes, dest, count);
                dest += count;
            }

            return bytes;
        }
    }

    /**
     * Nested segments when built from them, else null; a non-null value forces the constructed
     * form.
     */
    public final BitStringBase[] W;

    public BerBitString(byte[] data, int padBits)
    {
        super(data, padBits);
        this.W = null;
    }

    public BerBitString(BitStringBase[] strings)
    {
        super(x(strings));
        this.W = strings;
    }

    @Override
    public final boolean isConstructed()
    {
        return null != W || contents.length > 1000;
    }

    @Override
    public final int encodedLength(boolean withTag)
    {
        if (!isConstructed())
        {
            return EntryStore.encodedLength(contents.length, withTag);
        }

        // Constructed form always writes the 0x80 length marker and the two closing zero bytes;
        // the tag is counted as one more.
        int count = 3;
        if (withTag)
        {
            ++count;
        }

        BitStringBase[] strings = W;
        if (null != strings)
        {
            for (int i = 0; i < strings.length; ++i)
            {
                count += strings[i].encodedLength(true);
            }
            return count;
        }

        if (contents.length < 2)
        {
            return count;
        }

        int limit = 1000;
        // Each full segment holds 999 data bytes: 2500 content bytes give 2498 / 999 = 2 full
        // segments and a last one of 2500 - 1998 = 502 bytes, pad included, matching encode's
        // loop.
        int segments = (contents.length - 2) / (limit - 1);

        count += segments * EntryStore.encodedLength(limit, true);
        count += EntryStore.encodedLength(contents.length - (limit - 1) * segments, true);
        return count;
    }

    @Override
    public final void encode(EntryStore out, boolean withTag) throws IOException
    {
        if (!isConstructed())
        {
            int length = contents.length;
            out.writeTag(3, withTag);
            out.writeLength(length);
            out.writeBytes(contents, 0, length);
            return;
        }

        out.writeTag(0x20 | 3, withTag);

        out.write(0x80);

        BitStringBase[] strings = W;
        if (null != strings)
        {
            out.writeChildren(strings);
        }
        else
        {
            if (contents.length >= 2)
            {
                byte pad = contents[0];
                int length = contents.length;
                // Content bytes after the leading pad byte
                int remaining = length - 1;

                int limit = 1000;
                while (remaining > (limit - 1))
                {
                    out.write(3);
                    out.writeLength((limit - 1) + 1);
                    out.write(0);
                    out.writeBytes(contents, length - remaining, limit - 1);

                    remaining -= (limit - 1);
                }

                out.write(3);
                out.writeLength(remaining + 1);
                out.write(pad);
                out.writeBytes(contents, length - remaining, remaining);
            }
        }

        out.write(0);
        out.write(0);
    }
}
