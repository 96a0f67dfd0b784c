/*
 * Declares the frame-writing operations on a Channel4. Every method returns an EventHandle. All
 * but openChannel take an OutboundPromise as their last argument, while openChannel takes a
 * Callback3 instead. Extending Closeable adds close(), which may throw IOException.
 */
package unnamed;

import java.io.Closeable;

public interface Http2FrameWriter extends Closeable {
   EventHandle openChannel(Channel4 channel, int streamId, int value, Callback3 callback);

   EventHandle flush(Channel4 channel, OutboundPromise promise);

   EventHandle writeSegment(Channel4 channel, int streamId, TextSource source, int padding, boolean flag, OutboundPromise promise);

   EventHandle writeSetting(Channel4 channel, int streamId, int value, short weight, boolean flag, OutboundPromise promise);

   EventHandle writeWindowUpdate(Channel4 channel, int streamId, long code, AbstractByteBuf data, OutboundPromise promise);

   EventHandle writeConfig(Channel4 channel, IndexedMap settings, OutboundPromise promise);

   EventHandle writeData(Channel4 channel, int streamId, AbstractByteBuf data, int padding, boolean flag, OutboundPromise promise);

   /**
    * The ping payload travels as a single long, alongside the ack flag.
    */
   EventHandle writePing(Channel4 channel, boolean ack, long payload, OutboundPromise promise);

   EventHandle writeHeaders(Channel4 channel, byte type, int streamId, FrameFlags flags, AbstractByteBuf payload, OutboundPromise promise);

   EventHandle writeReset(Channel4 channel, int streamId, long code, OutboundPromise promise);

   EventHandle writePushPromise(Channel4 channel, int streamId, TextSource source, int padding, boolean flag, OutboundPromise promise);

   EventHandle writeContinuation(Channel4 channel, int streamId, int value, EntryList entries, int count, OutboundPromise promise);
}
