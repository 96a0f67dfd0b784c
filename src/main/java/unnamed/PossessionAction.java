package unnamed;

import java.security.SecureRandom;

import org.bouncycastle.crypto.params.Ed448PrivateKeyParameters;

/**
 * Two steps of the inbox sweeper. With a queued inbox (mode 0) it hands out the action queued
 * with the inbox. With an exchange it starts a proof of possession in the vault: a fresh Ed448
 * key pair, and the challenge key the exchange's challenge will be known by. The result is a
 * Result holding the started proof, or the failure.
 */
public final class PossessionAction implements Transform, Task {
    private static final SecureRandom random = new SecureRandom();

    public final int mode;
    public final ValuePair queued;
    public final InboxSweeper sweeper;
    public final ExchangeContext exchange;

    public PossessionAction(int mode, ValuePair queued) {
        this.mode = mode;
        this.queued = queued;
        this.sweeper = null;
        this.exchange = null;
    }

    public PossessionAction(InboxSweeper sweeper, ExchangeContext exchange) {
        this.mode = 1;
        this.queued = null;
        this.sweeper = sweeper;
        this.exchange = exchange;
    }

    @Override
    public final Object invoke() {
        return queued.second;
    }

    @Override
    public final Object apply(Object unlocked) {
        try {
            Ed448PrivateKeyParameters secret = new Ed448PrivateKeyParameters(random);
            PublicKeyHolder publicKey = new PublicKeyHolder(secret.generatePublicKey().getEncoded());
            byte[] id = new byte[16];
            random.nextBytes(id);
            ByteSequence challengeKey = new ByteSequence(exchange.originId, id);
            synchronized (sweeper) {
                sweeper.challengeOwners.put(challengeKey, exchange.originId);
            }
            exchange.challengeKey = challengeKey;
            return new Result(new RecoveryPossessionStarted(publicKey, secret.getEncoded()));
        } catch (Exception e) {
            return new Result(new Failure(e));
        }
    }
}
