package unnamed;

/** A reference to Jitter.equal as a function of the delay (receiver, owner and name as given). */
public final class JitterFunctionReference implements Transform {
    public final int arity;
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final int flags;

    public JitterFunctionReference(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        this.arity = arity;
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object delay) {
        return ((Jitter) this.receiver).equal(((Number) delay).longValue());
    }
}
