/*
 * Declares byte-level reads and writes, an open check, keyed sending of sealed requests and
 * receiving of responses, and flush and reset; the last four may throw channel exceptions.
 */
package unnamed;

public interface TokenChannel {
   int readByte(int value);

   int writeByte(int value);

   boolean isOpen();

   SealedRecord sendRequest(long id, short method, SuiteNames suite, byte[] sealKey, int socketId, int flags) throws ChannelException, CodedException2;

   void flush() throws ChannelException, CodedException2;

   TlsPacket receiveResponse(long id, short method, SuiteNames suite, byte[] openKey, int channelId, int sid) throws ChannelException, CodedException2;

   void reset() throws ChannelException, CodedException2;
}
