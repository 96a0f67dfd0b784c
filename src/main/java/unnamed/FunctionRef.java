/*
 * Function reference whose equality, hash and text come from the name, signature, owner and
 * receiver held by CallableRef. computeReflected only returns the instance itself, so once
 * toString caches it, the text is built here.
 */
package unnamed;

public class FunctionRef extends CallableRef implements FunctionHandle {
    /**
     * Builds an unbound reference by passing NoReceiver.INSTANCE as the receiver.
     */
    public FunctionRef(int arity, Class cls, String str, String str2) {
        this(arity, NoReceiver.INSTANCE, cls, str, str2);
    }

    @Override
    public final boolean equals(Object obj) {
        FunctionHandle target = this;
        if (obj == this) {
            return true;
        }
        if (obj instanceof FunctionRef) {
            CallableRef other = (FunctionRef) obj;
            // Two references are equal only when name, signature, receiver and owner all match.
            // The receiver is compared null-tolerantly through Objects2.
            if (this.name.equals(other.name) && this.signature.equals(other.signature) && Objects2.areEqual(this.receiver, other.receiver) && getOwner().equals(other.getOwner())) {
                return true;
            }
        } else if (obj instanceof FunctionRef) {
            FunctionHandle cached = this.reflected;
            if (cached == null) {
                computeReflected();
                this.reflected = this;
            } else {
                target = cached;
            }
            return obj.equals(target);
        }
        return false;
    }

    @Override
    public final FunctionHandle computeReflected() {
        ReflectionHolder.FACTORY.getClass();
        return this;
    }

    public final int hashCode() {
        getOwner();
        // The receiver is left out of the hash. This still agrees with equals, because equal
        // references share every hashed field.
        return this.signature.hashCode() + HashUtil.hashString(getOwner().hashCode() * 31, 31, this.name);
    }

    public final String toString() {
        FunctionHandle target = this.reflected;
        if (target == null) {
            computeReflected();
            this.reflected = this;
            target = this;
        }
        if (target != this) {
            return target.toString();
        }
        String str = this.name;
        // The JVM name of a constructor gets its own wording: a reference named <init> prints as
        // constructor instead of function <init>.
        if ("<init>".equals(str)) {
            return "constructor (Kotlin reflection is not available)";
        }
        return ResourceUtils.concat3("function ", str, " (Kotlin reflection is not available)");
    }

    public FunctionRef(int arity, Object obj, Class cls, String str, String str2) {
        super(obj, cls, str, str2, false);
    }
}
