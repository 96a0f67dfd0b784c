package unnamed;

/**
 * What a note-carrying recovery exchange keeps in its session: the pair of key materials, one per
 * direction (the initiator sends under right, the responder under left), and the binding
 * parameters the exchange was agreed under.
 */
public final class ExchangeKeyBundle {
    public final KeyMaterialPair keys;
    public final BindingParams params;

    public ExchangeKeyBundle(KeyMaterialPair keys, BindingParams params) {
        this.keys = keys;
        this.params = params;
    }
}
