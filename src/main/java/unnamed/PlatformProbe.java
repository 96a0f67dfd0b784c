/*
 * Runs one platform lookup chosen by kind as a PrivilegedAction, returning its result from run.
 * Kind 0 works out the listen backlog. Kind 1 sets a system property. Kinds 2 to 7 load classes, a
 * class loader, the Unsafe instance or a ByteBuffer method. Any other kind yields the line
 * separator. Kinds 2, 5 and 6 return a caught Throwable as the result instead of throwing, so
 * callers must check the type of what comes back.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.security.PrivilegedAction;

import sun.misc.Unsafe;

public final class PlatformProbe implements PrivilegedAction {
   public final int kind;

   public PlatformProbe(int i) { this.kind = i; }

   @Override
   public final Object run() {
      switch (this.kind) {
         case 0: {
            // Listen backlog: platform default, replaced by /proc or sysctl when those can be read
            int somaxconn = ByteArrayConstants.useBacklog200
                  ? 200
                  : (ByteArrayConstants.useBacklog128 ? 128 : 4096);
            File file = new File("/proc/sys/net/core/somaxconn");
            BufferedReader reader = null;

            try {
               if (!file.exists()) {
                  Integer sysctlValue = null;
                  // Sysctl is tried only when the file is absent and the property is true. It
                  // reads kern.ipc.somaxconn first, then kern.ipc.soacceptqueue.
                  if (SystemProperties.getBoolean("io.netty.net.somaxconn.trySysctl", false)) {
                     sysctlValue = Sysctl.readInt("kern.ipc.somaxconn");
                     if (sysctlValue == null) {
                        sysctlValue = Sysctl.readInt("kern.ipc.soacceptqueue");
                        if (sysctlValue != null) {
                           somaxconn = sysctlValue;
                        }
                     } else {
                        somaxconn = sysctlValue;
                     }
                  }

                  // This also logs when the property is false, because sysctlValue then stays
                  // null.
                  if (sysctlValue == null) {
                     Sysctl.logger.log("Failed to get SOMAXCONN from sysctl and file {}. Default: {}", file, somaxconn);
                  }
               } else {
                  BufferedReader opened = new BufferedReader(
                        new InputStreamReader(new SafeInputStream(new FileInputStream(file)))
                  );
                  reader = opened;

                  String line = opened.readLine();
                  // An empty file gives a null line, and parseInt throws for it or for non-numeric
                  // text. The catch below then leaves the default in place.
                  somaxconn = Integer.parseInt(line);
                  Logger2 logger = Sysctl.logger;
                  if (logger.isDebugEnabled()) {
                     logger.log("{}: {}", file, somaxconn);
                  }
               }
            } catch (Exception e) {
               Logger2 logger = Sysctl.logger;
               if (logger.isDebugEnabled()) {
                  logger.logWithCause("Failed to get SOMAXCONN from sysctl and file {}. Default: {}", file, somaxconn, e);
               }
            } finally {
               // The reader is only opened on the file branch. Close failures are ignored, so the
               // backlog value is still returned.
               if (reader != null) {
                  try {
                     reader.close();
                  } catch (Exception ignored) {
                  }
               }
            }

            return somaxconn;
         }
         case 1:
            System.setProperty("sun.nio.ch.bugLevel", "");
            // Leaving the switch returns null from the final statement.
            break;
         case 2:
            try {
               // reading the static field makes sure its class is initialized
               Logger2 platformLogger = ByteArrayConstants.logger;
               // Passing false loads SelectorImpl without running its static initializer.
               return Class.forName("sun.nio.ch.SelectorImpl", false, ByteArrayConfig.getLoader());
            } catch (Throwable t) {
               return t;
            }
         case 3:
            return UnsafeAccess.unsafe;
         case 4:
            return ClassLoader.getSystemClassLoader();
         case 5:
            try {
               Field field = Unsafe.class.getDeclaredField("theUnsafe");
               // A non-null value from trySetAccessible is returned in place of the field. Only a
               // null result leads to reading the static theUnsafe field.
               Object result = RelayProtocol2.trySetAccessible(field, false);
               if (result == null) {
                  result = field.get(null);
               }

               return result;
            } catch (NoSuchFieldException | SecurityException | NoClassDefFoundError | IllegalAccessException e) {
               return e;
            }
         case 6:
            try {
               return ByteArrayConfig.loaderOf(ByteArrayConfig.class)
                  .loadClass("jdk.internal.misc.Unsafe")
                  .getDeclaredMethod("getUnsafe")
                  .invoke(null);
            } catch (Throwable t) {
               return t;
            }
         case 7:
            try {
               return ByteBuffer.class.getDeclaredMethod("alignedSlice", int.class);
            } catch (Exception e) {
               // Any failure to find alignedSlice(int) yields null rather than an exception
               // object.
               return null;
            }
         default:
            return System.getProperty("line.separator");
      }

      return null;
   }
}
