/*
 * Single-use proof-of-possession ticket that keeps a private copy of a secret nonce and accepts
 * one proof within 120 seconds of creation. pop rejects a used or closed ticket, checks the clock,
 * verifies the parsed proof against the credential, and checks the clock again. It then marks
 * itself used and wipes the secret. checkClock closes the ticket if time goes backwards or reaches
 * the deadline.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

public final class RecoveryTicket implements AutoCloseable {
    public final PopChallengeFrame credential;
    public final RecoveryContext clock;
    public final Task timeSource;
    public final long deadline;
    public final byte[] secretCopy;
    public boolean popped;
    public boolean closed;
    public long lastTime;

    public RecoveryTicket(PopChallengeFrame cred, RecoveryContext clock, byte[] secret, Task timeSource, long nowUptime, long epochBase) {
        this.credential = cred;
        this.clock = clock;
        this.timeSource = timeSource;
        // The time source must report in the same units and base as nowUptime, because its
        // readings are compared against this deadline.
        this.deadline = nowUptime + 120000L;
        // The secret is copied, so zeroing it on close leaves the caller's array untouched.
        this.secretCopy = Arrays.copyOf(secret, secret.length);
        this.lastTime = epochBase;
    }

    @Override
    public final synchronized void close() {
        byte[] data = this.secretCopy;
        Arrays.fill(data, 0, data.length, (byte) 0);
        this.closed = true;
    }

    public final void checkClock() {
    	long time = ((Number) this.timeSource.call()).longValue();
    	
        // A reading earlier than the last one closes the ticket for good; for example, lastTime
        // 5000 followed by a reading of 4000 throws CLOCK_REVERSED.
        if (time < this.lastTime) {
            this.close();
            Object descriptor = RecoverySchema.schemaKeys;
            throw new RecoveryControlException(CapsuleError.CLOCK_REVERSED);
        }
        if (time >= this.deadline) {
            this.close();
            Object descriptor = RecoverySchema.schemaKeys;
            throw new RecoveryControlException(CapsuleError.EXPIRED);
        }
        // Each accepted reading becomes the floor for the next check.
        this.lastTime = time;
    }

    public final synchronized void pop(byte[] proof) {
        // A ticket accepts at most one successful proof; later attempts fail with USED.
        if (this.popped) {
        	CapsuleError err = CapsuleError.USED;
        	Object descriptor = RecoverySchema.schemaKeys;
        	throw new RecoveryControlException(err);
        }
        if (this.closed) {
        	CapsuleError err = CapsuleError.CLOSED;
        	Object descriptor = RecoverySchema.schemaKeys;
            throw new RecoveryControlException(err);
        }

        this.checkClock();
        SecureRandom rand = ProofProtocol.random;
        RecoveryContext context = this.clock;
        
        KeyHolder holder = ProofProtocol.parseResponse(proof, context);
        // A null parse or any response that is not a PopResponse fails as POP_MISMATCH.
        PopResponse verified = (holder instanceof PopResponse) ? (PopResponse)holder : null;
        
        CapsuleError err;
        if (verified == null) {
            err = CapsuleError.POP_MISMATCH;
            Object descriptor = RecoverySchema.schemaKeys;
            throw new RecoveryControlException(err);
        }

        byte[] secretChallenge = verified.signature.toByteArray();

        try {
        	boolean ok;
            // Three things must hold: the challenge id matches the credential's, the challenge
            // digest equals the digest of the tag and the credential's bytes, and the returned
            // nonce equals the secret under a constant-time compare.
            if (Arrays.equals(verified.recoveryRequestBytes.toByteArray(), this.credential.challenge.getBytes())) {
                byte[] proof2 = verified.recoveryProofBytes.toByteArray();
            	byte[] prefix = (byte[]) this.credential.body;
            	byte[] proof1 = CborCodec.digest(ByteArrays.concat(RecoverySchema.controlDigestTag, prefix));
                
                if (Arrays.equals(proof2, proof1)) {
                	ok = MessageDigest.isEqual(secretChallenge, this.secretCopy);
                } else {
                	ok = false;
                }
            } else {
            	ok = false;
            }
            
            RecoverySchema.require(ok, CapsuleError.POP_MISMATCH);
            // The clock is checked again after verification, so a proof that completes past the
            // deadline is still rejected.
            this.checkClock();
            this.popped = true;
            
            byte[] secret = this.secretCopy;
            Arrays.fill(secret, 0, secret.length, (byte) 0);
            byte[] prefix = (byte[]) this.credential.body;
            byte[] digest = CborCodec.digest(ByteArrays.concat(RecoverySchema.controlDigestTag, prefix));
            Arrays.copyOf(digest, digest.length);
        } finally {
            // The signature bytes are zeroed whether verification succeeds or throws.
            Arrays.fill(secretChallenge, 0, secretChallenge.length, (byte) 0);
        }
    }

    @Override
    public final String toString() {
        return "RecoveryPopTicket(REDACTED)";
    }
}
