/*
 * Adapts a java.util.logging Logger to the AbstractLogger API, mapping trace to FINEST, debug to
 * FINE, info to INFO, warn to WARNING and error to SEVERE. Each level method first checks
 * isLoggable at its level. When arguments are given, it expands the placeholders through
 * LogMessageFormatter, which returns the text and a Throwable as a ValuePair. Every message that
 * passes the check goes to logRecord, which builds a LogRecord, stamps it with this logger's name
 * and walks the current stack to fill in the calling class and method.
 */
package unnamed;

import java.io.Serializable;
import java.nio.channels.spi.AbstractSelector;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class JulLogger extends AbstractLogger {

    /**
     * logRecord treats stack frames whose class name equals this value, or this class's name, as the
     * logger's own when it looks for the caller.
     */
    public static final String loggerClassName = AbstractLogger.class.getName();

    /**
     * Transient, so a serialized copy does not carry the JUL logger.
     */
    public final transient Logger logger;


    /**
     * Passes the JUL logger's name up to the AbstractLogger constructor.
     */
    public JulLogger(Logger l) {
        super(l.getName());
        this.logger = l;
    }


    /**
     * Each is*Enabled method answers from the same JUL level test that the matching log methods
     * run.
     */
    @Override
    public final boolean isTraceEnabled() {
        return this.logger.isLoggable(Level.FINEST);
    }
    @Override
    public final boolean isDebugEnabled() {
        return this.logger.isLoggable(Level.FINE);
    }
    @Override
    public final boolean isInfoEnabled() {
        return this.logger.isLoggable(Level.INFO);
    }
    @Override
    public final boolean isWarnEnabled() {
        return this.logger.isLoggable(Level.WARNING);
    }
    @Override
    public final boolean isErrorEnabled() {
        return this.logger.isLoggable(Level.SEVERE);
    }


    @Override
    public final void trace(Throwable e) {
        Level l = Level.FINEST;
        if (this.logger.isLoggable(l)) {
            this.logRecord(l, "Could not determine if Unsafe is available", e);
        }
    }
    @Override
    public final void trace(AbstractSelector selector, Throwable cause) {
        Level l = Level.FINEST;
        if (this.logger.isLoggable(l)) {
            ValuePair pair = LogMessageFormatter.format(
                "failed to instrument a special java.util.Set into: {}", selector, cause);
            this.logRecord(l, (String) pair.first, (Throwable) pair.second);
        }
    }
    @Override
    public final void trace(AbstractSelector selector) {
        Level l = Level.FINEST;
        if (this.logger.isLoggable(l)) {
            ValuePair pair = LogMessageFormatter.formatSingle(
                selector, "instrumented a special java.util.Set into: {}");
            this.logRecord(l, (String) pair.first, (Throwable) pair.second);
        }
    }

    @Override
    public final void debug(String s) {
        Level l = Level.FINE;
        // The level test comes before any formatting, so a disabled level builds no strings.
        if (this.logger.isLoggable(l)) {
            this.logRecord(l, s, null);
        }
    }
    @Override
    public final void debug(String s, Object o, Object o2) {
        Level l = Level.FINE;
        if (this.logger.isLoggable(l)) {
            // The casts assume the pair holds the formatted text first and a Throwable or null
            // second.
            ValuePair pair = LogMessageFormatter.format(s, o, o2);
            this.logRecord(l, (String) pair.first, (Throwable) pair.second);
        }
    }
    @Override
    public final void debug(String s, Object... o) {
        Level l = Level.FINE;
        if (this.logger.isLoggable(l)) {
            ValuePair pair = LogMessageFormatter.arrayFormat(s, o);
            this.logRecord(l, (String) pair.first, (Throwable) pair.second);
        }
    }
    @Override
    public final void debug(Object o, String s) {
        Level l = Level.FINE;
        if (this.logger.isLoggable(l)) {
            ValuePair pair = LogMessageFormatter.formatSingle(o, s);
            this.logRecord(l, (String) pair.first, (Throwable) pair.second);
        }
    }
    @Override
    public final void debug(String s, Throwable t) {
        Level l = Level.FINE;
        if (this.logger.isLoggable(l)) {
            this.logRecord(l, s, t);
        }
    }

    @Override
    public final void info(String s) {
        Level l = Level.INFO;
        if (this.logger.isLoggable(l)) {
            this.logRecord(l, s, null);
        }
    }
    @Override
    public final void info(String s, Object... o) {
        Level l = Level.INFO;
        if (this.logger.isLoggable(l)) {
            ValuePair pair = LogMessageFormatter.arrayFormat(s, o);
            this.logRecord(l, (String) pair.first, (Throwable) pair.second);
        }
    }

    @Override
    public final void warn(String s) {
        Level l = Level.WARNING;
        if (this.logger.isLoggable(l)) {
            this.logRecord(l, s, null);
        }
    }
    @Override
    public final void warn(Object o, String s) {
        Level l = Level.WARNING;
        if (this.logger.isLoggable(l)) {
            ValuePair pair = LogMessageFormatter.formatSingle(o, s);
            this.logRecord(l, (String) pair.first, (Throwable) pair.second);
        }
    }
    @Override
    public final void warn(String s, Object o, Object o2) {
        Level l = Level.WARNING;
        if (this.logger.isLoggable(l)) {
            ValuePair pair = LogMessageFormatter.format(s, o, o2);
            this.logRecord(l, (String) pair.first, (Throwable) pair.second);
        }
    }
    @Override
    public final void warn(String s, Object... o) {
        Level l = Level.WARNING;
        if (this.logger.isLoggable(l)) {
            ValuePair pair = LogMessageFormatter.arrayFormat(s, o);
            this.logRecord(l, (String) pair.first, (Throwable) pair.second);
        }
    }
    @Override
    public final void warn(String s, Throwable t) {
        Level l = Level.WARNING;
        if (this.logger.isLoggable(l)) {
            this.logRecord(l, s, t);
        }
    }

    @Override
    public final void error(String s) {
        Level l = Level.SEVERE;
        if (this.logger.isLoggable(l)) {
            this.logRecord(l, s, null);
        }
    }
    @Override
    public final void error(Object o, String s) {
        Level l = Level.SEVERE;
        if (this.logger.isLoggable(l)) {
            ValuePair pair = LogMessageFormatter.formatSingle(o, s);
            this.logRecord(l, (String) pair.first, (Throwable) pair.second);
        }
    }
    @Override
    public final void error(String s, Object o, Serializable o2) {
        Level l = Level.SEVERE;
        if (this.logger.isLoggable(l)) {
            ValuePair pair = LogMessageFormatter.format(s, o, o2);
            this.logRecord(l, (String) pair.first, (Throwable) pair.second);
        }
    }
    @Override
    public final void error(String s, Object... o) {
        Level l = Level.SEVERE;
        if (this.logger.isLoggable(l)) {
            ValuePair pair = LogMessageFormatter.arrayFormat(s, o);
            this.logRecord(l, (String) pair.first, (Throwable) pair.second);
        }
    }
    @Override
    public final void error(String s, Throwable t) {
        Level l = Level.SEVERE;
        if (this.logger.isLoggable(l)) {
            this.logRecord(l, s, t);
        }
    }

    @Override
    public final void logStreamException2(Object... a) {
        Level l = Level.FINEST;
        if (this.logger.isLoggable(l)) {
            ValuePair pair = LogMessageFormatter.arrayFormat("{} Stream exception thrown for unknown stream {}.", a);
            this.logRecord(l, (String) pair.first, (Throwable) pair.second);
        }
    }

    @Override
    public final void logSuppressed(Throwable cause, Throwable suppressing) {
        Level l = Level.INFO;
        if (this.logger.isLoggable(l)) {
            ValuePair pair = LogMessageFormatter.format(
                    "Throwable being suppressed because Throwable {} is already pending", suppressing, cause);
            this.logRecord(l, (String) pair.first, (Throwable) pair.second);
        }
    }

    /**
     * Does no level test of its own; it relies on the caller having checked isLoggable.
     */
    public final void logRecord(Level lvl, String msg, Throwable throwable) {
        LogRecord record = new LogRecord(lvl, msg);
        record.setLoggerName(this.name);
        record.setThrown(throwable);
        // A new Throwable captures the current call stack, whose first frame is normally logRecord
        // itself.
        StackTraceElement[] ste = (new Throwable()).getStackTrace();

        // Find the first frame that belongs to this logger.
        int i = 0;
        while (true) {
            // If no frame matches, i becomes -1 and the second loop then starts over at index 0.
            if (i >= ste.length) {
                i = -1;
                break;
            }

            String className = ste[i].getClassName();
            // Matches frames of JulLogger or AbstractLogger; because logRecord's own frame is a
            // JulLogger frame, this normally stops at index 0.
            if (className.equals(JulLogger.class.getName()) || className.equals(JulLogger.loggerClassName)) {
                break;
            }

            ++i;
        }

        // The caller is the first frame after it that does not belong to the logger.
        String className;
        // Skips over consecutive logger frames; for example, the stack [logRecord, debug,
        // Caller.doWork] stops the first loop at 0, skips debug at 1 and ends at i = 2, so the
        // source is Caller.doWork.
        do {
            ++i;
            if (i >= ste.length) {
                i = -1;
                break;
            }

            className = ste[i].getClassName();
        } while (className.equals(JulLogger.class.getName()) || className.equals(JulLogger.loggerClassName));

        // If every later frame belongs to the logger, the source class and method stay unset.
        if (i != -1) {
            StackTraceElement caller = ste[i];
            record.setSourceClassName(caller.getClassName());
            record.setSourceMethodName(caller.getMethodName());
        }

        // Logger.log applies JUL's own level and filter checks again before passing the record to
        // the handlers.
        this.logger.log(record);
    }

}
