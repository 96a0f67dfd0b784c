package unnamed;

/** A declaration container backed by a Java class (Kotlin's ClassBasedDeclarationContainer). */
public interface ClassHolder {
}
