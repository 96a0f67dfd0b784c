/*
 * A deferred task that builds a wire result through the session when invoked. It combines three
 * inputs: the state description the source gives at that moment, the generation of the key's
 * journal head, and the stored byte array. Every kind value takes the same call, so the kind only
 * records which case built the task. Nothing is computed at construction, so each invocation
 * reflects the source and head as they are then.
 */
package unnamed;

public final class KeyedDerivationSupplier implements Task {
    public final SecureWireSession factory;
    public final BootstrapReducer source;
    public final CompositeHead key;
    public final byte[] salt;
    public final int kind;

    @Override
    public final Object invoke() {
        int n2 = this.kind;
        byte[] byArray = this.salt;
        CompositeHead compositeHead = this.key;
        BootstrapReducer bootstrapReducer = this.source;
        SecureWireSession secureWireSession = this.factory;
        switch (n2) {
            case 0:
                // Every kind reads a fresh status from source at each call and builds the result
                // with the journal head generation and the durable plaintext.
                return secureWireSession.createWireResult(bootstrapReducer.describeState(), compositeHead.journalHead.generation, byArray);
            default:
                return secureWireSession.createWireResult(bootstrapReducer.describeState(), compositeHead.journalHead.generation, byArray);
        }
    }

    /**
     * The byte array is stored as given, not copied, so any later change the caller makes to it
     * shows up in every result built afterwards.
     */
    public KeyedDerivationSupplier(SecureWireSession secureWireSession, BootstrapReducer bootstrapReducer, CompositeHead compositeHead, byte[] byArray, int n2) {
        this.kind = n2;
        this.factory = secureWireSession;
        this.source = bootstrapReducer;
        this.key = compositeHead;
        this.salt = byArray;
    }
}
