package unnamed;

import java.util.ArrayList;

public final class ClassReference implements ClassHolder {

    public final Class jClass;

    static {
        // Pairs each listed class with its position: Supplier is 0, Action2 is 1, and
        // FunctionArity22 is 22.
        Iterable<Class> iterable = ListHelpers.listOf(new Class[]{Supplier.class, Action2.class, BiFunction2.class, Relay.class, MessageHandler.class, FunctionArity5.class, FunctionArity6.class, FunctionArity7.class, FunctionArity8.class, FunctionArity9.class, FunctionArity10.class, FunctionArity11.class, FunctionArity12.class, FunctionArity13.class, FunctionArity14.class, FunctionArity15.class, FunctionArity16.class, FunctionArity17.class, FunctionArity18.class, FunctionArity19.class, FunctionArity20.class, FunctionArity21.class, FunctionArity22.class});
        ArrayList arrayList = new ArrayList(CollectionHelpers.sizeOrDefault(iterable));
        int i = 0;
        for (Object obj : iterable) {
            int next = i + 1;
            // i goes negative only if the int counter wraps past Integer.MAX_VALUE. The throw
            // after the helper keeps the branch from falling through.
            if (i < 0) {
                ListHelpers.throwIndexOverflow();
                throw null;
            }
            arrayList.add(new Pair((Class) obj, Integer.valueOf(i)));
            i = next;
        }
        CollectionCopies.toMapFromPairs(arrayList);
    }

    public ClassReference(Class jClass) {
        this.jClass = jClass;
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hashCode both go through CborFields.javaObjectType, which keeps them
        // consistent.
        return (other instanceof ClassReference) && CborFields.javaObjectType(this).equals(CborFields.javaObjectType((ClassReference) other));
    }

    @Override
    public int hashCode() {
        return CborFields.javaObjectType(this).hashCode();
    }

    @Override
    public String toString() {
        return this.jClass.toString() + " (Kotlin reflection is not available)";
    }
}
