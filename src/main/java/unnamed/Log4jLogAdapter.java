/*
 * Routes this program's logging calls to a log4j Logger, choosing a log4j level per call. It
 * probes once, at construction, whether the Logger has TRACE methods, and every trace-level method
 * then logs at TRACE or falls back to DEBUG. Parameterized calls are formatted through CborCodec
 * only after the level check passes, so disabled levels cost no formatting.
 */
package unnamed;

import java.io.Serializable;
import java.nio.channels.spi.AbstractSelector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Adapts AbstractLogger calls to a log4j Logger. Each call passes this class's name as the caller
 * class name, which log4j uses to find the call site for location info.
 */
public final class Log4jLogAdapter extends AbstractLogger {
    private static final String CALLER_CLASS = Log4jLogAdapter.class.getName();

    /**
     * Fixed at construction. When false, every trace method checks and logs at DEBUG instead.
     */
    public final boolean traceCapable;
    public final transient Logger logger;

    public Log4jLogAdapter(Logger logger) {
        super(logger.getName());
        this.logger = logger;
        // Probed once here, so no trace call needs its own try/catch.
        this.traceCapable = checkTraceSupport();
    }

    // Older log4j versions lack the TRACE level methods.
    public final boolean checkTraceSupport() {
        try {
            // On a Logger class without this method, the call fails at link time with
            // NoSuchMethodError, and the catch turns that into false.
            logger.isTraceEnabled();
            return true;
        } catch (java.lang.NoSuchMethodError e) {
            return false;
        }
    }

    @Override
    public final boolean isTraceEnabled() {
        // Without TRACE support, trace output is emitted at DEBUG, so DEBUG being enabled is what
        // decides it.
        return this.traceCapable ? this.logger.isTraceEnabled() : this.logger.isDebugEnabled();
    }

    @Override
    public final void traceSetInstrumented(AbstractSelector abstractSelector) {
        if (isTraceEnabled()) {
            // The result carries the formatted message and a throwable field, and both are handed
            // to log4j as message and cause.
            CertificateBase certificateBase = CborCodec.formatSingle(abstractSelector, "instrumented a special java.util.Set into: {}");
            this.logger.log(CALLER_CLASS, this.traceCapable ? Level.TRACE : Level.DEBUG, (String) certificateBase.message, (Throwable) certificateBase.throwable);
        }
    }

    @Override
    public final void traceSetInstrumentFailed(AbstractSelector abstractSelector, Throwable th) {
        if (isTraceEnabled()) {
            CertificateBase certificateBase = CborCodec.formatPair("failed to instrument a special java.util.Set into: {}", abstractSelector, th);
            this.logger.log(CALLER_CLASS, this.traceCapable ? Level.TRACE : Level.DEBUG, (String) certificateBase.message, (Throwable) certificateBase.throwable);
        }
    }

    @Override
    public final void traceUnsafeCheckFailed(Throwable th) {
        // No guard is needed here because the message is a constant and nothing has to be
        // formatted; log4j's log still drops the record below the logger's level.
        this.logger.log(CALLER_CLASS, this.traceCapable ? Level.TRACE : Level.DEBUG, "Could not determine if Unsafe is available", th);
    }

    @Override
    public final void infoSuppressed(Throwable th, Throwable th2) {
        if (this.logger.isInfoEnabled()) {
            // The pending throwable th2 fills the placeholder and the suppressed one, th, is
            // passed as the second argument.
            CertificateBase certificateBaseN = CborCodec.formatPair("Throwable being suppressed because Throwable {} is already pending", th2, th);
            this.logger.log(CALLER_CLASS, Level.INFO, (String) certificateBaseN.message, (Throwable) certificateBaseN.throwable);
        }
    }

    @Override
    public final void traceUnknownStream(Object... objArr) {
        if (isTraceEnabled()) {
            // The pattern has two placeholders, filled in order from the varargs.
            CertificateBase certificateBaseH = CborCodec.formatArray("{} Stream exception thrown for unknown stream {}.", objArr);
            this.logger.log(CALLER_CLASS, this.traceCapable ? Level.TRACE : Level.DEBUG, (String) certificateBaseH.message, (Throwable) certificateBaseH.throwable);
        }
    }

    @Override
    public final boolean isDebugEnabled() {
        return this.logger.isDebugEnabled();
    }

    @Override
    public final void debugPair(String str, Object obj, Object obj2) {
        // The check comes first, so formatting the pattern is skipped when DEBUG is off.
        if (this.logger.isDebugEnabled()) {
            CertificateBase certificateBaseN = CborCodec.formatPair(str, obj, obj2);
            this.logger.log(CALLER_CLASS, Level.DEBUG, (String) certificateBaseN.message, (Throwable) certificateBaseN.throwable);
        }
    }

    @Override
    public final void debugArgs(String str, Object... objArr) {
        if (this.logger.isDebugEnabled()) {
            CertificateBase certificateBaseH = CborCodec.formatArray(str, objArr);
            this.logger.log(CALLER_CLASS, Level.DEBUG, (String) certificateBaseH.message, (Throwable) certificateBaseH.throwable);
        }
    }

    @Override
    public final void debugArg(Object obj, String str) {
        if (this.logger.isDebugEnabled()) {
            CertificateBase certificateBaseM = CborCodec.formatSingle(obj, str);
            this.logger.log(CALLER_CLASS, Level.DEBUG, (String) certificateBaseM.message, (Throwable) certificateBaseM.throwable);
        }
    }

    @Override
    public final boolean isInfoEnabled() {
        return this.logger.isInfoEnabled();
    }

    @Override
    public final void infoArgs(String str, Object... objArr) {
        if (this.logger.isInfoEnabled()) {
            CertificateBase certificateBaseH = CborCodec.formatArray(str, objArr);
            this.logger.log(CALLER_CLASS, Level.INFO, (String) certificateBaseH.message, (Throwable) certificateBaseH.throwable);
        }
    }

    @Override
    public final void debug(String str) {
        // A plain string needs no formatting, so this passes through unguarded and log4j filters
        // by level itself.
        this.logger.log(CALLER_CLASS, Level.DEBUG, str, (Throwable) null);
    }

    @Override
    public final void info(String str) {
        this.logger.log(CALLER_CLASS, Level.INFO, str, (Throwable) null);
    }

    @Override
    public final boolean isWarnEnabled() {
        // log4j's Logger has no isWarnEnabled, so the WARN check goes through isEnabledFor.
        return this.logger.isEnabledFor(Level.WARN);
    }

    @Override
    public final void warnArgs(String str, Object... objArr) {
        if (this.logger.isEnabledFor(Level.WARN)) {
            CertificateBase certificateBaseH = CborCodec.formatArray(str, objArr);
            this.logger.log(CALLER_CLASS, Level.WARN, (String) certificateBaseH.message, (Throwable) certificateBaseH.throwable);
        }
    }

    @Override
    public final void warnPair(String str, Object obj, Object obj2) {
        if (this.logger.isEnabledFor(Level.WARN)) {
            CertificateBase certificateBaseN = CborCodec.formatPair(str, obj, obj2);
            this.logger.log(CALLER_CLASS, Level.WARN, (String) certificateBaseN.message, (Throwable) certificateBaseN.throwable);
        }
    }

    @Override
    public final void warnArg(Object obj, String str) {
        if (this.logger.isEnabledFor(Level.WARN)) {
            CertificateBase certificateBaseM = CborCodec.formatSingle(obj, str);
            this.logger.log(CALLER_CLASS, Level.WARN, (String) certificateBaseM.message, (Throwable) certificateBaseM.throwable);
        }
    }

    @Override
    public final void warn(String str) {
        this.logger.log(CALLER_CLASS, Level.WARN, str, (Throwable) null);
    }

    @Override
    public final boolean isErrorEnabled() {
        // Likewise there is no isErrorEnabled, so the ERROR check also uses isEnabledFor.
        return this.logger.isEnabledFor(Level.ERROR);
    }

    @Override
    public final void errorArgs(String str, Object... objArr) {
        if (this.logger.isEnabledFor(Level.ERROR)) {
            CertificateBase certificateBaseH = CborCodec.formatArray(str, objArr);
            this.logger.log(CALLER_CLASS, Level.ERROR, (String) certificateBaseH.message, (Throwable) certificateBaseH.throwable);
        }
    }

    @Override
    public final void errorPair(String str, Object obj, Serializable serializable) {
        if (this.logger.isEnabledFor(Level.ERROR)) {
            // The Serializable third argument is formatted like any other object argument.
            CertificateBase certificateBaseN = CborCodec.formatPair(str, obj, serializable);
            this.logger.log(CALLER_CLASS, Level.ERROR, (String) certificateBaseN.message, (Throwable) certificateBaseN.throwable);
        }
    }

    @Override
    public final void errorArg(Object obj, String str) {
        if (this.logger.isEnabledFor(Level.ERROR)) {
            CertificateBase certificateBaseM = CborCodec.formatSingle(obj, str);
            this.logger.log(CALLER_CLASS, Level.ERROR, (String) certificateBaseM.message, (Throwable) certificateBaseM.throwable);
        }
    }

    @Override
    public final void error(String str) {
        this.logger.log(CALLER_CLASS, Level.ERROR, str, (Throwable) null);
    }

    @Override
    public final void warnThrowable(String str, Throwable th) {
        // The throwable goes to log4j directly as the cause, with no pattern formatting.
        this.logger.log(CALLER_CLASS, Level.WARN, str, th);
    }

    @Override
    public final void errorThrowable(String str, Throwable th) {
        this.logger.log(CALLER_CLASS, Level.ERROR, str, th);
    }

    @Override
    public final void debugThrowable(String str, Throwable th) {
        this.logger.log(CALLER_CLASS, Level.DEBUG, str, th);
    }
}
