/*
 * Serves as one of several roles chosen by kind, with value and data read differently in each. For
 * kind 5, data holds a JSON string and value is the read position: parseValue dispatches to
 * parseObject, parseArray, parseString or an inline integer scan, and each step moves the shared
 * position forward through skipWhitespace and expectChar. Other roles wrap a digest engine and cut
 * its output to value bytes, hold a bounded ArrayDeque whose capacity is value, check a signature
 * scheme against value, or visit streams to close those above an id or grow their flow-control
 * window by value.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class JsonCursor implements TaskQueue, Digest, SignatureProvider, StreamVisitor {

  public static final long[] SHORT_DELAYS = {500L, 1000L, 2000L};
  public static final long[] LONG_DELAYS = {1000L, 2000L, 4000L, 5000L};

  /** Selects the role of this instance; value and data are read according to it. */
  public final int kind;
  /**
   * Role-dependent number: read position for JSON, output length in bytes for the digest, capacity
   * for the queue, signature scheme for signing, and stream id or window increment when visiting
   * streams.
   */
  public int value;
  /**
   * Role-dependent payload: the JSON text, the wrapped digest engine, the ArrayDeque, the stream
   * endpoint, the flow controller or the key.
   */
  public Object data;

  /**
   * For kind 1 data stays null; any other kind gets a function reference to the equal method of
   * Jitter, and the marker argument is not read.
   */
  public JsonCursor(final int kind, final byte marker) {
    this.kind = kind;
    switch (kind) {
      case 1:
        return;
      default:
        {
          JitterFunctionReference reference =
              new JitterFunctionReference(1, Jitter.INSTANCE, Jitter.class, "equal", "equal(J)J", 0);
          data = reference;
          return;
        }
    }
  }

  public JsonCursor(final String json) {
    this.kind = 5;
    this.data = json;
  }

  /**
   * Parses one JSON value (object, array, string or non-negative integer). Nesting is limited to
   * depth 5, containers to 16 entries, keys to 1..64 chars without duplicates.
   */
  public Serializable parseValue(final int depth) {
    final String json = (String) data;
    final int depth2 = 5;

    // Depth counts enclosing containers, since each container passes depth + 1 to its members;
    // starting from 0, a value nested inside six containers arrives with depth 6 and is refused
    // before any character is read.
    if (depth > depth2) {
      ErrorReporter.fail("EDITORIAL_DEPTH");
      return null;
    }

    skipWhitespace();

    // Input ran out after the whitespace, so there is no value to read.
    if (value >= json.length()) {
      ErrorReporter.fail("Failed requirement.");
      return null;
    }

    final char c = json.charAt(value);

    if (c == '{') {
      return parseObject(depth + 1);
    } else if (c == '[') {
      return parseArray(depth + 1);
    } else if (c == '"') {
      return parseString();
    } else {
      // The range from '0' up to ':' exclusive is exactly the ten ASCII digits; a minus sign falls
      // through to the type error, so negative numbers are not accepted.
      final boolean isDigit = '0' <= c && c < ':';

      if (isDigit) {
        final int start = value;

        while (value < json.length()) {
          final char dc = json.charAt(value);
          if ('0' <= dc && dc < ':') {
            value++;
          } else {
            break;
          }
        }

        final int len = value - start;
        // A lone "0" is allowed, but "07" has length 2 and a leading zero, so it is refused.
        final boolean hasLeadingZero = len != 1 && json.charAt(start) == '0';

        // At most ten digits keeps the number inside long range: the largest accepted, 9999999999,
        // parses without overflow.
        if (len > 10 || hasLeadingZero) {
          ErrorReporter.fail("Failed requirement.");
          return null;
        }

        return Long.parseLong(json.substring(start, value));
      } else {
        ThrowHelpers.throwIllegalState("EDITORIAL_JSON_TYPE");
        return null;
      }
    }
  }

  private LinkedHashMap<String, Serializable> parseObject(final int depth) {
    final String json = (String) data;
    expectChar('{');

    final LinkedHashMap<String, Serializable> result = new LinkedHashMap<>();

    skipWhitespace();

    // Handles {} at once so the loop below can demand a key on every pass.
    if (value < json.length() && json.charAt(value) == '}') {
      value++;
      return result;
    }

    while (true) {
      skipWhitespace();
      if (value >= json.length() || json.charAt(value) != '"') {
        ErrorReporter.fail("Failed requirement.");
        return null;
      }

      final String key = parseString();
      // Empty keys, keys over 64 characters and repeated keys all report the same error code.
      final boolean keyLengthValid = 1 <= key.length() && key.length() < 65;
      if (!keyLengthValid || result.containsKey(key)) {
        ErrorReporter.fail("EDITORIAL_DUPLICATE");
        return null;
      }

      expectChar(':');

      result.put(key, parseValue(depth));

      // Size is checked after the insert, so 16 members pass and the 17th fails.
      if (result.size() > 16) {
        ErrorReporter.fail("Failed requirement.");
        return null;
      }

      skipWhitespace();
      if (value >= json.length()) {
        ErrorReporter.fail("Failed requirement.");
        return null;
      }

      // After each member either the closing brace ends the loop or a comma must follow; a
      // trailing comma leads back to the key check, which needs a quote.
      if (json.charAt(value) == '}') {
        value++;
        break;
      }

      expectChar(',');
    }

    return result;
  }

  private ArrayList<Serializable> parseArray(final int depth) {
    final String json = (String) data;
    expectChar('[');

    final ArrayList<Serializable> result = new ArrayList<>();

    skipWhitespace();

    // Handles [] at once so the loop always reads at least one element.
    if (value < json.length() && json.charAt(value) == ']') {
      value++;
      return result;
    }

    while (true) {
      result.add(parseValue(depth));
      // Checked after adding, so an array of 16 elements passes and the 17th fails.
      if (result.size() > 16) {
        ErrorReporter.fail("Failed requirement.");
        return null;
      }
      skipWhitespace();
      if (value >= json.length()) {
        ErrorReporter.fail("Failed requirement.");
        return null;
      }

      if (json.charAt(value) == ']') {
        value++;
        break;
      }

      expectChar(',');
    }

    return result;
  }

  public String parseString() {
    final String json = (String) data;
    expectChar('"');

    final StringBuilder sb = new StringBuilder();

    // The position moves past each character before it is classified, so on return value points
    // just after the closing quote.
    while (value < json.length()) {
      final char c = json.charAt(value++);

      if (c == '"') {
        return sb.toString();
      } else if (c < ' ') {
        ErrorReporter.fail("EDITORIAL_JSON_CONTROL");
        return null;
      } else if (c == '\\') {
        if (value >= json.length()) {
          ErrorReporter.fail("Failed requirement.");
          return null;
        }

        final char esc = json.charAt(value++);

        if (esc == '"' || esc == '\\' || esc == '/') {
          sb.append(esc);
        } else if (esc == 'b') {
          sb.append('\b');
        } else if (esc == 'f') {
          sb.append('\f');
        } else if (esc == 'n') {
          sb.append('\n');
        } else if (esc == 'r') {
          sb.append('\r');
        } else if (esc == 't') {
          sb.append('\t');
        } else if (esc == 'u') {
          if (value + 4 > json.length()) {
            ErrorReporter.fail("Failed requirement.");
            return null;
          }

          String hex = json.substring(value, value + 4);
          for (int i = 0; i < hex.length(); i++) {
            char hexChar = hex.charAt(i);
            if (!(('0' <= hexChar && hexChar < ':') ||
                  ('a' <= hexChar && hexChar < 'g') ||
                  ('A' <= hexChar && hexChar < 'G'))) {
              ErrorReporter.fail("Failed requirement.");
              return null;
            }
          }

          BinaryReader.checkRadix(16);
          sb.append((char) Integer.parseInt(hex, 16));
          value += 4;
        } else {
          ThrowHelpers.throwIllegalState("EDITORIAL_JSON_ESCAPE");
          return null;
        }
      } else {
        sb.append(c);
      }

      // The limit is checked after every appended character, so a decoded string of 32,768 chars
      // passes and one more fails.
      if (sb.length() > 32_768) {
        ErrorReporter.fail("EDITORIAL_JSON_STRING_SIZE");
        return null;
      }
    }

    // Input ended before a closing quote.
    ThrowHelpers.throwIllegalState("EDITORIAL_JSON_UNCLOSED");
    return null;
  }

  public void expectChar(final char expected) {
    skipWhitespace();

    final String json = (String) data;
    // The position moves past the character whenever one exists, even when it does not match the
    // expected one.
    if (value < json.length() && json.charAt(value++) == expected) {
      return;
    }
    ErrorReporter.fail("EDITORIAL_JSON");
  }

  public void skipWhitespace() {
    final String json = (String) data;
    // Only these four JSON whitespace characters are skipped.
    final String ws = " \t\r\n";

    while (value < json.length() && StringUtils.contains(ws, json.charAt(value))) {
      value++;
    }
  }

  /** Finishes the wrapped digest and copies only the first {@code value} bytes. */
  @Override
  public int doFinal(final int offset, final byte[] out) {
    // The full digest is finished into a scratch array sized by the engine, then only the first
    // value bytes go to out; for example a 32-byte digest with value 16 writes 16 bytes at offset
    // and returns 16.
    Digest digest = (DigestEngine) data;
    byte[] full = new byte[digest.getDigestSize()];
    digest.doFinal(0, full);
    int length = value;
    System.arraycopy(full, 0, out, offset, length);
    return length;
  }

  @Override
  public void update(final byte input) {
    ((DigestEngine) data).update(input);
  }

  // The Digest role under the interface's own names.
  @Override
  public String algorithmName() {
    return getAlgorithmName();
  }

  @Override
  public int digestSize() {
    return getDigestSize();
  }

  @Override
  public void updateByte(final byte input) {
    update(input);
  }

  // The TaskQueue role: a queue of at most value entries.
  @Override
  public synchronized boolean offer2(final LeaseToken token) {
    // Refuses once the deque already holds value entries; with capacity 0 every offer is refused.
    if (((ArrayDeque) data).size() != value) {
      return ((ArrayDeque) data).offer(token);
    }
    return false;
  }

  @Override
  public int drainTo(final HandlePool pool, final int max) {
    int drained;
    // Polls one entry at a time under the lock and hands it on outside the lock, so the pool is
    // never called while this monitor is held; stops at max or when the deque is empty and returns
    // how many were moved.
    for (drained = 0; drained < max; drained++) {
      Object next;
      synchronized (this) {
        next = ((ArrayDeque) data).poll();
      }
      if (next == null) {
        break;
      }
      pool.pushLocal(next);
    }
    return drained;
  }

  @Override
  public synchronized Object peek2() {
    return ((ArrayDeque) data).peek();
  }

  @Override
  public synchronized void clear() {
    ((ArrayDeque) data).clear();
  }

  @Override
  public String getAlgorithmName() {
    // Appends the cut length in bits, so value 16 gives a name ending in /128.
    return ((DigestEngine) data).getAlgorithmName() + "/" + value * 8;
  }

  public boolean offer(final Task task) {
    synchronized (this) {
      if (((ArrayDeque) data).size() != value) {
        return ((ArrayDeque) data).offer(task);
      }
    }
    return false;
  }

  @Override
  public int getDigestSize() {
    // Reports the cut length, not the engine's full size, matching what doFinal writes.
    return value;
  }

  @Override
  public boolean verify(final KeyHolder key, final byte[] signature) {
    throw new UnsupportedOperationException();
  }

  /**
   * Same loop as the HandlePool form, passing each polled entry to sink.accept.
   */
  public int drainTo(final TaskSink sink, final int max) {
    int drained;
    for (drained = 0; drained < max; drained++) {
      Object next;
      synchronized (this) {
        next = ((ArrayDeque) data).poll();
      }
      if (next == null) {
        break;
      }
      sink.accept(next);
    }
    return drained;
  }

  @Override
  public KeyHolder createSigner(final KeyHolder key) {
    SignatureAndHashAlgorithm algorithm = (SignatureAndHashAlgorithm) key.algorithm;
    // The key's algorithm must map to the same scheme this instance was built with; a null
    // algorithm is refused too.
    if (algorithm != null && AlgorithmIds.schemeOf(algorithm) == value) {
      byte[] material = (byte[]) key.material;
      return new KeyHolder(26, this, material, false);
    }
    ErrorReporter.throwIllegalArgument("Invalid algorithm: " + algorithm);
    return null;
  }

  /**
   * Returns null when the deque is empty.
   */
  public Object dequeue() {
    Object next;
    synchronized (this) {
      next = ((ArrayDeque) data).poll();
    }
    return next;
  }

  @Override
  public boolean visit(final ActiveStream stream) throws HintedException {
    switch (kind) {
      // Kind 2 closes each stream whose id is above value and that the endpoint accepts as a valid
      // id; the result is true for every stream.
      case 2:
        if (((DefaultStream) stream).id > value
            && ((StreamEndpoint) data).isValidStreamId(((DefaultStream) stream).id)) {
          stream.close();
        }
        return true;
      default:
        try {
          FlowController controller = (FlowController) data;
          StateKey stateKey = FlowController.STATE_KEY;
          // Any other kind raises the stream's window by value; an overflow is rethrown as a
          // flow-control error that names the stream id.
          controller.state(stream).incrementStreamWindow(value);
          return true;
        } catch (HintedException e) {
          throw HintedException.ofCause(ErrorDetails.FLOW_CONTROL_ERROR, e,
              "Window size overflow for stream: %d after SETTINGS_INITIAL_WINDOW_SIZE change",
              ((DefaultStream) stream).id);
        }
    }
  }

  @Override
  public synchronized Object poll() {
    return ((ArrayDeque) data).poll();
  }

  @Override
  public void reset() {
    ((DigestEngine) data).reset();
  }

  @Override
  public void update(final byte[] input, final int offset, final int length) {
    ((DigestEngine) data).update(input, offset, length);
  }

  /**
   * Sets all three fields as given; the next constructor takes the same fields with data first.
   */
  public JsonCursor(final int value, final Object data, final int kind) {
    this.kind = kind;
    this.value = value;
    this.data = data;
  }

  public JsonCursor(final Object data, final int value, final int kind) {
    this.kind = kind;
    this.data = data;
    this.value = value;
  }

  public JsonCursor(final int signatureScheme, final FlagOption key) {
    this.kind = 6;
    // An unsupported scheme is refused before any field but kind is set.
    if (!SignatureSchemes.isSupported(signatureScheme)) {
      ErrorReporter.fail("'signatureScheme'");
      throw null;
    }
    this.value = signatureScheme;
    this.data = key;
  }

  /** Bounded queue holding at most {@code capacity} entries. */
  public JsonCursor(final int capacity) {
    this.kind = 7;
    this.value = capacity;
    this.data = new ArrayDeque<>();
  }
}
