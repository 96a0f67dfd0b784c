/*
 * Adapts an SLF4J LocationAwareLogger to AbstractSlf4jLogger. Each logging method first checks the
 * backend's flag for its level, so messages are formatted only when they will be written. The
 * message then goes through one of three helpers: logPlain for a bare message, logWithThrowable
 * for a message with a throwable, and logFormatted for a MessageFormatter tuple. The helpers pass
 * no marker and no argument array, because all formatting is done here before the backend is
 * called.
 */
package unnamed;

import java.io.Serializable;
import java.nio.channels.spi.AbstractSelector;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;
import org.slf4j.spi.LocationAwareLogger;

// The class name is handed to the backend as the caller FQCN so it can locate the calling frame.
public final class LocationAwareSlf4jLogger extends AbstractSlf4jLogger {
   /**
    * Transient, so Java serialization leaves the backend out.
    */
   public final transient LocationAwareLogger logger;

   public LocationAwareSlf4jLogger(LocationAwareLogger logger) {
      // The superclass takes the backend's name, so both report the same logger name.
      super(logger.getName());
      this.logger = logger;
   }

   public final void logPlain(int priority, String msg) {
      // Marker and argument array are null because msg is already the final text.
      this.logger.log(null, LocationAwareSlf4jLogger.class.getName(), priority, msg, null, null);
   }

   public final void logWithThrowable(int priority, String msg, Throwable th) {
      this.logger.log(null, LocationAwareSlf4jLogger.class.getName(), priority, msg, null, th);
   }

   public final void logFormatted(int priority, FormattingTuple tuple) {
      // The tuple's throwable is set by MessageFormatter when the last argument is a Throwable;
      // otherwise it is null.
      this.logger.log(null, LocationAwareSlf4jLogger.class.getName(), priority, tuple.getMessage(), null, tuple.getThrowable());
   }

   @Override
   public final boolean isTraceEnabled() {
      return this.logger.isTraceEnabled();
   }

   @Override
   public final boolean isDebugEnabled() {
      return this.logger.isDebugEnabled();
   }

   @Override
   public final boolean isInfoEnabled() {
      return this.logger.isInfoEnabled();
   }

   @Override
   public final boolean isWarnEnabled() {
      return this.logger.isWarnEnabled();
   }

   @Override
   public final boolean isErrorEnabled() {
      return this.logger.isErrorEnabled();
   }

   @Override
   public final void traceInstrumented(AbstractSelector selector) {
      if (this.isTraceEnabled()) {
         // The level check comes before format, so the selector's toString runs only when trace is
         // on.
         this.logFormatted(LocationAwareLogger.TRACE_INT, MessageFormatter.format("instrumented a special java.util.Set into: {}", selector));
      }
   }

   @Override
   public final void traceInstrumentFailure(AbstractSelector selector, Throwable cause) {
      if (this.isTraceEnabled()) {
         // One placeholder with two arguments: the selector fills the placeholder and the trailing
         // cause becomes the tuple's throwable instead of being printed inline.
         this.logFormatted(LocationAwareLogger.TRACE_INT, MessageFormatter.format("failed to instrument a special java.util.Set into: {}", selector, cause));
      }
   }

   @Override
   public final void logUnknownStream(Object... args) {
      if (this.isTraceEnabled()) {
         // The two placeholders take the first two arguments; a further trailing Throwable is
         // attached as the throwable.
         this.logFormatted(LocationAwareLogger.TRACE_INT, MessageFormatter.arrayFormat("{} Stream exception thrown for unknown stream {}.", args));
      }
   }

   @Override
   public final void traceUnsafeCheck(Throwable th) {
      if (this.isTraceEnabled()) {
         this.logWithThrowable(LocationAwareLogger.TRACE_INT, "Could not determine if Unsafe is available", th);
      }
   }

   @Override
   public final void logSuppressed(Throwable suppressed, Throwable pending) {
      if (this.isInfoEnabled()) {
         // The arguments are swapped from the parameter order: pending fills the single
         // placeholder and suppressed, as a Throwable, is attached so that its stack trace is
         // logged.
         this.logFormatted(LocationAwareLogger.INFO_INT, MessageFormatter.format("Throwable being suppressed because Throwable {} is already pending", pending, suppressed));
      }
   }

   @Override
   public final void debug(String msg) {
      if (this.isDebugEnabled()) {
         this.logPlain(LocationAwareLogger.DEBUG_INT, msg);
      }
   }

   @Override
   public final void debug(String msg, Throwable cause) {
      if (this.isDebugEnabled()) {
         this.logWithThrowable(LocationAwareLogger.DEBUG_INT, msg, cause);
      }
   }

   @Override
   public final void warn(String msg) {
      if (this.isWarnEnabled()) {
         this.logPlain(LocationAwareLogger.WARN_INT, msg);
      }
   }

   @Override
   public final void debug(String format, Object arg1, Object arg2) {
      if (this.isDebugEnabled()) {
         this.logFormatted(LocationAwareLogger.DEBUG_INT, MessageFormatter.format(format, arg1, arg2));
      }
   }

   @Override
   public final void warn(Object arg, String format) {
      if (this.isWarnEnabled()) {
         // The parameters arrive as argument then format, but MessageFormatter still receives the
         // format first; error and debug have the same form.
         this.logFormatted(LocationAwareLogger.WARN_INT, MessageFormatter.format(format, arg));
      }
   }

   @Override
   public final void warn(String format, Object... args) {
      if (this.isWarnEnabled()) {
         this.logFormatted(LocationAwareLogger.WARN_INT, MessageFormatter.arrayFormat(format, args));
      }
   }

   @Override
   public final void info(String format, Object... args) {
      if (this.isInfoEnabled()) {
         this.logFormatted(LocationAwareLogger.INFO_INT, MessageFormatter.arrayFormat(format, args));
      }
   }

   @Override
   public final void warn(String msg, Throwable cause) {
      if (this.isWarnEnabled()) {
         this.logWithThrowable(LocationAwareLogger.WARN_INT, msg, cause);
      }
   }

   @Override
   public final void warn(String format, Object arg1, Object arg2) {
      if (this.isWarnEnabled()) {
         this.logFormatted(LocationAwareLogger.WARN_INT, MessageFormatter.format(format, arg1, arg2));
      }
   }

   @Override
   public final void info(String msg) {
      if (this.isInfoEnabled()) {
         this.logPlain(LocationAwareLogger.INFO_INT, msg);
      }
   }

   @Override
   public final void error(String msg) {
      if (this.isErrorEnabled()) {
         this.logPlain(LocationAwareLogger.ERROR_INT, msg);
      }
   }

   @Override
   public final void error(String msg, Throwable cause) {
      if (this.isErrorEnabled()) {
         this.logWithThrowable(LocationAwareLogger.ERROR_INT, msg, cause);
      }
   }

   @Override
   public final void error(String format, Object arg1, Serializable arg2) {
      if (this.isErrorEnabled()) {
         // arg2 is typed Serializable but is formatted just like the two-argument warn and debug
         // overloads.
         this.logFormatted(LocationAwareLogger.ERROR_INT, MessageFormatter.format(format, arg1, arg2));
      }
   }

   @Override
   public final void error(String format, Object... args) {
      if (this.isErrorEnabled()) {
         this.logFormatted(LocationAwareLogger.ERROR_INT, MessageFormatter.arrayFormat(format, args));
      }
   }

   @Override
   public final void error(Object arg, String format) {
      if (this.isErrorEnabled()) {
         // Argument-first overload, formatted the same way as the warn version.
         this.logFormatted(LocationAwareLogger.ERROR_INT, MessageFormatter.format(format, arg));
      }
   }

   @Override
   public final void debug(String format, Object... args) {
      if (this.isDebugEnabled()) {
         // With arrayFormat, a Throwable in the last position is split off as the throwable, not
         // formatted into the text.
         this.logFormatted(LocationAwareLogger.DEBUG_INT, MessageFormatter.arrayFormat(format, args));
      }
   }

   @Override
   public final void debug(Object arg, String format) {
      if (this.isDebugEnabled()) {
         this.logFormatted(LocationAwareLogger.DEBUG_INT, MessageFormatter.format(format, arg));
      }
   }
}
