/*
 * Two roles, each with a numeric code (1 or 2), and one shared ChannelRegistry.
 */
package unnamed;

public enum Role {
    INVITER(0x01), INVITEE(0x02);
    public final int code;

    Role(int c) { code = c; }

    public static final ChannelRegistry lookup = new ChannelRegistry(4);
}
