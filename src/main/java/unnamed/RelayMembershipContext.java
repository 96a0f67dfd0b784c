/*
 * Holds a trust root, domain, readiness check, an optional credential cache and other optional
 * parts, and decrypts ciphertext with associated data through them. decryptWithKey tries the cache
 * first. When there is no cache or the cache yields nothing, it falls back to a protocol step
 * built on the trust root and domain. decryptWithToken goes straight to a trust-root protocol
 * step. Both methods call ensureOpen before and after the work, and close releases only the cache
 * handle.
 */
package unnamed;

import java.util.Arrays;

public final class RelayMembershipContext implements AutoCloseable {
    public final RelayPrincipalCertificate trustRoot;
    public final String domain;
    public final Task readyCheck;
    public final Transform ticket;
    public final Task fallbackSource;
    public final NotifyCredentials cacheHandle;
    public final Transform secondaryRoot;

    public RelayMembershipContext(RelayPrincipalCertificate trustRoot, String domain,
                           Task readyCheck, ProofSigner ticket, ChainedTask fallbackSource,
                           NotifyCredentials cacheHandle, Transform secondaryRoot, int defaultsMask) {
        // Set bits in the mask leave the matching optional argument unset
        ProofSigner ticketOrNull = (defaultsMask & 8) != 0 ? null : ticket;
        ChainedTask fallbackOrNull = (defaultsMask & 0x10) != 0 ? null : fallbackSource;
        NotifyCredentials cacheOrNull = (defaultsMask & 0x20) != 0 ? null : cacheHandle;
        this.trustRoot = trustRoot;
        this.domain = domain;
        this.readyCheck = readyCheck;
        this.ticket = ticketOrNull;
        this.fallbackSource = fallbackOrNull;
        this.cacheHandle = cacheOrNull;
        this.secondaryRoot = secondaryRoot;
    }

    /** The same context with the domain given before the trust root, as the notify session opener passes them. */
    public RelayMembershipContext(String domain, RelayPrincipalCertificate trustRoot,
                           Task readyCheck, ProofSigner ticket, ChainedTask fallbackSource,
                           NotifyCredentials cacheHandle, Transform secondaryRoot, int defaultsMask) {
        this(trustRoot, domain, readyCheck, ticket, fallbackSource, cacheHandle, secondaryRoot, defaultsMask);
    }

    public final byte[] decryptWithKey(byte[] ciphertext, EventKind key, byte[] aad, Task onDecrypted) {
        // A context that is not ready is reported as CLOSED before any decryption starts.
        ensureOpen();
        // lazyDecrypt, built from this context and onDecrypted, goes to whichever path runs.
        SwitchTask3 lazyDecrypt = new SwitchTask3(this, onDecrypted, 0);
        ErrorKind2 errorKind = ErrorKind2.FORMAT;
        byte[] plaintext = null;
        NotifyCredentials cache = cacheHandle;
        if (cache != null) {
            CborLimits decryptionParams = RelayWire.DEFAULT_PARAMS;
            DispatchTask7 decryptionTask = new DispatchTask7(ciphertext, aad, key, cache, lazyDecrypt, 12);
            try {
                plaintext = (byte[]) decryptionTask.call();
            } catch (RelayServiceException e) {
                throw e;
            } catch (Exception e) {
                ErrorReporter.fail(errorKind);
                return null;
            }
        }
        // A missing cache and a null cache result both lead to the trust-root path, and without a
        // trust root the failure is TRUST.
        if (plaintext == null) {
            RelayPrincipalCertificate trustRootNonNull = trustRoot;
            if (trustRootNonNull == null) {
                ErrorReporter.fail(ErrorKind2.TRUST);
                return null;
            } else {
                // The secondary decryptor is built with argument 1 here and with 0 in
                // decryptWithToken.
                ByteTransform2 secondaryDecrypt = new ByteTransform2(this, 1);
                CborLimits signingParams = RelayWire.DEFAULT_PARAMS;
                ProtocolStep step = new ProtocolStep(ciphertext, aad, trustRootNonNull, domain, key, lazyDecrypt, secondaryDecrypt, 3);
                try {
                    plaintext = (byte[]) step.execute();
                } catch (RelayServiceException e) {
                    throw e;
                } catch (Exception e) {
                    ErrorReporter.fail(errorKind);
                    return null;
                }
            }
        }
        try {
            // Readiness is checked again after decryption; if that check throws, the plaintext is
            // wiped before the error propagates, so a context closed during decryption does not
            // return it.
            ensureOpen();
            return plaintext;
        } catch (Throwable t) {
            ByteArrays.wipe(plaintext);
            throw t;
        }
    }

    public final byte[] decryptWithToken(byte[] ciphertext, RelayBootstrapGrant token, byte[] aad, Task onDecrypted) {
        ensureOpen();
        // There is no cache attempt on this path, so a missing trust root fails at once with
        // TRUST.
        RelayPrincipalCertificate trustRootNonNull = trustRoot;
        if (trustRootNonNull == null) {
            ErrorReporter.fail(ErrorKind2.TRUST);
            return null;
        }
        ErrorKind2 errorKind = ErrorKind2.FORMAT;
        byte[] plaintext = null;
        ByteTransform2 secondaryDecrypt = new ByteTransform2(this, 0);
        CborLimits signingParams = WireDefaults.DEFAULT_PARAMS;
        ProtocolStep step = new ProtocolStep(aad, domain, ciphertext, token, trustRootNonNull, onDecrypted, secondaryDecrypt);
        try {
            plaintext = (byte[]) step.execute();
        } catch (RelayServiceException e) {
            throw e;
        } catch (Exception e) {
            ErrorReporter.fail(errorKind);
            return null;
        }
        try {
            ensureOpen();
            return plaintext;
        } catch (Throwable t) {
            Arrays.fill(plaintext, 0, plaintext.length, (byte) 0);
            throw t;
        }
    }

    public final void ensureOpen() {
        // readyCheck must return a Boolean; a false result is reported as CLOSED.
        boolean isValid = (Boolean) readyCheck.invoke();
        CborLimits sessionParams = SessionWire.DEFAULT_PARAMS;
        if (!isValid) {
            ErrorReporter.fail(ErrorKind2.CLOSED);
        }
    }

    @Override
    public final void close() {
        // close affects only the cache handle; readiness is still decided by readyCheck, not by
        // close.
        NotifyCredentials cache = cacheHandle;
        if (cache != null) {
            cache.close();
        }
    }

    @Override
    public final String toString() {
        // The string form leaves out every field.
        return "RelayMembershipContext(REDACTED)";
    }
}
