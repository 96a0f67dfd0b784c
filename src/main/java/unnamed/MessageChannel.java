/*
 * A marker type that joins KeyMarker and ChannelFactory and declares no members of its own.
 */
package unnamed;

public interface MessageChannel extends KeyMarker, ChannelFactory {
}
