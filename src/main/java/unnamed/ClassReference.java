/*
 * Wraps a Java class so that equality and hashing follow CborFields.javaObjectType rather than the
 * wrapped class itself. toString adds a fixed note after the class name. At class load, a static
 * block builds an index for a fixed list of function-type classes, then passes the list to
 * MapExtensions.g1.
 */
package unnamed;

import java.util.ArrayList;

public final class ClassReference implements ClassHolder {

    public final Class jClass;

    static {
        // Pairs each listed class with its position: Supplier is 0, Action2 is 1, and
        // Function22 is 22.
        Iterable<Class> iterable = ListHelpers.listOf(new Class[]{Supplier.class, Action2.class, BiFunction2.class, kotlin.jvm.functions.Function3.class, MessageHandler.class, kotlin.jvm.functions.Function5.class, kotlin.jvm.functions.Function6.class, kotlin.jvm.functions.Function7.class, kotlin.jvm.functions.Function8.class, kotlin.jvm.functions.Function9.class, kotlin.jvm.functions.Function10.class, kotlin.jvm.functions.Function11.class, kotlin.jvm.functions.Function12.class, kotlin.jvm.functions.Function13.class, kotlin.jvm.functions.Function14.class, kotlin.jvm.functions.Function15.class, kotlin.jvm.functions.Function16.class, kotlin.jvm.functions.Function17.class, kotlin.jvm.functions.Function18.class, kotlin.jvm.functions.Function19.class, kotlin.jvm.functions.Function20.class, kotlin.jvm.functions.Function21.class, kotlin.jvm.functions.Function22.class});
        // Sizes the list from the iterable through CollectionUtil.sizeOrDefault before filling it.
        ArrayList arrayList = new ArrayList(CollectionUtil.sizeOrDefault(iterable));
        int i = 0;
        for (Object obj : iterable) {
            int next = i + 1;
            // The index can go negative only if the int counter wraps past its maximum, and that
            // case throws instead of storing a negative position.
            if (i < 0) {
                ListHelpers.throwIndexOverflow();
                throw null;
            }
            arrayList.add(new Pair((Class) obj, Integer.valueOf(i)));
            i = next;
        }
        // Only the call is made here; the value g1 returns is not kept in any field.
        MapExtensions.g1(arrayList);
    }

    public ClassReference(Class jClass) {
        this.jClass = jClass;
    }

    @Override
    public boolean equals(Object other) {
        // Two references are equal when javaObjectType gives equal results for both, so wrappers
        // of different Class objects can compare equal if that mapping joins them.
        return (other instanceof ClassReference) && CborFields.javaObjectType(this).equals(CborFields.javaObjectType((ClassReference) other));
    }

    @Override
    public int hashCode() {
        return CborFields.javaObjectType(this).hashCode();
    }

    @Override
    public String toString() {
        // The suffix is always added and does not depend on the wrapped class.
        return this.jClass.toString() + " (Kotlin reflection is not available)";
    }
}
