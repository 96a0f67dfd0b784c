package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The deadline check a relay exchange runs between its steps: it fails once the TLS client that
 * started the exchange is closed, its deadline flag is set or its time budget from start is spent.
 * The client is a RecoveryTlsClient or a RecoveryProvisionTlsClient.
 */
public final class ExchangeCallback implements Task {
    public final Object client;
    public final AtomicBoolean deadlineFlag;
    public final long start;

    public ExchangeCallback(Object client, AtomicBoolean deadlineFlag, long start) {
        this.client = client;
        this.deadlineFlag = deadlineFlag;
        this.start = start;
    }

    @Override
    public Object invoke() {
        if (this.client instanceof RecoveryProvisionTlsClient) {
            RecoveryProvisionTlsClient.checkDeadline((RecoveryProvisionTlsClient) this.client, this.deadlineFlag, this.start);
        } else {
            RecoveryTlsClient.checkDeadline((RecoveryTlsClient) this.client, this.deadlineFlag, this.start);
        }
        return Unit.INSTANCE;
    }
}
