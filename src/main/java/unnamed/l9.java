package unnamed;

import java.io.IOException;

public final class l9 extends k
{
    /**
     * Joins nested bit strings. The first byte of each is its pad-bit count, and only the last may
     * be nonzero. For example, [0,a,b] and [3,c] give [3,a,b,c], with length 2 + 2 = 4.
     */
    public static byte[] x(k[] bitStrings)
    {
        switch (bitStrings.length)
        {
        case 0:
            return k.U;
        case 1:
            return bitStrings[0].S;
        default:
            int last = bitStrings.length - 1;
            int length = 0;
            int padBits = 0;

            for (int i = 0; i < last; ++i)
            {
                byte[] s = bitStrings[i].S;
                int pad = s[0];
                if (pad != 0)
                {
                    ErrorReporter.fail("only the last nested bitstring can have padding");
                    return null;
                }
                length += s.length - 1;
            }

            // The last part keeps its pad byte, which becomes the result's leading byte.
            byte[] last_s = bitStrings[last].S;
            padBits = last_s[0];
            length += last_s.length;

            byte[] bytes = new byte[length];

            bytes[0] = (byte)padBits;
            int dest = 1;
            for (int i = 0; i < bitStrings.length; ++i)
            {
                byte[] s = bitStrings[i].S;
                int count = s.length - 1;
                System.arraycopy(s, 1, bytes, dest, count);
                dest += count;
            }

            return bytes;
        }
    }

    public final k[] W;

    public l9(byte[] data, int padBits)
    {
        super(data, padBits);
        this.W = null;
    }

    public l9(k[] strings)
    {
        super(x(strings));
        this.W = strings;
    }

    @Override
    public final boolean k()
    {
        // Constructed form is used when built from parts or when the content exceeds 1000 bytes.
        return null != W || S.length > 1000;
    }

    @Override
    public final int l(boolean withTag)
    {
        if (!k())
        {
            return ua1.R(S.length, withTag);
        }

        // This covers the 0x80 marker and the two closing zero bytes, plus one for the tag.
        int count = 3;
        if (withTag)
        {
            ++count;
        }

        k[] strings = W;
        if (null != strings)
        {
            for (int i = 0; i < strings.length; ++i)
            {
                count += strings[i].l(true);
            }
            return count;
        }

        if (S.length < 2)
        {
            return count;
        }

        int limit = 1000;
        // Each segment carries 999 content bytes plus a pad byte. For example, 2001 bytes give
        // (1999)/999 = 2 full segments and a last segment of 3 bytes.
        int segments = (S.length - 2) / (limit - 1);

        count += segments * ua1.R(limit, true);
        count += ua1.R(S.length - (limit - 1) * segments, true);
        return count;
    }

    @Override
    public final void j(ua1 out, boolean withTag) throws IOException
    {
        if (!k())
        {
            int length = S.length;
            out.u0(3, withTag);
            out.p0(length);
            out.o0(S, 0, length);
            return;
        }

        // 0x20|3 is the constructed BIT STRING identifier; 0x80 next marks indefinite length.
        out.u0(0x20 | 3, withTag);

        out.n0(0x80);

        k[] strings = W;
        if (null != strings)
        {
            out.w0(strings);
        }
        else
        {
            if (S.length >= 2)
            {
                byte pad = S[0];
                int length = S.length;
                // Content bytes after the leading pad byte
                int remaining = length - 1;

                int limit = 1000;
                // Full segments always carry pad 0; only the final segment carries the original
                // pad.
                while (remaining > (limit - 1))
                {
                    out.n0(3);
                    out.p0((limit - 1) + 1);
                    out.n0(0);
                    out.o0(S, length - remaining, limit - 1);

                    remaining -= (limit - 1);
                }

                out.n0(3);
                out.p0(remaining + 1);
                out.n0(pad);
                out.o0(S, length - remaining, remaining);
            }
        }

        // Two zero bytes end the indefinite-length content.
        out.n0(0);
        out.n0(0);
    }
}
