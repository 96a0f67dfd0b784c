package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;

import javax.net.ssl.SSLSocketFactory;

public final class Handle implements ByteBufferSink, ValueProvider, TaskScheduler, OpaqueHandle {
  // Selects which of the merged behaviours this instance provides.
  public final int kind;

  /**
   * Instances built from a parsed chain always take kind 2.
   */
  public Handle(Vector vector, ExtensionList extensions) {
    kind = 2;
  }

  public Handle(int kind) {
    this.kind = kind;
  }

  /** The value a holder handle carries (a key, an opened session). */
  public volatile Object value;

  /** A handle that only holds value (kind -1). */
  public static Handle of(Object value) {
    Handle handle = new Handle(-1);
    handle.value = value;
    return handle;
  }

  /** A holder handle is open while it still carries its value. */
  public final boolean isOpen() {
    return value != null;
  }

  /** Closes a holder handle: its value is dropped, and closed when it is closeable. */
  public final void close() {
    Object held = this.value;
    this.value = null;
    if (held instanceof AutoCloseable) {
      try {
        ((AutoCloseable) held).close();
      } catch (Exception e) {
        throw ThrowHelpers.rethrow(e);
      }
    }
  }

  /** Alive while open: the name DispatchTask6's liveness check uses. */
  public final boolean isAlive() {
    return isOpen();
  }

  /**
   * Uses the platform default TLS socket factory; the pinning rules come from the PinnedEndpoint
   * built here, and the requests' authority is its name with the port unless that is 443.
   */
  public static GateTransportConfig connect(String hostname, int port, String expectedFingerprint, List altNames) {
    SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
    PinnedEndpoint policy = new PinnedEndpoint(hostname, port, expectedFingerprint, altNames);
    return new GateTransportConfig(hostname, port, (String) policy.authority, factory, policy);
  }
  
  /**
   * Seals with no content encoding and an empty digest.
   */
  public static PreviewLevel seal(ObjectDescription key, ImageDetail rawPayload) {
    return sealWith(key, rawPayload, "none", new byte[0]);
  }
  
  public static PreviewLevel sealWith(ObjectDescription key, ImageDetail rawPayload, String contentEncoding, byte[] contentDigest) {
    List policy = EmptyList.INSTANCE;
    // Works on a copy so the caller's digest array is never zeroed here.
    byte[] payload = Arrays.copyOf(contentDigest, contentDigest.length);
    try {
      PayloadValidator.verifyPayload(key, rawPayload, contentEncoding, payload, policy, 0);
    } catch (RejectedOperationException exception) {
      // A rejected payload has its digest copy wiped before the exception goes on.
      Arrays.fill(payload, 0, payload.length, (byte)0);
      throw exception;
    } 
    return new PreviewLevel(rawPayload, contentEncoding, payload, policy, 0, key.digest);
  }
  
  public static CompletableFuture submitRequest(DraraNexRelayClient client, int type, Task first, Transform buffer, Transform length, Transform allowTextTrunc) {
    // Type must lie in 1..65535; for example, 0 or 65536 fails with CONFIG before anything is
    // queued.
    if (1 <= type ? (type < 65536) : false) {
      RelayNotifyClient tLCtx = new RelayNotifyClient(type, first, buffer, true, true, length, allowTextTrunc);
      TaskScheduler2 taskScheduler2 = TaskScheduler2.INSTANCE;
      // When the shared scheduler has no room, the request fails with CAPACITY and the peer is
      // never contacted.
      if (!taskScheduler2.tryAdd(tLCtx)) {
        return ErrorMapper.failedFuture(ConnectionErrorCode.CAPACITY);
      } 
      return tLCtx.notifyPeer(client);
    } 
    return ErrorMapper.failedFuture(ConnectionErrorCode.CONFIG);
  }
  
  /** Decodes a tagged OCTET STRING (tag class 6 of the tagged decoder). */
  private static final TaggedValueDecoder OCTET_STRING = new TaggedValueDecoder(FixedBytes.class, 6);

  /**
   * Reads a length-prefixed block of elements, then an optional extensions block; an empty first
   * block gives an empty list.
   */
  public static Handle parseChain(ByteArrayInputStream in) throws IOException {
    ExtensionList parsedExtensions;
    Vector<Asn1Holder> vector = new Vector();
    byte[] byte1 = TlsEncoding.readAll(in);
    if (byte1.length > 0) {
      ByteArrayInputStream in2 = new ByteArrayInputStream(byte1);
      do {
        Asn1Holder asn1Holder1;
        byte[] enc = TlsEncoding.readEncoding(in2);
        Asn1Primitive asn1Primitive = TlsEncoding.parseElement(enc);
        // Tag 1 holds an attribute sequence, any other tag a relay, and untagged non-fixed
        // elements an attribute sequence.
        if (asn1Primitive instanceof FixedBytes) {
          asn1Holder1 = new Asn1Holder((FixedBytes)asn1Primitive);
        } else if (asn1Primitive instanceof Asn1TaggedObject) {
          if (((Asn1TaggedObject)asn1Primitive).tagNo == 1) {
            ConverterForm arg = AttributeSequence.DEFAULT_FORM;
            AttributeSequence attributeSequence = AttributeSequence.getInstance((Asn1Sequence)Asn1Sequence.PARSER.getExplicit((Asn1TaggedObject)asn1Primitive, true));
            asn1Holder1 = new Asn1Holder(attributeSequence);
          } else {
            // any other tag (the responder's key hash) holds an OCTET STRING
            FixedBytes keyHash = (FixedBytes)OCTET_STRING.getExplicit((Asn1TaggedObject)asn1Primitive, true);
            asn1Holder1 = new Asn1Holder(keyHash);
          } 
        } else {
          AttributeSequence attributeSequence = AttributeSequence.getInstance(asn1Primitive);
          asn1Holder1 = new Asn1Holder(attributeSequence);
        } 
        // Each element must re-encode to exactly the bytes it was read from.
        TlsEncoding.verifyEncoding(asn1Holder1, enc);
        vector.addElement(asn1Holder1);
      } while (in2.available() > 0);
    }
    byte[] bytes = TlsEncoding.readBytes(TlsEncoding.readLength(in), in);
    if (bytes.length > 0) {
      parsedExtensions = ExtensionList.getInstance(TlsEncoding.parseElement(bytes));
      TlsEncoding.verifyEncoding(parsedExtensions, bytes);
    } else {
      parsedExtensions = null; 
    }
    return new Handle(vector, parsedExtensions);
  }
  
  /** The relation event type with this wire name (the constant's name). */
  public static EventType findEventType(String wire) {
    ImmutableEnumList entries = EventType.ENTRIES;
    IndexedIterator iterator = new IndexedIterator(0, entries);
    Object object;
    do {
      if (!iterator.hasNext()) {
        object = null;
        break;
      }
      object = iterator.next();
    } while (!((EventType) object).code.equals(wire));
    EventType eventKind = (EventType) object;
    if (eventKind == null) {
      RelationProtocol.fail(VerificationError.INVALID_VALUE, "Unsupported event type", null);
      // If fail returns, throwing null raises a NullPointerException, so this method never returns
      // null.
      throw null;
    } 
    return eventKind;
  }
  
  @Override
  public void write(ByteBuffer b) {}
  
  public Random random() {
    // Kind 5 uses the per-thread generator; every other kind shares one source.
    switch (kind) {
      case 5:
        return ThreadLocalRandom.current();
      default:
        return RandomSource.shared();
    }
  }
  
  @Override
  public Object resolve(ValueObserver l) {
    // Kinds 7 to 13 make the pooled buffers; all others get the default.
    switch (kind) {
      case 7:
        return new PooledBuffer(l);
      case 8:
        return new DirectByteBufferWrapper(l);
      case 9:
        return new DerivedByteBuf(l);
      case 10:
        return new ArrayByteBuffer(l);
      case 11:
        return new SlicedByteBuffer(l);
      case 12:
        return new DirectUnsafeBuffer(l);
      case 13:
        return new ByteArrayBuffer(l);
      default:
        return new DefaultKindComponent(l);
    }
  }
  
  @Override
  public AutoCloseable scheduleRepeating(long l, Task task) {
    TaskScheduler2 taskScheduler2 = TaskScheduler2.INSTANCE;
    ScheduledFuture scheduledFuture = taskScheduler2.schedule(l, task);
    ScheduledHandle scheduledHandle = new ScheduledHandle(scheduledFuture, 1);
    return scheduledHandle;
  }
  
  @Override
  public void execute(Task task) {
    TaskScheduler2 taskScheduler2 = TaskScheduler2.INSTANCE;
    // Runs on the same shared scheduler as repeating tasks, with zero delay.
    taskScheduler2.schedule(0L, task);
  }
  
  @Override
  public String toString() {
    // Kinds 17 and 18 print a fixed label so their contents never appear in logs.
    switch (kind) {
      case 17:
        return "RecoveryPossessionHandle(opaque)";
      case 18:
        return "RecoveryRevisionPermit(opaque)";
      default:
        return super.toString();
    }
  }
}
