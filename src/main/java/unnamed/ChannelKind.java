/*
 * Two constants that tell control channels from data channels, with no extra state.
 */
package unnamed;

public enum ChannelKind {
    CONTROL, DATA
}
