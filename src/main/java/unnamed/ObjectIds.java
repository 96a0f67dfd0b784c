/*
 * Holds one object identifier, built by appending the branches 1, 5 and 1 to a fixed base arc.
 */
package unnamed;

public abstract class ObjectIds {
    public static final ObjectIdentifier ROOT_OID;

    static {
        ROOT_OID = (new ObjectIdentifier("1.3.6.1.4.1.3029"))
            .branch("1")
            .branch("5")
            .branch("1");
    }
}
