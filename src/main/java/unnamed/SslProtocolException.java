/*
 * An SSLException subtype that carries only a message, with no cause.
 */
package unnamed;

import javax.net.ssl.SSLException;

public final class SslProtocolException extends SSLException {
  public SslProtocolException(String message) {
    super(message);
  }
}
