/*
 * Reads the ALPN protocol chosen on a TLS socket through reflection, so code can call either the
 * standard SSLSocket method or a provider method without linking to it. getSelectedProtocol picks
 * the lookup by mode, requireMethod and findMethod resolve the Method, and invoke calls it. Every
 * failure on this path becomes a ProtocolException3 with TRANSPORT_FAILURE.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.net.ssl.SSLSocket;

public abstract class AlpnUtil {
   /**
    * Bytes built from the ASCII text http/1.1 by ResourceUtils.getBytesNonNull when the class
    * loads.
    */
   public static final byte[] HTTP11_BYTES;

   static {
      Charset charset = StandardCharsets.US_ASCII;
      HTTP11_BYTES = ResourceUtils.getBytesNonNull(charset, "http/1.1", charset);
   }

   public static Object invoke(Method method, Object target, Object... args) throws ProtocolException3 {
      RelayFailure2 failure = RelayFailure2.TRANSPORT_FAILURE;
      try {
         return method.invoke(target, Arrays.copyOf(args, args.length));
      } catch (InvocationTargetException e) {
         Throwable cause = e.getCause();
         // Reports the exception the target method threw rather than the reflective wrapper, and
         // falls back to the wrapper when it has no cause.
         Throwable reported = cause != null ? cause : e;
         throw new ProtocolException3(failure, "ALPN provider invocation failed", reported);
      } catch (ReflectiveOperationException e) {
         throw new ProtocolException3(failure, "ALPN provider invocation failed", e);
      } catch (LinkageError e) {
         // LinkageError is an Error, not an Exception, so it needs its own catch to end up in the
         // same exception type.
         throw new ProtocolException3(failure, "ALPN provider linkage failed", e);
      }
   }

   // Returns null when the method is missing or cannot be linked
   public static Method findMethod(Class type, String name, Class... parameterTypes) throws ProtocolException3 {
      try {
         return type.getMethod(name, Arrays.copyOf(parameterTypes, parameterTypes.length));
      } catch (NoSuchMethodException | LinkageError e) {
         return null;
      } catch (SecurityException e) {
         // A blocked lookup is raised as an error, unlike a missing method, which returns null so
         // callers can treat it as optional.
         throw new ProtocolException3(RelayFailure2.TRANSPORT_FAILURE, "ALPN reflection is blocked", e);
      }
   }

   public static Method requireMethod(Class type, String name, Class... parameterTypes) throws ProtocolException3 {
      Method method = findMethod(type, name, Arrays.copyOf(parameterTypes, parameterTypes.length));
      if (method == null) {
         throw new ProtocolException3(RelayFailure2.TRANSPORT_FAILURE, "Required ALPN method is unavailable", null);
      }
      return method;
   }

   public static String getSelectedProtocol(SSLSocket socket, AlpnMode mode) throws ProtocolException3 {
      int ordinal = mode.ordinal();
      RelayFailure2 failure = RelayFailure2.TRANSPORT_FAILURE;
      // Mode ordinal 0 takes the standard path below and 1 the legacy path; any other ordinal goes
      // to Checks.noWhenBranchMatched.
      if (ordinal != 0) {
         if (ordinal == 1) {
            // Legacy providers report the selected protocol as raw bytes
            Object result = invoke(requireMethod(socket.getClass(), "getAlpnSelectedProtocol"), socket);
            byte[] bytes;
            if (result instanceof byte[]) {
               bytes = (byte[]) result;
            } else {
               bytes = null;
            }
            if (bytes == null) {
               throw new ProtocolException3(failure, "Legacy ALPN result is not bytes", null);
            }
            // ISO-8859-1 maps each byte to exactly one char, so no byte is rejected or lost; for
            // example the bytes 0x68 0x32 give the text h2.
            Charset charset = StandardCharsets.ISO_8859_1;
            return new String(bytes, charset);
         }
         Checks.noWhenBranchMatched();
         return null;
      }
      Object result = invoke(requireMethod(SSLSocket.class, "getApplicationProtocol"), socket);
      String protocol;
      if (result instanceof String) {
         protocol = (String) result;
      } else {
         protocol = null;
      }
      // A null result also fails the instanceof test and lands here, so this path never returns
      // null to callers.
      if (protocol == null) {
         throw new ProtocolException3(failure, "Standard ALPN result is not text", null);
      }
      return protocol;
   }
}
