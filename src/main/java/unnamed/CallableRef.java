package unnamed;

/**
 * The base of callable references (Kotlin's CallableReference, serializable like it): the bound
 * receiver, the class that declares the callable, its name and JVM signature.
 */
public abstract class CallableRef implements java.io.Serializable {
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final boolean isTopLevel;
    public FunctionHandle reflected;

    public CallableRef(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    public Class getOwner() {
        return this.owner;
    }

    public Object getBoundReceiver() {
        return this.receiver;
    }

    public abstract FunctionHandle computeReflected();
}
