package unnamed;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.nio.channels.spi.AbstractSelector;

/**
 * The internal logger. A backend gives the level checks and the four plain-message calls; every
 * other call formats its "{}" anchors, checks the level and hands the text, with the stack trace of
 * any throwable, to those four. Trace messages go out at debug level.
 */
public interface Logger2 extends Tag, LoggerView, BufferLogger, ClassLogger {
    boolean isTraceEnabled();

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isWarnEnabled();

    boolean isErrorEnabled();

    void debug(String msg);

    void info(String msg);

    void warn(String msg);

    void error(String msg);

    static String withCause(String msg, Throwable cause) {
        if (cause == null) {
            return msg;
        }
        StringWriter out = new StringWriter();
        cause.printStackTrace(new PrintWriter(out));
        return (msg == null ? "" : msg + '\n') + out;
    }

    static String text(ValuePair pair) {
        return withCause((String) pair.first, (Throwable) pair.second);
    }

    // Trace level.

    default void trace(String msg) {
        if (isTraceEnabled()) {
            debug(msg);
        }
    }

    default void trace(Object... args) {
        if (isTraceEnabled()) {
            debug(text(LogMessageFormatter.arrayFormat("{} Stream exception thrown for unknown stream {}.", args)));
        }
    }

    default void trace(Throwable cause) {
        traceUnsafeCheck(cause);
    }

    default void trace(AbstractSelector selector) {
        traceInstrumented(selector);
    }

    default void trace(AbstractSelector selector, Throwable cause) {
        traceInstrumentFailure(selector, cause);
    }

    default void traceInstrumented(AbstractSelector selector) {
        if (isTraceEnabled()) {
            debug(text(LogMessageFormatter.formatSingle(selector, "instrumented a special java.util.Set into: {}")));
        }
    }

    default void traceInstrumentFailure(AbstractSelector selector, Throwable cause) {
        if (isTraceEnabled()) {
            debug(text(LogMessageFormatter.format("failed to instrument a special java.util.Set into: {}", selector, cause)));
        }
    }

    default void traceSetInstrumented(AbstractSelector selector) {
        traceInstrumented(selector);
    }

    default void traceSetInstrumentFailed(AbstractSelector selector, Throwable cause) {
        traceInstrumentFailure(selector, cause);
    }

    default void traceUnsafeCheck(Throwable cause) {
        if (isTraceEnabled()) {
            debug(withCause("Could not determine if Unsafe is available", cause));
        }
    }

    default void traceUnsafeCheckFailed(Throwable cause) {
        traceUnsafeCheck(cause);
    }

    default void traceUnknownStream(Object... args) {
        trace(args);
    }

    default void logUnknownStream(Object... args) {
        trace(args);
    }

    default void logStreamException(Object... args) {
        trace(args);
    }

    default void logStreamException2(Object... args) {
        trace(args);
    }

    // Debug level.

    default void debug(String format, Object arg1, Object arg2) {
        if (isDebugEnabled()) {
            debug(text(LogMessageFormatter.format(format, arg1, arg2)));
        }
    }

    default void debug(String format, Object... args) {
        if (isDebugEnabled()) {
            debug(text(LogMessageFormatter.arrayFormat(format, args)));
        }
    }

    default void debug(Object arg, String format) {
        if (isDebugEnabled()) {
            debug(text(LogMessageFormatter.formatSingle(arg, format)));
        }
    }

    @Override
    default void debug(String msg, Throwable cause) {
        if (isDebugEnabled()) {
            debug(withCause(msg, cause));
        }
    }

    default void debugArg(Object arg, String format) {
        debug(arg, format);
    }

    default void debugArgs(String format, Object... args) {
        debug(format, args);
    }

    default void debugPair(String format, Object arg1, Object arg2) {
        debug(format, arg1, arg2);
    }

    default void debugThrowable(String msg, Throwable cause) {
        debug(msg, cause);
    }

    default void log(String format, Object... args) {
        debug(format, args);
    }

    default void logWithCause(String format, Object arg1, Object arg2, Throwable cause) {
        debug(format, arg1, arg2, cause);
    }

    default void c(String format, Object arg, Throwable cause) {
        debug(format, arg, cause);
    }

    @Override
    default boolean d() {
        return isDebugEnabled();
    }

    @Override
    default void q(Object arg, String format) {
        debug(arg, format);
    }

    // Info level.

    default void info(String format, Object... args) {
        if (isInfoEnabled()) {
            info(text(LogMessageFormatter.arrayFormat(format, args)));
        }
    }

    default void infoArgs(String format, Object... args) {
        info(format, args);
    }

    default void logSuppressed(Throwable suppressed, Throwable pending) {
        if (isInfoEnabled()) {
            info(text(LogMessageFormatter.format("Throwable being suppressed because Throwable {} is already pending", pending, suppressed)));
        }
    }

    default void infoSuppressed(Throwable suppressed, Throwable pending) {
        logSuppressed(suppressed, pending);
    }

    // Warn level.

    default void warn(Object arg, String format) {
        if (isWarnEnabled()) {
            warn(text(LogMessageFormatter.formatSingle(arg, format)));
        }
    }

    default void warn(String format, Object arg1, Object arg2) {
        if (isWarnEnabled()) {
            warn(text(LogMessageFormatter.format(format, arg1, arg2)));
        }
    }

    @Override
    default void warn(String format, Object arg, Throwable cause) {
        warn(format, arg, (Object) cause);
    }

    default void warn(String format, Object... args) {
        if (isWarnEnabled()) {
            warn(text(LogMessageFormatter.arrayFormat(format, args)));
        }
    }

    default void warn(String msg, Throwable cause) {
        if (isWarnEnabled()) {
            warn(withCause(msg, cause));
        }
    }

    default void warnArg(Object arg, String format) {
        warn(arg, format);
    }

    default void warnArgs(String format, Object... args) {
        warn(format, args);
    }

    default void warnPair(String format, Object arg1, Object arg2) {
        warn(format, arg1, arg2);
    }

    default void warnThrowable(String msg, Throwable cause) {
        warn(msg, cause);
    }

    default void warnWithArg(Object arg, String format) {
        warn(arg, format);
    }

    default void warnWithCause(String msg, Throwable cause) {
        warn(msg, cause);
    }

    default void warnWithCause(String format, Object arg, Throwable cause) {
        warn(format, arg, (Object) cause);
    }

    default void logUncaught(RuntimeException cause) {
        warnWithCause("Unexpected exception:", cause);
    }

    @Override
    default boolean b() {
        return isWarnEnabled();
    }

    @Override
    default void A(Throwable cause) {
        warnWithCause("Unexpected exception:", cause);
    }

    // Error level.

    default void error(Object arg, String format) {
        if (isErrorEnabled()) {
            error(text(LogMessageFormatter.formatSingle(arg, format)));
        }
    }

    default void error(String format, Object arg1, Serializable arg2) {
        if (isErrorEnabled()) {
            error(text(LogMessageFormatter.format(format, arg1, arg2)));
        }
    }

    default void error(String format, Object... args) {
        if (isErrorEnabled()) {
            error(text(LogMessageFormatter.arrayFormat(format, args)));
        }
    }

    default void error(String msg, Throwable cause) {
        if (isErrorEnabled()) {
            error(withCause(msg, cause));
        }
    }

    default void errorArg(Object arg, String format) {
        error(arg, format);
    }

    default void errorArgs(String format, Object... args) {
        error(format, args);
    }

    default void errorPair(String format, Object arg1, Serializable arg2) {
        error(format, arg1, arg2);
    }

    default void errorThrowable(String msg, Throwable cause) {
        error(msg, cause);
    }
}
