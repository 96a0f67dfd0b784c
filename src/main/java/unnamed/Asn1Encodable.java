package unnamed;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Base of the ASN.1 structures: each gives its primitive form, from which encoding, equality and
 * hash follow.
 *
 * The subclasses name the primitive-form method in several ways (toAsn1Object, toPrimitive,
 * buildPayload, ...). Each name is declared here and resolves to the one that a subclass
 * overrides, so callers may use any of them.
 */
public abstract class Asn1Encodable implements Asn1Item {
    static final String[] PRIMITIVE_NAMES = {"toAsn1Object", "toPrimitive", "toASN1Primitive", "toAsn1Primitive",
            "buildPayload", "buildPrimitive", "getState", "toMessage", "b"};

    public Asn1Object toAsn1Object() {
        return primitiveOf(this);
    }

    public Asn1Object toAsn1Primitive() {
        return primitiveOf(this);
    }

    public Asn1Object buildPayload() {
        return primitiveOf(this);
    }

    public Asn1Object buildPrimitive() {
        return primitiveOf(this);
    }

    public Asn1Object getState() {
        return primitiveOf(this);
    }

    public Asn1Object toMessage() {
        return primitiveOf(this);
    }

    public Asn1Object b() {
        return primitiveOf(this);
    }

    /** The DER encoding of the primitive form, with its tag. */
    public byte[] getEncoded() throws IOException {
        return toASN1Primitive().encodeToBytes();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof Asn1Item && toASN1Primitive().asn1Equals(((Asn1Item) other).toASN1Primitive());
    }

    @Override
    public int hashCode() {
        return toASN1Primitive().hashCode();
    }

    /** The primitive form of item, through whichever primitive-form method its class overrides. */
    static Asn1Object primitiveOf(Object item) {
        Method method = overridden(item.getClass(), PRIMITIVE_NAMES);
        if (method == null) {
            if (item instanceof Asn1Object) {
                return (Asn1Object) item;
            }
            throw new IllegalStateException(item.getClass().getName() + " has no primitive form");
        }
        return (Asn1Object) invoke(method, item);
    }

    /** The first of the named methods (with the given parameters) that a subclass declares. */
    static Method overridden(Class<?> type, String[] names, Class<?>... params) {
        for (String name : names) {
            try {
                Method m = type.getMethod(name, params);
                Class<?> owner = m.getDeclaringClass();
                if (owner != Asn1Encodable.class && owner != Asn1Object.class && owner != Asn1Primitive.class
                        && owner != Asn1Item.class && owner != Object.class) {
                    return m;
                }
            } catch (NoSuchMethodException ignored) {
                // not under this name
            }
        }
        return null;
    }

    static Object invoke(Method method, Object target, Object... args) {
        try {
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean sameEncoding(Asn1Object a, Asn1Object b) {
        try {
            return Arrays.equals(a.encodeToBytes(), b.encodeToBytes());
        } catch (IOException e) {
            return false;
        }
    }
}
