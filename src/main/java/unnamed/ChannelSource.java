/*
 * A Touchable whose one method opens an AbstractByteBuf channel.
 */
package unnamed;

public interface ChannelSource extends Touchable {
    AbstractByteBuf openChannel();
}
