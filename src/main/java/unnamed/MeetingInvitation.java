package unnamed;

import java.security.SecureRandom;
import java.util.Arrays;

/** An invitation to a meeting; its secrets stay out of {@link #toString()}. */
public final class MeetingInvitation
{
    public final LongKeyMap key;
    public final byte[] payload;
    public final BootstrapOffer room;
    public final String label;

    public MeetingInvitation(LongKeyMap key, byte[] payload, BootstrapOffer room, String label)
    {
        this.key = key;
        this.payload = payload;
        this.room = room;
        this.label = label;
    }

    public String getRoomCode()
    {
        // Read but not used; the code comes only from offerUrl(room).
        SecureRandom random = BootstrapCodec.RANDOM;
        return BootstrapCodec.offerUrl(room);
    }

    public byte[] getPayload()
    {
        // Returns a copy, so changes made by the caller don't reach the stored array.
        return Arrays.copyOf(payload, payload.length);
    }

    public long getExpiry()
    {
        return ProtocolCodecs.readLong(key, 13);
    }

    /** When the invitation's embedded offer was issued. */
    public long timestamp()
    {
        return room.issuedAt;
    }

    /** The signed invitation map, encoded as it came in the link. */
    public byte[] encodedHeader()
    {
        return getPayload();
    }

    /** The embedded offer, as its bytes sit under key 9 of the map. */
    public byte[] encodedBody()
    {
        return ProtocolCodecs.readBytes(key, 9, new IntRange(1, 1531, 1));
    }

    public byte[] getNonce()
    {
        return HashUtil.deriveBytes(16, 16, 1, key, 6);
    }

    /** Redacted so that the invitation never ends up in a log. */
    @Override
    public String toString()
    {
        return "MeetingInvitation(REDACTED)";
    }
}
